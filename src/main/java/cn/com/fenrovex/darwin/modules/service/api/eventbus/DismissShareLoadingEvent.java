package cn.com.fenrovex.darwin.modules.service.api.eventbus;

/**
 * 取消分享loading
 */
public class DismissShareLoadingEvent {
}
