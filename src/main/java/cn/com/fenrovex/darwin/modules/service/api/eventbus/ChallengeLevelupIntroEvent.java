package cn.com.fenrovex.darwin.modules.service.api.eventbus;

/**
 * 事件：在主卡片觸發回應該次洽卡卡圖片點選事件，發送EventBus，通知不同檔期間卡卡層級要顯示BUBBLE INTRO
 */
public class ChallengeLevelupIntroEvent {
}
