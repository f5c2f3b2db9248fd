package cn.com.fenrovex.darwin.modules.service.api.eventbus;

/**
 * 使用者資料更新Event
 */
public class UserUpdateEvent {
}
