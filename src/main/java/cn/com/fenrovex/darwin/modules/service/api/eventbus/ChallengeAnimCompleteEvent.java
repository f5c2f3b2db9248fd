package cn.com.fenrovex.darwin.modules.service.api.eventbus;

/**
 * 發送消息 - 圖表動畫效果完成
 */
public class ChallengeAnimCompleteEvent {
}
