/*
 * Represents one comment on a photo, with its author, reply target, text, time and a delete
 * permission flag, and implements Android Parcelable so it can pass between components inside a
 * Parcel. writeToParcel and the Parcel constructor handle the same twelve fields in the same
 * order, and CREATOR rebuilds instances through that constructor.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 照片评论内容
 */
public class PhotoCommentBean implements Parcelable {

    /** 允许删除 */
    public static final String DELETE_ABLE = "1";

    public Long seqNo; // 评论序列编号
    public int userKbn; // 评论用户种别
    public String userId;// 评论用户编号
    public String photoUrl;// 评论用户头像
    public String nickname; // 评论用户昵称
    public String atUserId;// 评论回复用户编号
    public String atCommentSeq; // 评论回复评论序列编号
    public String stageId;  // 回复用户等级
    public String officialFlag;  // 官方标记 （0:通常用户, 1:官方账户）

    public String submitTime; // 评论日时
    public String comment; // 评论内容
    public String candelete;    //是否删除

    /**
     * Returns the first 10 characters of submitTime, or null when it is null or empty; a non-empty
     * value needs at least 10 characters, since substring(0, 10) throws otherwise.
     */
    public String getSubmitDate() {
        return TextUtils.isEmpty(submitTime) ? null : submitTime.substring(0, 10);
    }

    /** 是否可以删除 */
    public boolean canDelete() {
        // Only the exact string "1" allows deletion; null, empty or any other value gives false,
        // and calling equals on the constant keeps a null candelete from throwing.
        return DELETE_ABLE.equals(candelete);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the boxed Long so a null seqNo survives the round trip, where
        // writeLong would fail on unboxing null.
        dest.writeValue(this.seqNo);
        dest.writeInt(this.userKbn);
        dest.writeString(this.userId);
        dest.writeString(this.photoUrl);
        dest.writeString(this.nickname);
        dest.writeString(this.atUserId);
        dest.writeString(this.atCommentSeq);
        // Comment is written before submitTime, unlike the field order; the constructor must read
        // in exactly this sequence or values land in the wrong fields.
        dest.writeString(this.comment);
        dest.writeString(this.submitTime);
        dest.writeString(this.candelete);
        dest.writeString(this.stageId);
        dest.writeString(this.officialFlag);
    }

    public PhotoCommentBean() {
    }

    protected PhotoCommentBean(Parcel in) {
        // Each read mirrors one write in writeToParcel, in the same order.
        this.seqNo = (Long) in.readValue(Long.class.getClassLoader());
        this.userKbn = in.readInt();
        this.userId = in.readString();
        this.photoUrl = in.readString();
        this.nickname = in.readString();
        this.atUserId = in.readString();
        this.atCommentSeq = in.readString();
        this.comment = in.readString();
        this.submitTime = in.readString();
        this.candelete = in.readString();
        this.stageId = in.readString();
        this.officialFlag = in.readString();
    }

    public static final Parcelable.Creator<PhotoCommentBean> CREATOR = new Parcelable.Creator<PhotoCommentBean>() {
        @Override
        public PhotoCommentBean createFromParcel(Parcel source) {
            return new PhotoCommentBean(source);
        }

        @Override
        public PhotoCommentBean[] newArray(int size) {
            return new PhotoCommentBean[size];
        }
    };
}
