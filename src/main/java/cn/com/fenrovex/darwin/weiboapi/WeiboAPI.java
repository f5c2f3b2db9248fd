/*
 * Subclass of AbsOpenAPI that adds no members.
 */
package cn.com.fenrovex.darwin.weiboapi;

public class WeiboAPI extends AbsOpenAPI {
}
