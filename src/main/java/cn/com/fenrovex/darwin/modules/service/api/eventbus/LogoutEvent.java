package cn.com.fenrovex.darwin.modules.service.api.eventbus;

/**
 * 發送訊息 - 使用者登出Event
 */
public class LogoutEvent {
}
