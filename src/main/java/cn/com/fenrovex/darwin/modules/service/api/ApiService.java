/*
 * Declares the server endpoints as a Retrofit interface. Each method is a form-urlencoded POST
 * whose path is resolved against the base URL given to ApiManager.init, and whose body is built
 * from the entries of the map passed in. Through the RxJava call adapter, each method returns an
 * Observable that starts the HTTP request only when it is subscribed to. The declared element type
 * chooses the conversion: methods typed String take the body through whichever registered
 * converter accepts String, and the others are parsed into response classes. Maps typed String or
 * Object let callers pass either plain text or boxed numbers as field values.
 */
package cn.com.fenrovex.darwin.modules.service.api;

import cn.com.fenrovex.darwin.modules.service.api.response.BaseResp;
import cn.com.fenrovex.darwin.modules.service.api.response.CampaignResp;
import cn.com.fenrovex.darwin.modules.service.api.response.ChallengeResp;
import cn.com.fenrovex.darwin.modules.service.api.response.GroupJoinMemberResp;
import cn.com.fenrovex.darwin.modules.service.api.response.GroupMemberResp;
import cn.com.fenrovex.darwin.modules.service.api.response.MemberStatusResp;
import cn.com.fenrovex.darwin.modules.service.api.response.TimelineResp;
import cn.com.fenrovex.darwin.modules.service.api.response.UnReadCountResp;
import cn.com.fenrovex.darwin.modules.service.api.response.result.AreaResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.BannerResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.BaseResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.ChatGroupAtListResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.DarwinPhotoUploadResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.MemberProfileResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.NewsDetailResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.NewsListResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.PhotoAlbumResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.PhotoAlbumTagResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.PhotoCommentAddResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.PhotoCommentAtUserListResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.PhotoCommentResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.UserPhotoListResult;

import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import rx.Observable;

/**
 * 网络请求
 */
public interface ApiService {
    @FormUrlEncoded
    Observable<String> getUsers(
            @Field("name") String name);

    /**
     * 状态查询接口
     *
     * @param params
     * @return
     */
    @POST("darwin_member_status.do")
    @FormUrlEncoded
    Observable<MemberStatusResp> memberStatus(@FieldMap Map<String, String> params);

    /**
     * Fed by ApiManager.initialize. Its map always holds version, device, authCd and syncTime,
     * plus ticket and sessionId when a ticket is given. The reply stays unparsed text.
     */
    @POST("darwin_initialize.do")
    @FormUrlEncoded
    Observable<String> initialize(@FieldMap Map<String, String> params);

    /*
    * 挑战 图片列表
    * */
    @POST("darwin_member_challenge_list.do")
    @FormUrlEncoded
    Observable<ChallengeResp> challengeList(@FieldMap Map<String, String> params);

    /*
    * chat 现在群的详细 (群信息与群成员)
    * */
    @POST("darwin_chat_group_detail.do")
    @FormUrlEncoded
    Observable<String> chatGroupDetail(@FieldMap Map<String, String> params);

    /*
    * chat_message_list 现在群的聊天记录（群成员，群聊天信息）
    * */
    @POST("darwin_chat_message_list.do")
    @FormUrlEncoded
    Observable<String> chatMessageList(@FieldMap Map<String, String> params);

    /*
    * 群聊消息添加，添加图片等
    * */
    @POST("darwin_chat_message_add.do")
    @FormUrlEncoded
    Observable<String> chatMessageAdd(@FieldMap Map<String, String> params);

    /*
    * 群成员添加
    * */
    @POST("darwin_chat_group_member_add.do")
    @FormUrlEncoded
    Observable<String> chatGroupMemberAdd(@FieldMap Map<String, String> params);

    /*
    * 最新聊天消息检查服务
    * */
    @POST("darwin_chat_message_difference.do")
    @FormUrlEncoded
    Observable<String> chatMessageDifference(@FieldMap Map<String, String> params);

