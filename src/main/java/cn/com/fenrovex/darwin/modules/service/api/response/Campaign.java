package cn.com.fenrovex.darwin.modules.service.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 活动（广告）
 */
public class Campaign implements Parcelable {
    public String campaignId;
    public String name;
    //活动页面的HTML内容
    public String mobileHtml;

    protected Campaign(Parcel in) {
        campaignId = in.readString();
        name = in.readString();
        mobileHtml = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(campaignId);
        dest.writeString(name);
        dest.writeString(mobileHtml);
    }

    public static final Creator<Campaign> CREATOR = new Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(Parcel in) {
            return new Campaign(in);
        }

        @Override
        public Campaign[] newArray(int size) {
            return new Campaign[size];
        }
    };
}
