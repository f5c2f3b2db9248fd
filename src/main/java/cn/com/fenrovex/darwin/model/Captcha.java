/*
 * sendMsg returns the same fixed code on every call without sending anything.
 */
package cn.com.fenrovex.darwin.model;

public class Captcha {
	
	public String sendMsg(){
		return "1234";
	}

}
