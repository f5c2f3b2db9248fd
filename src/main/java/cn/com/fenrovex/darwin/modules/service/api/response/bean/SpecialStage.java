/*
 * Carries one special stage record and its list of challenges, and lets Android pass it between
 * components inside a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. CREATOR is what Parcel calls to rebuild single instances and arrays.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SpecialStage implements Parcelable {

    public Integer specialStageId;
    public String title;
    public String comment;
    public String colorLight;
    public String colorDeep;
    public String imageUrlApp;
    public List<Challenge> specialChallenges;

    public SpecialStage() {
    }

    public SpecialStage(Parcel in) {
        // readValue pairs with writeValue, so a null id survives the round trip, which readInt
        // could not carry.
        specialStageId = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        comment = in.readString();
        colorLight = in.readString();
        colorDeep = in.readString();
        imageUrlApp = in.readString();
        // Must stay last to match writeToParcel; each challenge is rebuilt through
        // Challenge.CREATOR.
        specialChallenges = in.createTypedArrayList(Challenge.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(specialStageId);
        dest.writeString(title);
        dest.writeString(comment);
        dest.writeString(colorLight);
        dest.writeString(colorDeep);
        dest.writeString(imageUrlApp);
        dest.writeTypedList(specialChallenges);
    }

    public static final Creator<SpecialStage> CREATOR = new Creator<SpecialStage>() {
        @Override
        public SpecialStage createFromParcel(Parcel in) {
            return new SpecialStage(in);
        }

        @Override
        public SpecialStage[] newArray(int size) {
            return new SpecialStage[size];
        }
    };
}
