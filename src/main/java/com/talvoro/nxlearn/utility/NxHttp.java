/*
 * Declares every HTTP call the app makes as a Retrofit interface; Retrofit builds an
 * implementation whose methods return a Call, and nothing is sent until the caller executes or
 * enqueues that Call. Annotations bind parameters by their role, not their position: @Path values
 * fill the braces, @Query values are added to the URL, @Body objects go through the client's
 * converter and @Header sets the Authorization value. The account flow requests a code with
 * sendVerifyCode or sendForgetVerifyCode, checks it with checkCode using the id from that request,
 * and then calls register or resetPasswords. Many content calls come in pairs on one path, where
 * POST adds and DELETE removes a follow or a like.
 */
package com.talvoro.nxlearn.utility;

import com.talvoro.nxlearn.databean.BDTokenDataBean;
import com.talvoro.nxlearn.databean.BeCommentDataBean;
import com.talvoro.nxlearn.databean.ChangeInfoDataBean;
import com.talvoro.nxlearn.databean.CodeDataBean;
import com.talvoro.nxlearn.databean.CommentBody;
import com.talvoro.nxlearn.databean.ContectsDataBean;
import com.talvoro.nxlearn.databean.FeedBackBody;
import com.talvoro.nxlearn.databean.FilterWordsDataBean;
import com.talvoro.nxlearn.databean.HotWordsV2DataBean;
import com.talvoro.nxlearn.databean.LikeDataBean;
import com.talvoro.nxlearn.databean.MessageDetailListDataBean;
import com.talvoro.nxlearn.databean.NxLikeVideoDataBean;
import com.talvoro.nxlearn.databean.NxNewVideoDataBean;
import com.talvoro.nxlearn.databean.NxPhonePassword;
import com.talvoro.nxlearn.databean.NxShortVideo;
import com.talvoro.nxlearn.databean.NxUploadDataBean;
import com.talvoro.nxlearn.databean.NxUser;
import com.talvoro.nxlearn.databean.NxUserDto;
import com.talvoro.nxlearn.databean.NxVodCredential;
import com.talvoro.nxlearn.databean.OneTextCommentDataBean;
import com.talvoro.nxlearn.databean.OneVideoCommentDataBean;
import com.talvoro.nxlearn.databean.OrderBody;
import com.talvoro.nxlearn.databean.OrderDataBean;
import com.talvoro.nxlearn.databean.ParentCommentBean;
import com.talvoro.nxlearn.databean.ParentCommentVideoBean;
import com.talvoro.nxlearn.databean.ProductDataBean;
import com.talvoro.nxlearn.databean.PushMessageBody;
import com.talvoro.nxlearn.databean.PushMessageDataBean;
import com.talvoro.nxlearn.databean.ReferrerBody;
import com.talvoro.nxlearn.databean.ReferrerDataBean;
import com.talvoro.nxlearn.databean.RegisterBody;
import com.talvoro.nxlearn.databean.RegisterTokenDataBean;
import com.talvoro.nxlearn.databean.ReportBody;
import com.talvoro.nxlearn.databean.ReportDataBean;
import com.talvoro.nxlearn.databean.SendCodeBody;
import com.talvoro.nxlearn.databean.StatisticsBody;
import com.talvoro.nxlearn.databean.StatisticsDataBean;
import com.talvoro.nxlearn.databean.SystemAndLikeMessageCountBean;
import com.talvoro.nxlearn.databean.TokenBean;
import com.talvoro.nxlearn.databean.TotalDataBean;
import com.talvoro.nxlearn.databean.TotalMessageDataBean;
import com.talvoro.nxlearn.databean.VCommentBody;
import com.talvoro.nxlearn.databean.VersionDataBean;
import com.talvoro.nxlearn.databean.VideoInfoDataBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's Retrofit service. All paths are relative to the app server's base URL
 * (AppSession.initialize), except getBDToken and getBDFilterWords, which are created on their own
 * client with base https://aip.baidubce.com/. token is the "Bearer ..." string of
 * AppSession.getToken() and goes in the Authorization header. page is 0-based; size and sort
 * ("id,asc", "createTime,desc") page the lists.
 */
public interface NxHttp {

    //-------------------------------- 启动、登录、注册 --------------------------------

    @GET("api/version")
    Call<VersionDataBean> getVersion();

    /**
     * The reply's code is "0" on success and msg then carries the token.
     */
    @POST("api/authenticate")
    Call<ChangeInfoDataBean> login(@Body NxPhonePassword body);

    /**
     * Returns the details of the user the token belongs to; changeInfo sends the same NxUserDto
     * type back to this path with PUT.
     */
    @GET("api/account")
    Call<NxUserDto> getAccount(@Header("Authorization") String token);

