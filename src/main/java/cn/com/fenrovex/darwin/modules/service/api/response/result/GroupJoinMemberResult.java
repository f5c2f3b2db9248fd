/*
 * Response listing applicants to a group together with a result code; both the list and each
 * applicant can be written to a Parcel. The outer class writes the typed list and then the code.
 * Each GroupJoinMemberPo writes its eight strings in one fixed order, and its Parcel constructor
 * reads them back in that same order. The outer constructor depends on GroupJoinMemberPo.CREATOR
 * to rebuild the list elements.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GroupJoinMemberResult implements Parcelable {

    public List<GroupJoinMemberPo> list;
    public String resultCd;

    protected GroupJoinMemberResult(Parcel in) {
        // The list is read first because writeToParcel writes it first; reading out of order would
        // put the wrong data into resultCd.
        list = in.createTypedArrayList(GroupJoinMemberPo.CREATOR);
        resultCd = in.readString();
    }

    /**
     * Empty constructor for building an instance directly; both fields stay null until assigned.
     */
    public GroupJoinMemberResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
        dest.writeString(resultCd);
    }

    public static final Creator<GroupJoinMemberResult> CREATOR = new Creator<GroupJoinMemberResult>() {
        @Override
        public GroupJoinMemberResult createFromParcel(Parcel in) {
            return new GroupJoinMemberResult(in);
        }

        @Override
        public GroupJoinMemberResult[] newArray(int size) {
            return new GroupJoinMemberResult[size];
        }
    };


//    群组申请人信息列表
    public static class GroupJoinMemberPo implements Parcelable {
        public String applyUserId;
        public String groupId;
        public String applyUserName;
        public String groupName;
        public String applyUserPhoto;
        public String applyFlg;
        public String applyUserStatgeId;
        public String applyMessage;

        /**
         * Reads the strings in the same order writeToParcel below writes them; a new field must go
         * into both methods at the same position.
         */
        protected GroupJoinMemberPo(Parcel in) {
            applyUserId = in.readString();
            groupId = in.readString();
            applyUserName = in.readString();
            groupName = in.readString();
            applyUserPhoto = in.readString();
            applyFlg = in.readString();
            applyUserStatgeId = in.readString();
            applyMessage = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.applyUserId);
            dest.writeString(this.groupId);
            dest.writeString(this.applyUserName);
            dest.writeString(this.groupName);
            dest.writeString(this.applyUserPhoto);
            dest.writeString(this.applyFlg);
            dest.writeString(this.applyUserStatgeId);
            dest.writeString(this.applyMessage);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by the outer constructor's createTypedArrayList to rebuild each list element.
         */
        public static final Creator<GroupJoinMemberPo> CREATOR = new Creator<GroupJoinMemberPo>() {
            @Override
            public GroupJoinMemberPo createFromParcel(Parcel in) {
                return new GroupJoinMemberPo(in);
            }

            @Override
            public GroupJoinMemberPo[] newArray(int size) {
                return new GroupJoinMemberPo[size];
            }
        };
    }
}
