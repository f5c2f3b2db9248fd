/*
 * Response listing group members with a result code, passed as a Parcel together with each member
 * entry. Each GroupMemberPo writes a string, an int, a string, a long and a string. Its Parcel
 * constructor must read them back with the same types in the same order. The outer class writes
 * the typed list before the code and reads them back in that order.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GroupMemberResult implements Parcelable {

    public List<GroupMemberPo> list;
    public String resultCd;

    protected GroupMemberResult(Parcel in) {
        list = in.createTypedArrayList(GroupMemberPo.CREATOR);
        resultCd = in.readString();
    }

    public GroupMemberResult() {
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

    public static final Creator<GroupMemberResult> CREATOR = new Creator<GroupMemberResult>() {
        @Override
        public GroupMemberResult createFromParcel(Parcel in) {
            return new GroupMemberResult(in);
        }

        @Override
        public GroupMemberResult[] newArray(int size) {
            return new GroupMemberResult[size];
        }
    };


//    群组成员列表
    public static class GroupMemberPo implements Parcelable {
        public String userStageName;
        /**
         * stageId and userId are primitives, so they default to 0 when not set, while the string
         * fields stay null.
         */
        public int stageId;
        public String userUrl;
        public long userId;
        public String userName;

        public GroupMemberPo() {
        }

        protected GroupMemberPo(Parcel in) {
            userStageName = in.readString();
            // readInt and readLong must match writeInt and writeLong below; mixing them up would
            // shift every later field.
            stageId = in.readInt();
            userUrl = in.readString();
            userId = in.readLong();
            userName = in.readString();
        }

        /**
         * Creator used by the outer constructor to rebuild each member in the list.
         */
        public static final Creator<GroupMemberPo> CREATOR = new Creator<GroupMemberPo>() {
            @Override
            public GroupMemberPo createFromParcel(Parcel in) {
                return new GroupMemberPo(in);
            }

            @Override
            public GroupMemberPo[] newArray(int size) {
                return new GroupMemberPo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(userStageName);
            dest.writeInt(stageId);
            dest.writeString(userUrl);
            dest.writeLong(userId);
            dest.writeString(userName);
        }
    }
}
