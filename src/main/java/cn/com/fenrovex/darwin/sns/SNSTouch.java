/*
 * Empty generic class with type parameter T; it declares no members.
 */
package cn.com.fenrovex.darwin.sns;

public class SNSTouch<T> {
}