    /*
    * 群聊图片浏览
    * */
    @POST("darwin_chat_group_photo_list.do")
    @FormUrlEncoded
    Observable<String> chatGroupPhotoList(@FieldMap Map<String, String> params);

    /**
     * 消息删除
     *
     * @return
     */
    @POST("darwin_chat_message_delete.do")
    @FormUrlEncoded
    Observable<String> chatMessageDel(@FieldMap Map<String, String> params);

    /*
    * 新闻列表
    * */
    @POST("darwin_message_list.do")
    @FormUrlEncoded
    Observable<BaseResp<NewsListResult>> newsList(@FieldMap Map<String, String> params);

    /*
    * 新闻详细
    * */
    @POST("darwin_news_detail.do")
    @FormUrlEncoded
    Observable<BaseResp<NewsDetailResult>> newsDetail(@FieldMap Map<String, String> params);

    /**
     * 会员资料更新
     *
     * @param params
     * @return
     */
    @POST("darwin_member_profile_update.do")
    @FormUrlEncoded
    Observable<BaseResp<BaseResult>> memberProfileUpdate(@FieldMap Map<String, Object> params);

    /**
     * 会员资料获取
     *
     * @param params
     * @return
     */
    @POST("darwin_member_profile.do")
    @FormUrlEncoded
    Observable<BaseResp<MemberProfileResult>> memberProfile(@FieldMap Map<String, Object> params);

    /**
     * 领域列表获取
     *
     * @param params
     * @return
     */
    @POST("darwin_area.do")
    @FormUrlEncoded
    Observable<BaseResp<AreaResult>> area(@FieldMap Map<String, Object> params);

    /**
     * 获取图片详细留言
     *
     * @param params
     * @return
     */
    @POST("darwin_photo_comment_list.do")
    @FormUrlEncoded
    Observable<BaseResp<PhotoCommentResult>> photoCommentList(@FieldMap Map<String, Object> params);

    /**
     * 图片@好友
     *
     * @param params
     * @return
     */
    @POST("darwin_at_search.do")
    @FormUrlEncoded
    Observable<BaseResp<PhotoCommentAtUserListResult>> photoCommentAtUserList(@FieldMap Map<String, Object> params);

    /**
     * 留言删除
     *
     * @param params
     * @return
     */
    @POST("darwin_photo_comment_delete.do")
    @FormUrlEncoded
    Observable<BaseResp<BaseResult>> photoCommentDel(@FieldMap Map<String, Object> params);

    /**
     * 留言添加
     *
     * @param params
     * @return
     */
    @POST("darwin_photo_comment_add.do")
    @FormUrlEncoded
    Observable<BaseResp<PhotoCommentAddResult>> photoCommentAdd(@FieldMap Map<String, Object> params);

    /**
     * 获取banner图片
     *
     * @param params
     * @return
     */
    @POST("darwin_banner.do")
    @FormUrlEncoded
    Observable<BaseResp<BannerResult>> banner(@FieldMap Map<String, Object> params);

    /**
     * 获取自身图片列表
     *
     * @param params
     * @return
     */
    @POST("darwin_login_user_photo_list.do")
    @FormUrlEncoded
    Observable<BaseResp<UserPhotoListResult>> userPhotoList(@FieldMap Map<String, Object> params);

    /**
     * 老师点评
     *
     * @param params
     * @return
     */
    @POST("darwin_comment_request.do")
    @FormUrlEncoded
    Observable<BaseResp<UserPhotoListResult>> requestTeacherComment(@FieldMap Map<String, Object> params);

    /**
     * 获取相册列表(包含Tag)
     *
     * @param params
     * @return
     */
    @POST("darwin_gallery_list_new.do")
    @FormUrlEncoded
    Observable<BaseResp<PhotoAlbumResult>> getGalleryList(@FieldMap Map<String, Object> params);

