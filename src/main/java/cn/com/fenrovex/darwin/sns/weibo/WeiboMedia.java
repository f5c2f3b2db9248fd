/*
 * Empty class with no fields or methods.
 */
package cn.com.fenrovex.darwin.sns.weibo;

public class WeiboMedia {

}
