/*
 * Wraps one Retrofit client for the app's backend. The first getInstance call builds an OkHttp
 * client with 90-second timeouts, then a Retrofit instance on Constant.baseUrl with Gson
 * conversion and RxJava 2 call adaptation, then the HttpInterface proxy from it. Every public
 * method passes its arguments unchanged to an HttpInterface method of the same or a similar name
 * and returns that Observable, so no request leaves the device until a caller subscribes. Most
 * calls take one String; uploads take a map of request bodies; the Google payment report takes ten
 * strings.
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
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.pay.base.BasePayBean;

import io.reactivex.Observable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/*网络请求工具类，单例模式*/
public class HttpUtil {
    /**
     * Holds the single instance. The constructor is private, so getInstance is the only place an
     * instance is created and this field is set.
     */
    private static HttpUtil api;
    /**
     * The Retrofit-generated proxy that every forwarding method uses. It is assigned in the
     * constructor, so it is non-null whenever an instance exists to call methods on.
     */
    private static HttpInterface httpInterface;
    /**
     * This field, the interceptor and the Retrofit instance below are static but are not read
     * again in this class after the constructor builds them.
     */
    private static OkHttpClient okHttpClient;
    private static HttpLoggingInterceptor loggingInterceptor;
    private static Retrofit retrofit = null;

    /**
     * Synchronized on the class, so two threads that call this together cannot both see null and
     * build two clients. Every later call still takes the lock and then returns the cached
     * instance.
     */
    public synchronized static HttpUtil getInstance() {
        if (api == null) {
            api = new HttpUtil();
        }
        return api;
    }

