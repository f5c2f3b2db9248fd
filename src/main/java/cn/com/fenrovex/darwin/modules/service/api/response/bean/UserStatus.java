package cn.com.fenrovex.darwin.modules.service.api.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 挑战页的用户状态
 */
public class UserStatus implements Parcelable {
    public Integer stageId;
    //0:需要关注（挑战页弹出关注引导）
    public int mustFollow;
    public int publicStatus;

    public UserStatus() {
    }

    protected UserStatus(Parcel in) {
        stageId = (Integer) in.readValue(Integer.class.getClassLoader());
        mustFollow = in.readInt();
        publicStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(stageId);
        dest.writeInt(mustFollow);
        dest.writeInt(publicStatus);
    }

    public static final Creator<UserStatus> CREATOR = new Creator<UserStatus>() {
        @Override
        public UserStatus createFromParcel(Parcel in) {
            return new UserStatus(in);
        }

        @Override
        public UserStatus[] newArray(int size) {
            return new UserStatus[size];
        }
    };
}