    /**
     * Only the user's login (the phone number) is filled.
     */
    @POST("api/register/code")
    Call<CodeDataBean> sendVerifyCode(@Body NxUser user);

    /**
     * Unlike sendVerifyCode, the phone goes as a query parameter appended to the URL and the
     * request has no body.
     */
    @POST("api/password/code")
    Call<CodeDataBean> sendForgetVerifyCode(@Query("phone") String phone);

    /**
     * The reply is a bare true or false.
     */
    @POST("api/code/check")
    Call<String> checkCode(@Body SendCodeBody body);

    /**
     * register and resetPasswords both take a RegisterBody and reply with a RegisterTokenDataBean;
     * only the path differs.
     */
    @POST("api/register")
    Call<RegisterTokenDataBean> register(@Body RegisterBody body);

    /**
     * Sent without an Authorization header, like register; the reply holds a new id_token.
     */
    @POST("api/password/reset")
    Call<RegisterTokenDataBean> resetPasswords(@Body RegisterBody body);

    /**
     * The reply code tells whether the referrer's phone matched a user; ReferrerDataBean lists the
     * values.
     */
    @POST("api/account/referrer")
    Call<ReferrerDataBean> submitReferrer(@Header("Authorization") String token, @Body ReferrerBody body);

    //-------------------------------- 凭证、统计 --------------------------------

    /**
     * STS credential for playing videos.
     */
    @GET("api/credentials/play")
    Call<NxVodCredential> getPlayCredential(@Header("Authorization") String token);

    /**
     * STS credential for uploading videos.
     */
    @GET("api/credentials/upload")
    Call<NxVodCredential> getVodCredential(@Header("Authorization") String token);

    /**
     * STS credential for the avatar object store.
     */
    @GET("api/credentials/file")
    Call<TokenBean> getFileCredential(@Header("Authorization") String token);

    /**
     * The reply is a list of StatisticsDataBean, a class with no fields, so only whether the call
     * succeeded carries information.
     */
    @POST("api/statistics")
    Call<List<StatisticsDataBean>> uploadStatistics(@Header("Authorization") String token, @Body StatisticsBody body);

    //-------------------------------- 个人信息、会员 --------------------------------

    @PUT("api/account")
    Call<ChangeInfoDataBean> changeInfo(@Header("Authorization") String token, @Body NxUserDto body);

    /**
     * Uses ChangeInfoDataBean as a generic reply, as changeInfo, follow and deleteVideo also do.
     */
    @POST("api/feedback")
    Call<ChangeInfoDataBean> feedback(@Header("Authorization") String token, @Body FeedBackBody body);

    /**
     * Lists the membership plans; each item carries only its price.
     */
    @GET("api/products")
    Call<List<ProductDataBean>> getProducts(@Header("Authorization") String token);

    /**
     * Sends a POST to api/orders that creates an order from the OrderBody; the reply is an
     * OrderDataBean.
     */
    @POST("api/orders")
    Call<OrderDataBean> getOrder(@Header("Authorization") String token, @Body OrderBody body);

    //-------------------------------- 用户、关注 --------------------------------

    /**
     * Looks a user up by login; viewerId is the asking user, for focusOn.
     */
    @GET("api/users/{login}")
    Call<NxUserDto> getFriendInfo(@Path("login") String login, @Header("Authorization") String token,
                                  @Query("viewerId") long viewerId);

    /**
     * Example: userId 42, page 0, size 10 and sort "createTime,desc" request api/users/42/videos
     * with query page=0, size=10 and sort=createTime,desc.
     */
    @GET("api/users/{userId}/videos")
    Call<List<NxShortVideo>> getUserVideo(@Header("Authorization") String token, @Path("userId") long userId,
                                          @Query("page") int page, @Query("size") int size, @Query("sort") String sort);

    /**
     * The contacts and fans lists share ContectsDataBean as their item type and take the same
     * paging query.
     */
    @GET("api/users/{userId}/contacts")
    Call<List<ContectsDataBean>> getContacts(@Path("userId") long userId, @Header("Authorization") String token,
                                             @Query("page") int page, @Query("size") int size, @Query("sort") String sort);

    /**
     * Differs from getContacts only in the last path segment.
     */
    @GET("api/users/{userId}/fans")
    Call<List<ContectsDataBean>> getFans(@Path("userId") long userId, @Header("Authorization") String token,
                                         @Query("page") int page, @Query("size") int size, @Query("sort") String sort);

    /**
     * Comments others left on the user's videos.
     */
    @GET("api/users/{userId}/received-comments")
    Call<BeCommentDataBean> getBeComment(@Path("userId") long userId, @Header("Authorization") String token,
                                         @Query("page") int page, @Query("size") int size, @Query("sort") String sort);