    /**
     * The order of steps is required. The interceptor must exist before the client adds it, the
     * client before Retrofit is given it, and Retrofit before create builds the proxy.
     */
    private HttpUtil() {
        loggingInterceptor = new HttpLoggingInterceptor();
        // At level NONE the interceptor passes requests through without logging. A higher level
        // such as BODY would print full requests, including login and payment parameters.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Each of the three timeouts is applied separately to connecting, reading and writing. A
        // stalled upload or slow response can therefore wait up to 90 seconds in a phase before
        // the Observable emits an error.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .readTimeout((long)90, TimeUnit.SECONDS) //设置超时时间
                .writeTimeout((long)90, TimeUnit.SECONDS) //设置超时时间
                .connectTimeout((long) 90, TimeUnit.SECONDS) //设置超时时间
                .retryOnConnectionFailure(true)
                .build();
        // Retrofit's builder rejects a base URL whose path does not end in a slash, so
        // Constant.baseUrl must keep one. Endpoint paths declared in HttpInterface resolve against
        // it. Gson turns response JSON into the bean types, and the RxJava 2 adapter is what lets
        // interface methods return Observable.
        retrofit = new Retrofit.Builder()
                .baseUrl(Constant.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // Retrofit validates interface methods lazily by default. A bad annotation on an
        // HttpInterface method therefore shows up as an exception the first time that method is
        // called, not here.
        httpInterface = retrofit.create(HttpInterface.class);
    }

    /*游客登录*/
    public  Observable<LoginBean> loginByGuest(String param) {
        // The returned Observable is cold. The request is sent on subscribe, and subscribing twice
        // sends it twice; this holds for every method in the class.
        return httpInterface.loginByGuest(param);
    }

    /*ID登录*/
    public  Observable<LoginBean> loginByID(String param) {
        return httpInterface.loginByID(param);
    }

    /*其它站点登录*/
    public  Observable<LoginBean> loginByOtherSite(String param) {
        return httpInterface.loginByOtherSite(param);
    }

    /*其它站点登录状态*/
    public  Observable<OtherSiteLoginState> getOtherSiteLoginState(String param) {
        return httpInterface.getOtherSiteLoginState(param);
    }

    /*客户端首页列表*/
    public  Observable<HomeListBean> getIndexList(String param) {
        return httpInterface.getIndexList(param);
    }
    /*他人资料详情*/
    public  Observable<OtherDetailsBean> getOtherDetails(String param) {
        return httpInterface.getOtherDetails(param);
    }

    /*获取排行榜数据*/
    public  Observable<LiveWeekStarRankBean> getRankData(String param) {
        return httpInterface.getRankData(param);
    }

    /**
     * Forwards unchanged. The response body is parsed into PersonnelBean, so its fields must match
     * the server's JSON names for Gson to fill them.
     */
    public  Observable<PersonnelBean> getPersonnel(String param) {
        return httpInterface.getPersonnel(param);
    }

    /*修改密码*/
    public  Observable<CommBean> setNewPwd(String param) {
        return httpInterface.setNewPwd(param);
    }

    /*上传建议*/
    public  Observable<CommBean> uploadSuggest(Map<String, RequestBody> params) {
        // The map's keys and RequestBody values reach the interface exactly as the caller built
        // them. Each body's media type and content are therefore fixed by the caller, not here;
        // the other upload methods work the same way.
        return httpInterface.uploadSuggest(params);
    }

    /*上传或修改头像*/
    public  Observable<CommBean> uploadAvatar(Map<String, RequestBody> params) {
        return httpInterface.uploadAvatar(params);
    }

    /*保存自动回复设置*/
    public  Observable<CommBean> saveAutoMsg(String param) {
        return httpInterface.saveAutoMsg(param);
    }

    /*上传自动回复语音*/
    public  Observable<CommBean> saveAutoMsgVoice(Map<String, RequestBody> params) {
        return httpInterface.saveAutoMsgVoice(params);
    }

    /*删除自动回复设置*/
    public  Observable<CommBean> delAutoMsg(String param) {
        return httpInterface.delAutoMsg(param);
    }

    /*获取自动回复设置*/
    public  Observable<AutoMsg> getAutoMsg(String param) {
        return httpInterface.getAutoMsg(param);
    }

    /*修改/保存用户信息*/
    public  Observable<CommBean> saveMyinfo(String param) {
        // The public name saveMyinfo differs in case from the saveMyInfo interface method it
        // calls, so searching for one name will not find the other.
        return httpInterface.saveMyInfo(param);
    }

    /*修改自己的语音视频接听价格*/
    public  Observable<CommBean> set1V1Price(String param) {
        return httpInterface.set1V1Price(param);
    }

    /*获取自己的语音视频接听价格*/
    public  Observable<PriceBean> get1V1Price(String param) {
        return httpInterface.get1V1Price(param);
    }

    /*获取礼物列表*/
    public  Observable<GiftList> getGiftList(String param) {
        return httpInterface.getGiftList(param);
    }

    /*背包 获取礼物列表*/
    public  Observable<GiftList> getBagGiftList(String param) {
        // Delegates to getGiftBagList, not to a method named getBagGiftList. It returns the same
        // GiftList type as getGiftList, so both lists can feed the same parsing code.
        return httpInterface.getGiftBagList(param);
    }

    /*获取我的关注列表*/
    public  Observable<AttentionOrFansBean> getMyFollowList(String param) {
        return httpInterface.getMyFollowList(param);
    }

    /*获取我的粉丝列表*/
    public  Observable<AttentionOrFansBean> getMyFansList(String param) {
        return httpInterface.getMyFansList(param);
    }

    /*关注取消关注*/
    public  Observable<CommBean> setFollowList(String param) {
        return httpInterface.setFollowList(param);
    }

    /*设置免打扰*/
    public  Observable<CommBean> setNoHiState(String param) {
        return httpInterface.setNoHiState(param);
    }

    /*我的钱包：提现*/
    public  Observable<CommBean> outCash(String param) {
        return httpInterface.outCash(param);
    }

    /*我的钱包：查看提现记录*/
    public  Observable<CommBean> getCash(String param) {
        return httpInterface.getCash(param);
    }


    /*我的钱包：金币记录*/
    public  Observable<CommBean> getCoins(String param) {
        return httpInterface.getCoins(param);
    }

    /*用户认证*/
    public  Observable<CommBean> userAuth(String param) {
        return httpInterface.userAuth(param);
    }

    /*上传认证视频*/
    public  Observable<CommBean> videoAuth(Map<String, RequestBody> params) {
        return httpInterface.videoAuth(params);
    }

    /*充值支付*/
    public  Observable<BasePayBean<PayBean>> pay(String param) {
        // The PayBean payload comes wrapped in the generic BasePayBean, the same wrapper that
        // postGooglePay uses with AfPayBean.
        return httpInterface.pay(param);
    }

    /*上报支付异常订单*/
    public  Observable<CommBean> errorPayReport(String param) {
        return httpInterface.errorPayReport(param);
    }

    /*送礼物接口*/
    public  Observable<SendGiftBean> sendGift(String param) {
        return httpInterface.sendGift(param);
    }

    /*发起语音视频请求*/
    public  Observable<BaseBean> preVa(String param) {
        // No state in this class links preVa, startVa, recVa, videoChatCost and endVa. Each is an
        // independent request, so any required order between them must be kept by callers and the
        // server.
        return httpInterface.preVa(param);
    }


    /*获取用户的语音视频价格*/
    public  Observable<User1V1Price> getUser1V1Price(String param) {
        return httpInterface.getUser1V1Price(param);
    }


    /*开始接通语音视频*/
    public  Observable<StartVaBean> startVa(String param) {
        return httpInterface.startVa(param);
    }


    /*计算语音或者视频通话金币消费*/
    public  Observable<VideoChatCostBean> videoChatCost(String param) {
        return httpInterface.videoChatCost(param);
    }


    /*结束语音视频*/
    public  Observable<BaseBean> endVa(String param) {
        return httpInterface.endVa(param);
    }


    /*接听语音视频*/
    public  Observable<BaseBean> recVa(String param) {
        return httpInterface.recVa(param);
    }

    /*推荐*/
    public  Observable<RecommendBean> getRecommend(String param) {
        return httpInterface.getRecommend(param);
    }

    /*照片墙获取照片列表*/
    public  Observable<PhotoList> getPhotolist(String param) {
        return httpInterface.getPhotolist(param);
    }

    /*私密视频获取私密视频列表*/
    public Observable<VideoList> getUserPrivateVideoList(String param) {
        return httpInterface.getUserPrivateVideoList(param);
    }

    /*照片墙上传照片*/
    public  Observable<CommBean> uploadPhoto(Map<String, RequestBody> params) {
        return httpInterface.uploadPhoto(params);
    }

    /*照片墙删除照片*/
    public  Observable<CommBean> delPhoto(String param) {
        return httpInterface.delPhoto(param);
    }

    /*上传视频*/
    public  Observable<CommBean> uploadVideo(Map<String, RequestBody> params) {
        return httpInterface.uploadVideo(params);
    }

    /*删除视频*/
    public  Observable<CommBean> delVideo(String param) {
        return httpInterface.delVideo(param);
    }

    /*获取用户视频列表*/
    public  Observable<VideoListBean> getMyVideoList(String param) {
        return httpInterface.getMyVideoList(param);
    }

    /*发送打招呼请求*/
    public  Observable<BaseBean> sayHello(String param) {
        return httpInterface.sayHello(param);
    }

    /*发送聊天消息*/
    public  Observable<BaseBean> sendMsg(String param) {
        return httpInterface.sendMsg(param);
    }

    /*设置用户视频主页状态公开私密*/
    public  Observable<CommBean> setVideoHome(String param) {
        return httpInterface.setVideoHome(param);
    }

    /*发过礼物的用户列表*/
    public  Observable<UserListBean> getGiftUserList(String param) {
        return httpInterface.getGiftUserList(param);
    }

    /*语音或视频对接用户列表*/
    public  Observable<UserListBean> getVideoUserList(String param) {
        return httpInterface.getVideoUserList(param);
    }

    /*群消息推送*/
    public  Observable<CommBean> groupSendMsg(String param) {
        return httpInterface.groupSendMsg(param);
    }

    /*上报用户FCMToken 推送用*/
    public  Observable<CommBean> setUserFCMToken(String param) {
        return httpInterface.setUserFCMToken(param);
    }

    /*获取APP配置信息*/
    public  Observable<ConfBean> getConf(String param) {
        return httpInterface.getConf(param);
    }


    /*获取大转盘配置*/
    public  Observable<TurntableConfigBean> getTurntableConfig(String param) {
        return httpInterface.getTurntableConfig(param);
    }

    /*获取用户VIP状态*/
    public  Observable<CommBean> getUserVipState(String param) {
        return httpInterface.getUserVipState(param);
    }

    /*钻石解锁他人资料*/
    public  Observable<ConfBean> diamondUnlockOtherDatails(String param) {
        // This call and vipUnlockOtherDatails both parse their responses as ConfBean, the same
        // type getConf returns.
        return httpInterface.diamondUnlockOtherDatails(param);
    }

    /*VIP用户解锁他人资料*/
    public  Observable<ConfBean> vipUnlockOtherDatails(String param) {
        return httpInterface.vipUnlockOtherDatails(param);
    }

    /*上传Google支付状态到后台*/
    public  Observable<BasePayBean<AfPayBean>> postGooglePay(String subs_id, String packagesname, String productid, String ordersn,
                                                             String clientid, String copystr, String sign, String paydata, String ext, String unverific) {
        // All ten parameters are Strings passed by position. Swapping two of them compiles
        // silently, so the argument order must match the HttpInterface signature exactly.
        return httpInterface.postGooglePay(subs_id,packagesname,productid,ordersn,clientid,copystr,sign,paydata,ext,unverific);
    }
    /*拉黑*/
    public  Observable<CommBean> setblank(String param) {
        return httpInterface.setblank(param);
    }

    /*举报用户*/
    public  Observable<CommBean> postReport(String param) {
        return httpInterface.postReport(param);
    }

    /*日志上报*/
    public  Observable<CommBean> logReport(String param) {
        return httpInterface.logReport(param);
    }

    /**
     * None of the matching calls (startMatching, startMatchingVideo, endMatching,
     * matchSuccessToCall, goNextMatchWait, answerMatch, matchingVideoCost, endMatchingVideo)
     * shares state here. Each sends one request when subscribed, and the caller is responsible for
     * their order.
     */
    public  Observable<CommBean> startMatching(String param) {
        return httpInterface.startMatching(param);
    }

    /*开始匹配视频通话*/
    public  Observable<CommBean> startMatchingVideo(String param) {
        return httpInterface.startMatchingVideo(param);
    }

    public  Observable<CommBean> endMatching(String param) {
        return httpInterface.endMatching(param);
    }

    /*告知服务器匹配成功准备发起视频、语音电话的接口*/
    public  Observable<CommBean> matchSuccessToCall(String param) {
        return httpInterface.matchSuccessToCall(param);
    }

    public  Observable<CommBean> goNextMatchWait(String param) {
        return httpInterface.goNextMatchWait(param);
    }

    /*匹配通话中接听拒绝接口*/
    public  Observable<CommBean> answerMatch(String param) {
        return httpInterface.answerMatch(param);
    }

    /**
     * Unlike the other matching calls, which return CommBean, this one parses into
     * MatchingVideoCostBean.
     */
    public  Observable<MatchingVideoCostBean> matchingVideoCost(String param) {
        return httpInterface.matchingVideoCost(param);
    }

    public  Observable<CommBean> endMatchingVideo(String param) {
        return httpInterface.endMatchingVideo(param);
    }
    /*批量发送视频邀请*/
    public  Observable<CommBean> batchSendVaInvite(String param) {
        return httpInterface.batchSendVaInvite(param);
    }
    /*批量取消发送视频邀请*/
    public  Observable<CommBean> cancelBatchSendVaInvite(String param) {
        return httpInterface.cancelBatchSendVaInvite(param);
    }

    /*发送短信验证码*/
    public  Observable<CommBean> sendSMS(String param) {
        return httpInterface.sendSMS(param);
    }

    /*手机登录*/
    public  Observable<LoginByMobleBean> loginByMobile(String param) {
        return httpInterface.loginByMobile(param);
    }

    /*首页Tab列表配置*/
    public  Observable<LanguageTabBean> getTopTabList(String param) {
        return httpInterface.getTopTabList(param);
    }

    /*绑定手机号*/
    public  Observable<CommBean> bindPhone(String param) {
        // bindPhone and unBindPhone forward to bindMobile and unBindMobile on the interface, so
        // the public and interface names differ.
        return httpInterface.bindMobile(param);
    }
    /*解除绑定手机号*/
    public  Observable<CommBean> unBindPhone(String param) {
        return httpInterface.unBindMobile(param);
    }

    /*获取拉黑列表*/
    public  Observable<BlankListBean> getUserBlankList(String param) {
        return httpInterface.getUserBlankList(param);
    }

    /*AF归因上报*/
    public  Observable<CommBean> afReport(String param) {
        return httpInterface.afReport(param);
    }

    /*开始大转盘*/
    public  Observable<StartTurntableBean> startTurntable(String param) {
        return httpInterface.startTurntable(param);
    }

    /*获取访问记录列表*/
    public  Observable<VisitorBean> getVisitorList(String param) {
        return httpInterface.getVisitorList(param);
    }
    /*主播网络质量上报*/
    public  Observable<BaseBean> reportAnchorLiveNetQuality(String param) {
        // The public name differs from the interface method anchorLiveNetQualityReport it calls.
        return httpInterface.anchorLiveNetQualityReport(param);
    }
    /*上报视频通话观看成功*/
    public  Observable<BaseBean> vdeoCallWatchSuccess(String param) {
        // The name matches the HttpInterface method vdeoCallWatchSuccess exactly, so renaming one
        // side means renaming the other.
        return httpInterface.vdeoCallWatchSuccess(param);
    }
    /*动态列表*/
    public  Observable<BaseTBean<DynamicBean>> getDynamicIndexList(String param) {
        // The response is parsed into BaseTBean with DynamicBean as its type argument, which Gson
        // resolves from the interface method's generic return type.
        return httpInterface.getDynamicIndexList(param);
    }

    /*点赞动态*/
    public  Observable<BaseBean> likeDynamic(String param) {
        return httpInterface.likeDynamic(param);
    }
    /*打招呼动态*/
    public  Observable<BaseBean> dynamicSayHello(String param) {
        return httpInterface.dynamicSayHello(param);
    }
    /*动态拉黑*/
    public  Observable<BaseBean> blockDynamic(String param) {
        // Like every method here, it adds no error handling. Network and parse failures reach the
        // subscriber's onError, and a call with no subscriber sends nothing.
        return httpInterface.blockDynamic(param);
    }
}
