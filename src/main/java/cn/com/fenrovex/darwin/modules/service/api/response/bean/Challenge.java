package cn.com.fenrovex.darwin.modules.service.api.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 挑战
 */
public class Challenge implements Parcelable {
    public Integer challengeId;
    public String name;
    public String title;
    public String challengeNoName;
    public String imageUrl;
    //挑战完成的照片
    public String photoUrl;
    public Integer difficultyLevel;
    //1:已完成
    public Integer challengeStatus;
    //0:不可被课程解锁
    public int canChallengeFlag;
    public Integer clearConditionUser;
    public Integer clearConditionTeacher;
    //1:显示完成动画
    public Integer showClearFlg;
    public String specialFinalClassical;
    public String showStartTime;
    public String showEndTime;
    //以下由客户端按所属stage设置
    public boolean isSeason;
    public boolean isSpecial;
    public int stageId;

    public Challenge() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected Challenge(Parcel in) {
        challengeId = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        title = in.readString();
        challengeNoName = in.readString();
        imageUrl = in.readString();
        photoUrl = in.readString();
        difficultyLevel = (Integer) in.readValue(Integer.class.getClassLoader());
        challengeStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        canChallengeFlag = in.readInt();
        clearConditionUser = (Integer) in.readValue(Integer.class.getClassLoader());
        clearConditionTeacher = (Integer) in.readValue(Integer.class.getClassLoader());
        showClearFlg = (Integer) in.readValue(Integer.class.getClassLoader());
        specialFinalClassical = in.readString();
        showStartTime = in.readString();
        showEndTime = in.readString();
        isSeason = in.readByte() != 0;
        isSpecial = in.readByte() != 0;
        stageId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(challengeId);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(challengeNoName);
        dest.writeString(imageUrl);
        dest.writeString(photoUrl);
        dest.writeValue(difficultyLevel);
        dest.writeValue(challengeStatus);
        dest.writeInt(canChallengeFlag);
        dest.writeValue(clearConditionUser);
        dest.writeValue(clearConditionTeacher);
        dest.writeValue(showClearFlg);
        dest.writeString(specialFinalClassical);
        dest.writeString(showStartTime);
        dest.writeString(showEndTime);
        dest.writeByte((byte) (isSeason ? 1 : 0));
        dest.writeByte((byte) (isSpecial ? 1 : 0));
        dest.writeInt(stageId);
    }

    public static final Creator<Challenge> CREATOR = new Creator<Challenge>() {
        @Override
        public Challenge createFromParcel(Parcel in) {
            return new Challenge(in);
        }

        @Override
        public Challenge[] newArray(int size) {
            return new Challenge[size];
        }
    };
}
