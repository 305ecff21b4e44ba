/*
 * Declares the HTTP API the client calls, as a Retrofit service interface. Retrofit generates an
 * implementation whose methods each send one POST to a path under /api, /1v1, /pay, /game or
 * /dynamic, and parse the response body into the named bean type. Most calls send one form field
 * named param that carries the whole request as a single string. The multipart calls send a map of
 * named parts, and the Google Play notify call sends its purchase fields one by one. Callers get
 * an Observable, which sends its request only when subscribed, except for the multipart report
 * call, which returns a Call.
 */
package com.fenlatro.hochat.net;

import com.fenlatro.hochat.model.AfPayBean;
import com.fenlatro.hochat.model.AttentionOrFansBean;
import com.fenlatro.hochat.model.AutoMsg;
import com.fenlatro.hochat.model.BaseBean;
import com.fenlatro.hochat.model.BaseTBean;
import com.fenlatro.hochat.model.BlankListBean;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.model.DynamicBean;
import com.fenlatro.hochat.model.GiftList;
import com.fenlatro.hochat.model.HomeListBean;
import com.fenlatro.hochat.model.LanguageTabBean;
import com.fenlatro.hochat.model.LiveWeekStarRankBean;
import com.fenlatro.hochat.model.LoginBean;
import com.fenlatro.hochat.model.LoginByMobleBean;
import com.fenlatro.hochat.model.MatchingVideoCostBean;
import com.fenlatro.hochat.model.OtherDetailsBean;
import com.fenlatro.hochat.model.OtherSiteLoginState;
import com.fenlatro.hochat.model.PayBean;
import com.fenlatro.hochat.model.PersonnelBean;
import com.fenlatro.hochat.model.PhotoList;
import com.fenlatro.hochat.model.PriceBean;
import com.fenlatro.hochat.model.RecommendBean;
import com.fenlatro.hochat.model.SendGiftBean;
import com.fenlatro.hochat.model.StartTurntableBean;
import com.fenlatro.hochat.model.StartVaBean;
import com.fenlatro.hochat.model.TurntableConfigBean;
import com.fenlatro.hochat.model.User1V1Price;
import com.fenlatro.hochat.model.UserListBean;
import com.fenlatro.hochat.model.VideoChatCostBean;
import com.fenlatro.hochat.model.VideoList;
import com.fenlatro.hochat.model.VideoListBean;
import com.fenlatro.hochat.model.VisitorBean;
import com.fenlatro.hochat.util.pay.base.BasePayBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * Every path begins with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path the base URL carries. Moving the server under a subdirectory therefore means
 * changing these paths, not just the base URL. The Observable return types only work if the
 * Retrofit instance that creates this interface has an RxJava 2 call adapter registered.
 */
public interface HttpInterface {

