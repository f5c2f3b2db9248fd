/*
 * Response carrying a list of campaigns and a result code, and it can be passed between Android
 * components as a Parcel. The constructor reads the list and then the code, matching the write
 * order in writeToParcel. CREATOR rebuilds instances from that data.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.fenrovex.darwin.modules.service.api.response.Campaign;

import java.util.List;

public class CampaignResult implements Parcelable {
    public List<Campaign> campaigns;
    public String resultCd;

    /**
     * There is no no-argument constructor, so an instance comes from CREATOR, a subclass or this
     * package.
     */
    protected CampaignResult(Parcel in) {
        campaigns = in.createTypedArrayList(Campaign.CREATOR);
        resultCd = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(campaigns);
        dest.writeString(resultCd);
    }

    public static final Creator<CampaignResult> CREATOR = new Creator<CampaignResult>() {
        @Override
        public CampaignResult createFromParcel(Parcel in) {
            return new CampaignResult(in);
        }

        @Override
        public CampaignResult[] newArray(int size) {
            return new CampaignResult[size];
        }
    };
}
