/*
 * Empty class with no fields or methods.
 */
package cn.com.fenrovex.darwin.weiboapi;

public class WeiboListener {
}