    /**
     * Guest, ID and third-party site logins share the LoginBean response, but the mobile login
     * below returns its own LoginByMobleBean, so code that reads the result must handle the two
     * shapes separately. Retrofit leaves out a param field whose value is null rather than
     * failing.
     */
    @FormUrlEncoded
    @POST("/api/loginByGuest.ashx")
    Observable<LoginBean> loginByGuest(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/loginByID.ashx")
    Observable<LoginBean> loginByID(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/loginByOtherSite.ashx")
    Observable<LoginBean> loginByOtherSite(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/loginByMobile.ashx")
    Observable<LoginByMobleBean> loginByMobile(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/sendSMS.ashx")
    Observable<CommBean> sendSMS(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/modifyPassword.ashx")
    Observable<CommBean> setNewPwd(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/getConf.ashx")
    Observable<ConfBean> getConf(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/setNoHiState.ashx")
    Observable<CommBean> setNoHiState(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/getMyInfo.ashx")
    Observable<PersonnelBean> getPersonnel(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/modifyUserData.ashx")
    Observable<CommBean> saveMyInfo(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/getIndexList.ashx")
    Observable<HomeListBean> getIndexList(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/getIndexTopTabList.ashx")
    Observable<LanguageTabBean> getTopTabList(@Field("param") String param);

    /**
     * Each map key becomes the name of one part, and its RequestBody supplies the content and
     * media type. Retrofit rejects a null map, a null key or a null value with an
     * IllegalArgumentException when the call is built.
     */
    @Multipart
    @POST("/api/uploadAvatar.ashx")
    Observable<CommBean> uploadAvatar(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("/api/getOtherDetails.ashx")
    Observable<OtherDetailsBean> getOtherDetails(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/userAuth.ashx")
    Observable<CommBean> userAuth(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/follow.ashx")
    Observable<CommBean> setFollowList(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/getMyFansList.ashx")
    Observable<AttentionOrFansBean> getMyFansList(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/getMyFollowList.ashx")
    Observable<AttentionOrFansBean> getMyFollowList(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/getVisitorList.ashx")
    Observable<VisitorBean> getVisitorList(@Field("param") String param);

    /**
     * getUser1V1Price and get1V1Price call the same endpoint and differ only in the bean the
     * response is parsed into. A change to that endpoint's response therefore affects both
     * User1V1Price and PriceBean.
     */
    @FormUrlEncoded
    @POST("/1v1/getUser1V1Price.ashx")
    Observable<User1V1Price> getUser1V1Price(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/getUser1V1Price.ashx")
    Observable<PriceBean> get1V1Price(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/set1V1Price.ashx")
    Observable<CommBean> set1V1Price(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/setPrivateVideoHomeShow.ashx")
    Observable<CommBean> setVideoHome(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/getUserPrivateVideoList.ashx")
    Observable<VideoList> getUserPrivateVideoList(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/getUserPhotolist.ashx")
    Observable<PhotoList> getPhotolist(@Field("param") String param);

    @Multipart
    @POST("/api/videoAuth.ashx")
    Observable<CommBean> videoAuth(@PartMap Map<String, RequestBody> map);

    /**
     * Both unlock calls, VIP and diamond, parse into ConfBean rather than CommBean, so their
     * results are read with the configuration bean's fields.
     */
    @FormUrlEncoded
    @POST("/api/vipUnlockOtherDatails.ashx")
    Observable<ConfBean> vipUnlockOtherDatails(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/diamondUnlockOtherDatails.ashx")
    Observable<ConfBean> diamondUnlockOtherDatails(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/sayHello.ashx")
    Observable<BaseBean> sayHello(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/getUserVipState.ashx")
    Observable<CommBean> getUserVipState(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/setblank.ashx")
    Observable<CommBean> setblank(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/getCoins.ashx")
    Observable<CommBean> getCoins(@Field("param") String param);

    @FormUrlEncoded
    @POST("/pay/errorPayReport.ashx")
    Observable<CommBean> errorPayReport(@Field("param") String param);

    /**
     * The pay response is wrapped in the generic BasePayBean, with PayBean here and AfPayBean for
     * the Google Play notify call, so both share whatever envelope BasePayBean defines. Retrofit
     * passes the full generic type to the converter.
     */
    @FormUrlEncoded
    @POST("/pay/pay.ashx")
    Observable<BasePayBean<PayBean>> pay(@Field("param") String param);

    /**
     * Unlike the param calls, this one posts each purchase attribute as its own form field under
     * the exact capitalised names given. Null arguments are left out of the body, and renaming any
     * annotation value changes what the server receives.
     */
    @FormUrlEncoded
    @POST("/pay/gpnotify.ashx")
    Observable<BasePayBean<AfPayBean>> postGooglePay(@Field("DeveloperPayload") String DeveloperPayload, @Field("OrderId") String OrderId,
                                                  @Field("OriginalJson") String OriginalJson, @Field("PackageName") String PackageName,
                                                  @Field("PurchaseState") String PurchaseState, @Field("PurchaseTime") String PurchaseTime,
                                                  @Field("PurchaseToken") String PurchaseToken, @Field("Signature") String Signature,
                                                  @Field("Sku") String Sku, @Field("OrderNo") String OrderNo);
    @FormUrlEncoded
    @POST("/api/afReport.ashx")
    Observable<CommBean> afReport(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/sendMsg.ashx")
    Observable<BaseBean> sendMsg(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/sendGift.ashx")
    Observable<SendGiftBean> sendGift(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/getGiftList.ashx")
    Observable<GiftList> getGiftList(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/getCash.ashx")
    Observable<CommBean> getCash(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/outCash.ashx")
    Observable<CommBean> outCash(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/bindMobile.ashx")
    Observable<CommBean> bindMobile(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/delBindMobile.ashx")
    Observable<CommBean> unBindMobile(@Field("param") String param);

    @Multipart
    @POST("/api/uploadPhoto.ashx")
    Observable<CommBean> uploadPhoto(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("/api/delPhoto.ashx")
    Observable<CommBean> delPhoto(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/delPrivateVideo.ashx")
    Observable<CommBean> delVideo(@Field("param") String param);

    @Multipart
    @POST("/api/addPrivateVideo.ashx")
    Observable<CommBean> uploadVideo(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("/api/logReport.ashx")
    Observable<CommBean> logReport(@Field("param") String param);

    /**
     * postReport is overloaded on one path. This form version returns an Observable, while the
     * multipart version below returns a plain Call that the caller must enqueue or execute itself.
     * Java picks the overload from the argument type, String or Map.
     */
    @FormUrlEncoded
    @POST("/api/jubao.ashx")
    Observable<CommBean> postReport(@Field("param") String param);

    @Multipart
    @POST("/api/jubao.ashx")
    Call<CommBean> postReport(@PartMap Map<String, okhttp3.RequestBody> params);


    @FormUrlEncoded
    @POST("/api/SetUserFCMToken.ashx")
    Observable<CommBean> setUserFCMToken(@Field("param") String param);

    @Multipart
    @POST("/api/feedback.ashx")
    Observable<CommBean> uploadSuggest(@PartMap Map<String, RequestBody> map);

    /**
     * The 1v1 matching and video-call endpoints below are independent declarations. This interface
     * imposes no order among them, so any required sequence, such as starting, answering and
     * ending a match or call, must be kept by the callers.
     */
    @FormUrlEncoded
    @POST("/1v1/getRecommend.ashx")
    Observable<RecommendBean> getRecommend(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/GoNextMatchWait.ashx")
    Observable<CommBean> goNextMatchWait(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/startMatchingVideo.ashx")
    Observable<CommBean> startMatchingVideo(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/endMatchingVideo.ashx")
    Observable<CommBean> endMatchingVideo(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/startVa.ashx")
    Observable<StartVaBean> startVa(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/preVa.ashx")
    Observable<BaseBean> preVa(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/recVa.ashx")
    Observable<BaseBean> recVa(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/endVa.ashx")
    Observable<BaseBean> endVa(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/matchSuccessToCall.ashx")
    Observable<CommBean> matchSuccessToCall(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/videoChatCost.ashx")
    Observable<VideoChatCostBean> videoChatCost(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/getGroupInviteVaidlist.ashx")
    Observable<UserListBean> getVideoUserList(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/getwantgiftidlist.ashx")
    Observable<UserListBean> getGiftUserList(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/groupSendMsg.ashx")
    Observable<CommBean> groupSendMsg(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/batchSendVaInvite.ashx")
    Observable<CommBean> batchSendVaInvite(@Field("param") String param);

    /**
     * saveAutoMsg is declared twice on the same path. The form version sends a param string, and
     * the multipart version below sends a part map, so the endpoint receives one of two body
     * encodings depending on which method is called.
     */
    @FormUrlEncoded
    @POST("/api/saveAutoMsg.ashx")
    Observable<CommBean> saveAutoMsg(@Field("param") String param);

    @Multipart
    @POST("/api/saveAutoMsg.ashx")
    Observable<CommBean> saveAutoMsgVoice(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("/api/getAutoMsgList.ashx")
    Observable<AutoMsg> getAutoMsg(@Field("param") String param);

    /**
     * The network quality report parses into BaseBean, as do the other report-style and call-state
     * endpoints that return BaseBean rather than CommBean.
     */
    @FormUrlEncoded
    @POST("/api/anchorLiveNetQualityReport.ashx")
    Observable<BaseBean> anchorLiveNetQualityReport(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/delAutoMsg.ashx")
    Observable<CommBean> delAutoMsg(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/matchingVideoCost.ashx")
    Observable<MatchingVideoCostBean> matchingVideoCost(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/cancelBatchSendVaInvite.ashx")
    Observable<CommBean> cancelBatchSendVaInvite(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/endMatching.ashx")
    Observable<CommBean> endMatching(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/getRank.ashx")
    Observable<LiveWeekStarRankBean> getRankData(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/getUserBlankList.ashx")
    Observable<BlankListBean> getUserBlankList(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/AnswerMatch.ashx")
    Observable<CommBean> answerMatch(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/startMatching.ashx")
    Observable<CommBean> startMatching(@Field("param") String param);

    @FormUrlEncoded
    @POST("/1v1/VideoCallWatchSuccess.ashx")
    Observable<BaseBean> vdeoCallWatchSuccess(@Field("param") String param);

    /**
     * Game endpoints cover the turntable configuration, the spin, and the bag gift list. The bag
     * gift list is parsed into the same GiftList type as getGiftList above.
     */
    @FormUrlEncoded
    @POST("/game/getTurntableConfig.ashx")
    Observable<TurntableConfigBean> getTurntableConfig(@Field("param") String param);

    @FormUrlEncoded
    @POST("/game/startTurntable.ashx")
    Observable<StartTurntableBean> startTurntable(@Field("param") String param);

    @FormUrlEncoded
    @POST("/game/getBagGiftList.ashx")
    Observable<GiftList> getGiftBagList(@Field("param") String param);

    /**
     * The dynamic feed response uses the generic BaseTBean with DynamicBean as its type argument.
     * Retrofit reads the full parameterised type from this signature, so the converter sees
     * DynamicBean and not a raw BaseTBean.
     */
    @FormUrlEncoded
    @POST("/dynamic/getIndexList.ashx")
    Observable<BaseTBean<DynamicBean>> getDynamicIndexList(@Field("param") String param);

    @FormUrlEncoded
    @POST("/dynamic/sayHello.ashx")
    Observable<BaseBean> dynamicSayHello(@Field("param") String param);

    @FormUrlEncoded
    @POST("/dynamic/blockDynamic.ashx")
    Observable<BaseBean> blockDynamic(@Field("param") String param);

    @FormUrlEncoded
    @POST("/dynamic/likeDynamic.ashx")
    Observable<BaseBean> likeDynamic(@Field("param") String param);

    /**
     * getMyVideoList parses into VideoListBean, while getUserPrivateVideoList above parses into
     * VideoList, so the own-list and other-user-list calls return different shapes.
     */
    @FormUrlEncoded
    @POST("/api/getMyPrivateVideoList.ashx")
    Observable<VideoListBean> getMyVideoList(@Field("param") String param);

    @FormUrlEncoded
    @POST("/api/getOtherSiteLoginState.ashx")
    Observable<OtherSiteLoginState> getOtherSiteLoginState(@Field("param") String param);
}
