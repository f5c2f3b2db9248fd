package cn.com.fenrovex.darwin.modules.service.api.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 阶段（一行挑战）
 */
public class Stage implements Parcelable {
    public int stageId;
    //0:不是特别阶段
    public int specialStageId;
    public String title;
    public String colorDeep;
    public String imageUrlApp;
    public boolean isSeason;
    public boolean isSpecial;
    //晋级需要完成的挑战数
    public int clearChallenge;
    //已完成的挑战数
    public int clearChallenges;
    //1:显示晋级动画
    public Integer showLevelUpFlg;
    public List<Challenge> challengeList;

    public Stage() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected Stage(Parcel in) {
        stageId = in.readInt();
        specialStageId = in.readInt();
        title = in.readString();
        colorDeep = in.readString();
        imageUrlApp = in.readString();
        isSeason = in.readByte() != 0;
        isSpecial = in.readByte() != 0;
        clearChallenge = in.readInt();
        clearChallenges = in.readInt();
        showLevelUpFlg = (Integer) in.readValue(Integer.class.getClassLoader());
        challengeList = in.createTypedArrayList(Challenge.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stageId);
        dest.writeInt(specialStageId);
        dest.writeString(title);
        dest.writeString(colorDeep);
        dest.writeString(imageUrlApp);
        dest.writeByte((byte) (isSeason ? 1 : 0));
        dest.writeByte((byte) (isSpecial ? 1 : 0));
        dest.writeInt(clearChallenge);
        dest.writeInt(clearChallenges);
        dest.writeValue(showLevelUpFlg);
        dest.writeTypedList(challengeList);
    }

    public static final Creator<Stage> CREATOR = new Creator<Stage>() {
        @Override
        public Stage createFromParcel(Parcel in) {
            return new Stage(in);
        }

        @Override
        public Stage[] newArray(int size) {
            return new Stage[size];
        }
    };
}
