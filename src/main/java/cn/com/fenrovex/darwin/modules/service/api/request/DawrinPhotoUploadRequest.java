package cn.com.fenrovex.darwin.modules.service.api.request;

import android.text.TextUtils;

import java.util.Map;

public class DawrinPhotoUploadRequest extends BaseReq {


    /*
          * challengeId	string	타임라인 포스터에 배경이 되는 Challenge ID
            photoUrl	string	Photo URL
          * */
    private String challengeId;
    private String photoUrl;

    /*
    caption	string	이미지 제목
    photoTags	string	지정된 태그(최대 3개까지 지정, “;” 구분자 )
    cancelPhotoId	string	취소(삭제)할 photoId (목록)이 전달되면 해당 photo 를 삭제처리 해야함, photoUrl이 입력되었을 때 필수
    copyright	string	Y: copyright 체크, N: copyright 언체크
    snsShare	string	Y: 공유 체크, N: 공유 언체크
    uploadStartTime	string	업로드시작 시간
    uploadEndTime	string	업로드 종료 시간

    groups	string	포토를 업로드할 그룹들 ID 목록( ‘||’으로 연결 )
            groupMessage	string	포토 업로드 시 전송할 메시지
    * */
    private String caption;
    private String photoTags;
    private String cancelPhotoId;
    private String copyright;
    private String snsShare;
    private String uploadStartTime;
    private String uploadEndTime;
    /**
     * These two default to "" so an unset group list or message is sent as an empty string, while
     * other unset fields go out as null.
     */
    private String groups="";
    private String groupMessage="";


    public Map<String, Object> toMap() {
        // uuid is always the fixed "1"; the inherited uuid field is never used.
        Map<String, Object> param = super.getBaseMap();
        param.put("uuid", "1");
        param.put("challengeId", challengeId);
        // photoUrl may be null; the map keeps the key with a null value.
        param.put("photoUrl", photoUrl);


        param.put("caption", caption);
        param.put("photoTags", photoTags);
        // cancelPhotoId is sent as given, with no check against photoUrl here.
        param.put("cancelPhotoId", cancelPhotoId);
        param.put("copyright", copyright);
        param.put("snsShare", snsShare);
        param.put("uploadStartTime", uploadStartTime);
        param.put("uploadEndTime", uploadEndTime);
        // groups is sent as one string; joining several IDs is left to the caller of setGroups.
        param.put("groups", groups);
        // groupMessage has no setter, so it is always sent as "".
        param.put("groupMessage", groupMessage);

        // Repeats the ticket and sessionId entries getBaseMap already made, leaving the map
        // unchanged.
        if(!TextUtils.isEmpty(ticket)){
            param.put("ticket",ticket);
            param.put("sessionId",sessionId);
        }

        return param;
    }


    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPhotoTags() {
        return photoTags;
    }

    public void setPhotoTags(String photoTags) {
        this.photoTags = photoTags;
    }

    public String getCancelPhotoId() {
        return cancelPhotoId;
    }

    public void setCancelPhotoId(String cancelPhotoId) {
        this.cancelPhotoId = cancelPhotoId;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getSnsShare() {
        return snsShare;
    }

    public void setSnsShare(String snsShare) {
        this.snsShare = snsShare;
    }

    public String getUploadStartTime() {
        return uploadStartTime;
    }

    public void setUploadStartTime(String uploadStartTime) {
        this.uploadStartTime = uploadStartTime;
    }

    public String getUploadEndTime() {
        return uploadEndTime;
    }

    public void setUploadEndTime(String uploadEndTime) {
        this.uploadEndTime = uploadEndTime;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }
}