    /**
     * Wrapped reply: code 1 on success.
     */
    @GET("api/users/{userId}/system-messages")
    Call<TotalDataBean<List<MessageDetailListDataBean>>> getSystemMessageDetail(@Path("userId") long userId,
                                                                                @Query("page") int page, @Query("size") int size, @Query("sort") String sort);

    /**
     * POST and DELETE on the same path add and remove the follow; the path takes the other user's
     * numeric id, not the login that getFriendInfo takes.
     */
    @POST("api/users/{userId}/follow")
    Call<ChangeInfoDataBean> follow(@Header("Authorization") String token, @Path("userId") long userId);

    /**
     * Replies with the same ChangeInfoDataBean type as follow.
     */
    @DELETE("api/users/{userId}/follow")
    Call<ChangeInfoDataBean> disFollow(@Header("Authorization") String token, @Path("userId") long userId);

    //-------------------------------- 消息 --------------------------------

    @POST("api/messages/friend-request")
    Call<PushMessageDataBean> addFriend(@Header("Authorization") String token, @Body PushMessageBody body);

    /**
     * Same body and reply types as addFriend and sendPushMessage; only the path differs.
     */
    @POST("api/messages/friend-agree")
    Call<PushMessageDataBean> agreeAddFriend(@Header("Authorization") String token, @Body PushMessageBody body);

    /**
     * Shares a video with the logins in the body's targetValue.
     */
    @POST("api/messages/share")
    Call<PushMessageDataBean> sendPushMessage(@Header("Authorization") String token, @Body PushMessageBody body);

    /**
     * Each item's login can be passed as the path of getMessageDetailList to open that
     * conversation.
     */
    @GET("api/messages/conversations")
    Call<List<TotalMessageDataBean>> getMessageList(@Header("Authorization") String token,
                                                    @Query("page") int page, @Query("size") int size, @Query("sort") String sort);

    /**
     * login is put into the path as a single segment; Retrofit encodes reserved characters in it
     * by default.
     */
    @GET("api/messages/conversations/{login}")
    Call<List<MessageDetailListDataBean>> getMessageDetailList(@Path("login") String login, @Header("Authorization") String token,
                                                               @Query("page") int page, @Query("size") int size, @Query("sort") String sort);

    /**
     * The reply's msg carries the count as a decimal string.
     */
    @GET("api/messages/friend-requests/count")
    Call<ChangeInfoDataBean> getAddFriendCount(@Header("Authorization") String token);

    /**
     * Pairs with getAddFriendCount: that call gives only the number, while this one pages through
     * the requests themselves.
     */
    @GET("api/messages/friend-requests")
    Call<List<MessageDetailListDataBean>> getAddFriendDetail(@Header("Authorization") String token,
                                                             @Query("page") int page, @Query("size") int size, @Query("sort") String sort);

    /**
     * Wrapped reply: code 1 on success.
     */
    @GET("api/messages/counts")
    Call<TotalDataBean<SystemAndLikeMessageCountBean>> getMessageTotalCount(@Header("Authorization") String token);

    //-------------------------------- 视频 --------------------------------

    /**
     * type 1: keyword is a chosen hot word; type 2: keyword is typed or spoken text.
     */
    @GET("api/videos")
    Call<List<NxShortVideo>> getShortVideos(@Header("Authorization") String token, @Query("page") int page,
                                            @Query("type") int type, @Query("keyword") String keyword,
                                            @Query("size") int size, @Query("sort") String sort);

    /**
     * Creates a video record from an NxUploadDataBean; a video posted as a comment goes through
     * postVideoComment with a VCommentBody instead.
     */
    @POST("api/videos")
    Call<NxNewVideoDataBean> postNewVideo(@Header("Authorization") String token, @Body NxUploadDataBean body);

    /**
     * The numeric id is written into the path, so id 42 requests api/videos/42; here the id comes
     * before the token in the parameters.
     */
    @GET("api/videos/{id}")
    Call<VideoInfoDataBean> getVideoInfo(@Path("id") long id, @Header("Authorization") String token);

    /**
     * Same path as getVideoInfo but with DELETE; the reply is a ChangeInfoDataBean, not the video.
     */
    @DELETE("api/videos/{id}")
    Call<ChangeInfoDataBean> deleteVideo(@Path("id") long id, @Header("Authorization") String token);

    /**
     * POST here adds the like and disLikeVideo's DELETE on the same path removes it; both reply
     * with LikeDataBean.
     */
    @POST("api/videos/{id}/like")
    Call<LikeDataBean> likeVideo(@Header("Authorization") String token, @Path("id") long id);

    @DELETE("api/videos/{id}/like")
    Call<LikeDataBean> disLikeVideo(@Header("Authorization") String token, @Path("id") long id);