    /**
     * 获取相册列表(只有Tag)
     *
     * @param params
     * @return
     */
    @POST("darwin_gallery_tag_list.do")
    @FormUrlEncoded
    Observable<BaseResp<PhotoAlbumTagResult>> getGalleryTagList(@FieldMap Map<String, Object> params);

    /**
     * 获取图片详细
     * @param params
     * @return
     */
    @POST("darwin_photo_detail.do")
    @FormUrlEncoded
    Observable<String> photoDetail(@FieldMap Map<String, String> params);

    /**
     * 获取群成员
     * @param params
     * @return
     */
    @POST("darwin_chat_group_member_list.do")
    @FormUrlEncoded
    Observable<GroupMemberResp> groupMembers(@FieldMap Map<String, Object> params);

    /**
     * 入群申请列表
     * @param params
     * @return
     */
    @POST("darwin_chat_group_apply_list.do")
    @FormUrlEncoded
    Observable<GroupJoinMemberResp> groupJoinMembers(@FieldMap Map<String, Object> params);

    /**
     * 退群接口
     * @param params
     * @return
     */
    @POST("darwin_chat_group_quit.do")
    @FormUrlEncoded
    Observable<String> quitFromGroup(@FieldMap Map<String, Object> params);

    /**
     * 同意入群申请
     * @param params
     * @return
     */
    @POST("darwin_chat_group_agree_apply.do")
    @FormUrlEncoded
    Observable<String> agreeGroupApply(@FieldMap Map<String, Object> params);

    /**
     * 群@列表
     * @param params
     * @return
     */
    @POST("darwin_chat_group_at_list.do")
    @FormUrlEncoded
    Observable<BaseResp<ChatGroupAtListResult>> darwinChatGroupAtList(@FieldMap Map<String, Object> params);

    /**
     * 获取新版相册上传的接口
     * @param params
     * @return
     */
    @POST("darwin_photo_upload.do")
    @FormUrlEncoded
    Observable<BaseResp<DarwinPhotoUploadResult>> dawrinPhotoUpload(@FieldMap Map<String, Object> params);

    /**
     * 喜欢增加
     *
     * @return
     */
    @POST("darwin_photo_like_add.do")
    @FormUrlEncoded
    Observable<String> photoLikeAdd(@FieldMap Map<String, String> params);

    /**
     * 取消喜欢
     *
     * @return
     */
    @POST("darwin_photo_like_cancel.do")
    @FormUrlEncoded
    Observable<String> photoLikeCancel(@FieldMap Map<String, String> params);

    /**
     *年度手册类
     * @param params
     * @return
     */
    @POST("darwin_campaign.do")
    @FormUrlEncoded
    Observable<CampaignResp> getCampaign(@FieldMap Map<String, Object> params);

    /**
     * 获取 启动动画
     * @param params
     * @return
     */
    @POST("darwin_splash_image.do")
    @FormUrlEncoded
    Observable<String> getSplashUrl(@FieldMap Map<String, String> params);

    /**
     * 获取阿里云上传数据的地址
     * @param params
     * @return
     */
    @POST("darwin_lofer_gen_token.do")
    @FormUrlEncoded
    Observable<String> getAliUploadInit(@FieldMap Map<String, String> params);

    /**
     * 查询环境
     * @param params
     * @return
     */
    @POST("darwin_ali_environment_flg.do")
    @FormUrlEncoded
    Observable<String> getEnvironmentInit(@FieldMap Map<String, String> params);

    /**
     * 未读消息数
     */
    @FormUrlEncoded
    @POST("darwin_unread_message_count.do")
    Observable<UnReadCountResp> unReadMsgCount(@FieldMap Map<String, String> unReadParams);

    /**
     * darwin_member_timeline 获取timeline
     */
    @FormUrlEncoded
    @POST("darwin_member_timeline.do")
    Observable<TimelineResp> timeline(@FieldMap Map<String, String> timeLineParams);
}
