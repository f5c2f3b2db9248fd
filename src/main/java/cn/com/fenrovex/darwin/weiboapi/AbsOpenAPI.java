/*
 * Abstract base class with no members; WeiboAPI extends it.
 */
package cn.com.fenrovex.darwin.weiboapi;

public abstract class  AbsOpenAPI {

}