    /**
     * The user's own videos.
     */
    @GET("api/account/videos")
    Call<NxLikeVideoDataBean> getOwnVideo(@Header("Authorization") String token,
                                          @Query("page") int page, @Query("size") int size, @Query("sort") String sort);

    /**
     * The videos the user liked.
     */
    @GET("api/account/liked-videos")
    Call<NxLikeVideoDataBean> getLikeVideo(@Header("Authorization") String token,
                                           @Query("page") int page, @Query("size") int size, @Query("sort") String sort);

    //-------------------------------- 评论 --------------------------------

    /**
     * Root comments of a video, each with its first replies.
     */
    @GET("api/videos/{videoId}/comments")
    Call<OneTextCommentDataBean> getOneTextComment(@Path("videoId") long videoId, @Header("Authorization") String token,
                                                   @Query("page") int page, @Query("size") int size, @Query("sort") String sort);

    /**
     * Pages the replies under one comment; the path id is a comment id, not a video id.
     */
    @GET("api/comments/{commentId}/replies")
    Call<List<ParentCommentBean>> getTwoTextComment(@Path("commentId") long commentId, @Header("Authorization") String token,
                                                    @Query("page") int page, @Query("size") int size, @Query("sort") String sort);

    /**
     * A root comment (videoId), a reply (videoId + parentId) or a comment on a video comment
     * (commentVideoId). The reply is the created comment.
     */
    @POST("api/comments")
    Call<ParentCommentBean> postComment(@Header("Authorization") String token, @Body CommentBody body);

    /**
     * Same POST and DELETE pair as likeVideo, but the path takes a comment id.
     */
    @POST("api/comments/{id}/like")
    Call<LikeDataBean> likeComment(@Header("Authorization") String token, @Path("id") long id);

    @DELETE("api/comments/{id}/like")
    Call<LikeDataBean> disLikeComment(@Header("Authorization") String token, @Path("id") long id);

    /**
     * The reply is a ReportDataBean with no fields, so only the outcome of the call matters.
     */
    @POST("api/reports")
    Call<ReportDataBean> report(@Header("Authorization") String token, @Body ReportBody body);

    /**
     * Videos posted as comments on a video.
     */
    @GET("api/videos/{videoId}/video-comments")
    Call<OneVideoCommentDataBean> getVideoComment(@Path("videoId") long videoId, @Header("Authorization") String token,
                                                  @Query("page") int page, @Query("size") int size, @Query("sort") String sort);

    /**
     * Text comments on a video comment.
     */
    @GET("api/video-comments/{id}/comments")
    Call<List<ParentCommentBean>> getTwoVideoComment(@Path("id") long id, @Header("Authorization") String token,
                                                     @Query("page") int page, @Query("size") int size, @Query("sort") String sort);

    /**
     * The body's id is the video being commented on.
     */
    @POST("api/video-comments")
    Call<ParentCommentVideoBean> postVideoComment(@Header("Authorization") String token, @Body VCommentBody body);

    /**
     * The id here is a video comment id, not one of the ids that likeComment or likeVideo take.
     */
    @POST("api/video-comments/{id}/like")
    Call<LikeDataBean> likeVideoComment(@Header("Authorization") String token, @Path("id") long id);

    @DELETE("api/video-comments/{id}/like")
    Call<LikeDataBean> disLikeVideoComment(@Header("Authorization") String token, @Path("id") long id);

    //-------------------------------- 热词 --------------------------------

    @GET("api/hot-words")
    Call<List<HotWordsV2DataBean>> getHotWordsV2(@Header("Authorization") String token,
                                                 @Query("stageId") int stageId, @Query("gradeId") int gradeId);

    /**
     * type "up": the words before beginTime (newer); "down": the words after it (older).
     */
    @GET("api/hot-words/page")
    Call<List<HotWordsV2DataBean>> getHotWordsByPage(@Header("Authorization") String token,
                                                     @Query("stageId") int stageId, @Query("gradeId") int gradeId,
                                                     @Query("beginTime") long beginTime, @Query("type") String type);

    //-------------------------------- 百度 (base https://aip.baidubce.com/) --------------------------------

    /**
     * Baidu AIP OAuth token; the key and secret are placeholders to be filled in.
     */
    @POST("oauth/2.0/token?grant_type=client_credentials&client_id=BAIDU_API_KEY_PLACEHOLDER&client_secret=BAIDU_SECRET_KEY_PLACEHOLDER")
    Call<BDTokenDataBean> getBDToken();

    /**
     * Baidu text spam check; accessToken comes from getBDToken.
     */
    @FormUrlEncoded
    @POST("rest/2.0/antispam/v2/spam")
    Call<FilterWordsDataBean> getBDFilterWords(@Header("Content-Type") String contentType,
                                               @Query("access_token") String accessToken,
                                               @Field("content") String content);
}
