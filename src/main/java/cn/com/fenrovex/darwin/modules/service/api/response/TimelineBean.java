package cn.com.fenrovex.darwin.modules.service.api.response;

import cn.com.fenrovex.darwin.modules.service.api.response.bean.ChatGroupObject;

/**
 * 時間軸的一張照片；Gson 亦用它把列表存入緩存並交給網頁。
 */
public class TimelineBean {
    public String photoId;
    public String photoUrl;
    public String crop;
    //"1":已点赞
    public String likedFlg;
    public String photoLikes;
    public String userId;
    public String nickName;
    public String userPhotoUrl;
    public String userStageId;
    //"1":有群组
    public String hasGroup;
    public ChatGroupObject chatGroup;
    //"1":可以挑战
    public String canChallengeFlg;
    public String challengeId;
    public String challengeName;
    public String challengeNo;
    //3:特别挑战
    public Integer challengeKbn;
    public Integer difficultyLevel;
    public String specialTitle;
    public String stageId;
    private String specialStageColorDeep;
    private String specialStageColorLight;

    public String getChallengeId() {
        return challengeId;
    }

    public String getStageId() {
        return stageId;
    }

    public String getSpecialStageColorDeep() {
        return specialStageColorDeep;
    }

    public String getSpecialStageColorLight() {
        return specialStageColorLight;
    }
}
