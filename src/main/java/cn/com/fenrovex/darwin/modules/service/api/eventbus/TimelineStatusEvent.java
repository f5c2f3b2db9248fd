/*
 * Carries a photo id with its like state and like count, the count kept as a string.
 */
package cn.com.fenrovex.darwin.modules.service.api.eventbus;

/**
 * 事件:回傳timeline中拍照卡頁點按讚狀態與讚數
 */
public class TimelineStatusEvent {
    public boolean like;
    public String count;
    public String photoId;

    public TimelineStatusEvent(boolean like, String count, String photoId) {
        this.like = like;
        this.count = count;
        this.photoId = photoId;
    }
}
