package cn.com.fenrovex.darwin.modules.service.api.eventbus;

/**
 * 清理掉個人資料頁面的對話方塊控制事件
 */
public class ClearDialogEvent {
}
