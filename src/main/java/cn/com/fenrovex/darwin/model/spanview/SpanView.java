/*
 * Marker interface with no methods, implemented by SpanTitleView.
 */
package cn.com.fenrovex.darwin.model.spanview;

public interface SpanView {
}
