/*
 * Wraps the Umeng analytics SDK for the whole app. Two setup calls, preInit and then initUM,
 * configure the SDK; both pass the application context and the same app key and channel strings.
 * Every public report method sends exactly one custom event through MobclickAgent. It sends either
 * a fixed event ID alone through onEvent, or the ID plus a string-keyed attribute map through
 * onEventObject. The dashboard groups on that fixed ID string, not on the Java method name, and in
 * several methods the two differ.
 */
package com.fenlatro.hochat.util;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.fenlatro.hochat.MyApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static and the class keeps no fields, so any screen can report without holding
 * an instance or sharing state.
 */
public class UmHelper {
    /**
     * Keep the app key and the "channel_0" channel identical to the strings passed in initUM
     * below, so both setup steps name the same app and channel.
     */
    public static void preInit(){
        UMConfigure.preInit(MyApplication.getContext(),"YOUR_UMENG_APPKEY", "channel_0");
    }
    /**
     * Completes SDK start-up and then logs the device ID and MAC address that the SDK's
     * DeviceConfig reports; call it after preInit.
     */
    public static void initUM(){
        // The device is registered as a phone type, and the last argument, the push secret, is
        // passed as null.
        UMConfigure.init(MyApplication.getContext(), "YOUR_UMENG_APPKEY", "channel_0", UMConfigure.DEVICE_TYPE_PHONE, null);
        // Turns off automatic page collection, so page views are recorded only where the app calls
        // the SDK's manual page-tracking methods.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        // Lets custom events raised from the app's non-main processes be counted too.
        UMConfigure.setProcessEvent(true);

        // Arrays.toString prints unfilled slots as "null", e.g. "TestDeviceInfo:[null, null]" when
        // the context is null or the first lookup throws.
        Log.d("UmHelper", "TestDeviceInfo:" + Arrays.toString(getTestDeviceInfo(MyApplication.getContext())));
    }
    /**
     * Returns a two-slot array with the SDK's general device ID at index 0 and the MAC address at
     * index 1. Any slot that could not be filled stays null, so readers must accept null entries.
     */
    private static String[] getTestDeviceInfo(Context context){
        String[] deviceInfo = new String[2];
        // With a null context no lookup runs and both slots stay null.
        if(context != null){
            // An exception ends the lookups early but keeps what was already stored: if getMac
            // throws, index 0 still holds the device ID and index 1 stays null.
            try{
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfo[1] = DeviceConfig.getMac(context);
            }catch(Exception e){
            }
        }
        return deviceInfo;
    }

    /**
     * 上报弹出解锁弹窗事件
     */
    public static void reportShowUnlockDialog(){
        // Events without attributes pass only an ID to onEvent; the dashboard counts by this
        // string, so renaming it starts a new series instead of continuing this one.
        MobclickAgent.onEvent(MyApplication.mContext,"ShowUnlockDialog");
    }

    /**
     * 点击返回解锁按钮
     */
    public static void reportClickBackPay(){
        MobclickAgent.onEvent(MyApplication.mContext,"ClickBackPay");
    }
    /**
     * 显示返回弹窗
     */
    public static void reportShowBackDialog(){
        MobclickAgent.onEvent(MyApplication.mContext,"ShowBackDialog");
    }

    /**
     * 上报点击关闭钻石支付页面
     */
    public static void reportExitPayDiamond() {
        // The sent ID carries an "Event_" prefix that the method name lacks; dashboard searches
        // must use the prefixed form.
        MobclickAgent.onEvent(MyApplication.mContext,"Event_ExitPayDiamond");
    }
    /**
     * Sibling of reportExitPayDiamond that sends "Event_ExitPayVip", with the same prefix.
     */
    public static void reportExitPayVip() {
        MobclickAgent.onEvent(MyApplication.mContext,"Event_ExitPayVip");
    }

    /**
     * 游客登录失败
     */
    public static void reportVisitorRegistError(){
        MobclickAgent.onEvent(MyApplication.mContext,"VisitorRegistError");
    }

    /**
     * 授权失败
     */
    public static void reportAuthorizationError(){
        MobclickAgent.onEvent(MyApplication.mContext,"AuthorizationError");
    }

    /**
     * 授权登录失败
     */
    public static void reportAuthorizationLoginError(){
        MobclickAgent.onEvent(MyApplication.mContext,"AuthorizationLoginError");
    }

    /**
     * 点击用户
     */
    public static void reportClickUser(){
        // The method is named for clicking a user, but the ID it sends is "Event_ChatUser".
        MobclickAgent.onEvent(MyApplication.mContext,"Event_ChatUser");
    }

    /**
     * 发送消息
     */
    public static void reportSendMessage(){
        MobclickAgent.onEvent(MyApplication.mContext,"Event_SendMessage");
    }

    /**
     * This and the next two methods differ only in the ID string, sent exactly as spelled:
     * "ShowMateTba", "ShowMsgTba" and "ShowMeTba".
     */
    public static void reportShowMateTba(){
        MobclickAgent.onEvent(MyApplication.mContext,"ShowMateTba");
    }
    public static void reportShowMsgTba(){
        MobclickAgent.onEvent(MyApplication.mContext,"ShowMsgTba");
    }
    public static void reportShowMeTba(){
        MobclickAgent.onEvent(MyApplication.mContext,"ShowMeTba");
    }

    public static void reportClickStartMate(){
        MobclickAgent.onEvent(MyApplication.mContext,"ClickStartMate");
    }

    /**
     * 匹配时等待的事件
     */
    public static void reportMateWait(){
        // Only the occurrence is counted; no wait duration or other value is attached.
        MobclickAgent.onEvent(MyApplication.mContext,"MateWait");
    }
    /**
     * 点击跳过匹配
     */
    public static void reportMateSkip(){
        MobclickAgent.onEvent(MyApplication.mContext,"MateSkip");
    }
    /**
     * 解锁视频邀请,支付成功事件
     */
    public static void reportUnlockPaySuccess(){
        MobclickAgent.onEvent(MyApplication.mContext,"UnlockPaySuccess");
    }

    /**
     * 匹配匹配，显示钻石弹窗
     */
    public static void reportMateShowDiamondDialog(){
        MobclickAgent.onEvent(MyApplication.mContext,"MateShowDiamondDialog");
    }

    /**
     * 匹配支付钻石成功
     */
    public static void reportMateDiamondPaySuccess(){
        MobclickAgent.onEvent(MyApplication.mContext,"MateDiamondPaySuccess");
    }

    /**
     * 启动页
     */
    public static void reportOpenStartActivity(){
        MobclickAgent.onEvent(MyApplication.mContext,"OpenStartActivity");
    }

    /**
     * 收到视频邀请弹窗
     */
    public static void reportReceiveVideoInvite(){
        MobclickAgent.onEvent(MyApplication.mContext,"ReceiveVideoInvite");
    }
    /**
     * 拒绝视频邀请弹窗
     */
    public static void reportRefuseVideoInvite(){
        MobclickAgent.onEvent(MyApplication.mContext,"RefuseVideoInvite");
    }
    public static void reportAcceptVideoInvite(){
        MobclickAgent.onEvent(MyApplication.mContext,"AcceptVideoInvite");
    }
    /**
     * Sends the failure code and message under the keys "code" and "msg". The method name repeats
     * "AcceptVideo", but the event ID is "AcceptVideoError".
     */
    public static void reportAcceptVideoAcceptVideoError(String code,String msg){
        // A new map is built on each call, so attributes from one report never carry over into the
        // next.
        Map<String,Object> map=new HashMap<>();
        map.put("code",code);
        map.put("msg",msg);
        MobclickAgent.onEventObject(MyApplication.getContext(),"AcceptVideoError",map);
    }
    /**
     * 视频邀请-》弹出钻石弹窗
     */
    public static void reportRecInviteShowDiamondDialog(){
        MobclickAgent.onEvent(MyApplication.mContext,"RecInviteShowDiamondDialog");
    }

    /**
     * 点击直接关闭购买弹窗
     * show_type:弹窗类型：匹配成功/绑定弹窗，刷新
     */
    public static void reportClosePayDiamondDialog(String showType){
        // The "show_type" key is shared with reportPDiamondSelGood and
        // reportShowAllDiamondPayDiamog, so the same dialog-type values can be compared across
        // these events.
        Map<String,Object> map=new HashMap<>();
        map.put("show_type",showType);
        MobclickAgent.onEventObject(MyApplication.getContext(),"ClosePayDiamondDialog",map);
    }

    /**
     *
     * @param type 弹窗类型(对应上面的show_type)
     * @param value 选择的商品sku名字
     */
    public static void reportPDiamondSelGood(String type,String value){
        // Both values are forwarded unchanged; nothing checks that type is one of the known dialog
        // types.
        Map<String,Object> map=new HashMap<>();
        map.put("show_type",type);
        map.put("sel_name",value);
        MobclickAgent.onEventObject(MyApplication.getContext(),"PDiamondSelGood",map);
    }

    /**
     *
     * @param type 触发进入的页面
     */
    public static void reportIntoAvActivity(String type){
        Map<String,Object> map=new HashMap<>();
        map.put("type",type);
        MobclickAgent.onEventObject(MyApplication.getContext(),"IntoAvActivity",map);
    }

    /**
     * 首页点击用户头像   首页-点击头像，跳转个人详情页事件
     */
    public static void reportHomeClickUAvatar(){
        MobclickAgent.onEvent(MyApplication.mContext,"HomeClickUAvatar");
    }

    /**
     * 点击好友
     */
    public static void reportIntoFriendDetail(){
        MobclickAgent.onEvent(MyApplication.mContext,"IntoFriendDetail");
    }
    /**
     *  1:查看解锁好友资料
     *     2:好友详情：发送视频刘邀
     *     3:详情页:去聊天
     *     type: 1,2,3
     */
    public static void reportFriendDetailClickEvent(String type){
        // The codes travel as strings, so callers passing "2" and "02" produce two different
        // attribute values in the dashboard.
        Map<String,Object> map=new HashMap<>();
        map.put("type",type);
        MobclickAgent.onEventObject(MyApplication.getContext(),"FriendDetailClickEvent",map);
    }

    /**
     * 弹出解锁好友资料弹窗
     * type 需要上报弹窗的类型
     * type   1查看解锁好友资料 2发送视频刘邀 3去聊天
     */
    public static void reportShowUnlockFriendDataUi(String type){
        // Uses the same codes 1 to 3 as reportFriendDetailClickEvent, but under its own event ID.
        Map<String,Object> map=new HashMap<>();
        map.put("type",type);
        MobclickAgent.onEventObject(MyApplication.getContext(),"ShowUnlockFriendDataUi",map);
    }

    /**
     *点击开通VIP
     */
    public static void reportUnlockVipGoPay(){
        MobclickAgent.onEvent(MyApplication.mContext,"UnlockVipGoPay");
    }

    /**
     *
     * @param type 1【查看解锁好友资料、发送视频邀请、去聊天】 2【一键刷新、刷新】
     */
    public static void reportCloseUnlockDialog(String type){
        // Here "1" and "2" each group several dialogs, unlike the per-action codes above, so the
        // same "type" key means something different under this ID.
        Map<String,Object> map=new HashMap<>();
        map.put("type",type);
        MobclickAgent.onEventObject(MyApplication.getContext(),"CloseUnlockDialog",map);
    }

    /**
     *
     * 视频详情页发起邀请点击事件
     * @param type   "视频邀请"或“真人视频”
     */
    public static void reportClickSendVideoInvite(String type){
        Map<String,Object> map=new HashMap<>();
        map.put("type",type);
        MobclickAgent.onEventObject(MyApplication.getContext(),"ClickSendVideoInvite",map);
    }

    /*
    点击确认邀请事件
     */
    public static void reportIntoInviteActivity(){
        MobclickAgent.onEvent(MyApplication.mContext,"IntoInviteActivity");
    }

    /*
    点击取消邀请
     */
    public static void reportInviteCancel(){
        MobclickAgent.onEvent(MyApplication.mContext,"InviteCancel");
    }

    /*
    如果没有足够钻石，触发钻石弹窗事件
     */
    public static void reportInviteAvShowDiamondDialog(){
        MobclickAgent.onEvent(MyApplication.mContext,"InviteAvShowDiamondDialog");
    }
    /*
     点击聊天
     */
    public static void reportFriendDetailClickToChat(){
        MobclickAgent.onEvent(MyApplication.mContext,"FriendDetailClickToChat");
    }

    /*
    显示好友详情，礼物列表弹窗
     */
    public static void reportShowGiftList(){
        // Shares the ID "ShowGiftList" with the one-argument overload further down, which adds a
        // "type" attribute; both land in the same event.
        MobclickAgent.onEvent(MyApplication.mContext, "ShowGiftList");
    }

    /*
     *好友详情，点击发送礼物
     */
    public static void reportClickSendGift() {
        // Shares the ID "ClickSendGift" with the one-argument overload below, so counts for that
        // event include both.
        MobclickAgent.onEvent(MyApplication.mContext, "ClickSendGift");
    }

    /*
     *好友详情，点击礼物发送成功
     */
    public static void reportSendGiftSuccess() {
        MobclickAgent.onEvent(MyApplication.mContext, "SendGiftSuccess");
    }

    /*
     *弹出钻石支付弹窗（所有钻石弹窗）
     */
    public static void reportShowAllDiamondPayList() {
        // The ID is sent exactly as written, starting with a lower-case "s", and it differs from
        // the "ShowAllDiamondPayDiamog" ID used later.
        MobclickAgent.onEvent(MyApplication.mContext, "showAllDiamondPayList");
    }

    /*
     *点击关闭（钻石支付弹窗）
     */
    public static void reportCloseAllDiamondDialog() {
        MobclickAgent.onEvent(MyApplication.mContext, "CloseAllDiamondDialog");
    }

    /**
     * 点击某个钻石（所有钻石弹窗）
     *
     * @param priceName 点击钻石的商品名称
     */
    public static void reportAllDiamondSelClick(String priceName) {
        // The key "pricename" is all lower case with no separator, the same key
        // reportVisitorsClickUnlock uses.
        Map<String, Object> map = new HashMap<>();
        map.put("pricename", priceName);
        MobclickAgent.onEventObject(MyApplication.getContext(), "AllDiamondSelClick", map);
    }

    /*
     *进入匹配页面（甜蜜匹配）
     */
    public static void reportIntoMateWite() {
        MobclickAgent.onEvent(MyApplication.mContext, "IntoMateWite");
    }

    /**
     * 点击【再匹配一个】
     */
    public static void reportClickMateNext() {
        MobclickAgent.onEvent(MyApplication.mContext, "ClickMateNext");
    }

    /**
     * 点击【返回】
     */
    public static void reportClickMateBack() {
        MobclickAgent.onEvent(MyApplication.mContext, "ClickMateBack");
    }

    /**
     * 发送心动
     */
    public static void reportMateClickOtherXin() {
        // Only the ID carries the direction: "MateClickOtherXin" for sending, "MateOtherClickXin"
        // in the next method for receiving.
        MobclickAgent.onEvent(MyApplication.mContext, "MateClickOtherXin");
    }
    /**
     * 对方发送心动
     */
    public static void reportMateOtherClickXin() {
        MobclickAgent.onEvent(MyApplication.mContext, "MateOtherClickXin");
    }
    /**
     * 亮起心动
     */
    public static void reportLightenupHeart() {
        MobclickAgent.onEvent(MyApplication.mContext, "LightenupHeart");
    }

    /**
     * 弹出解锁弹窗
     */
    public static  void reportShowMateUnlock(){
        MobclickAgent.onEvent(MyApplication.mContext,"ShowMateUnlock");
    }

    /*
    *解锁视频邀请标签 支付事件
     */
    public static void reportMateUnlockVideoPay(){
        MobclickAgent.onEvent(MyApplication.mContext,"MateUnlockVideoPay");
    }

    /*
     * 点击【接受】（匹配成功弹窗）
     */
    public static void reportMateAccept() {
        MobclickAgent.onEvent(MyApplication.mContext, "MateAccept");
    }

    /*
     * *点击【拒绝】（匹配成功弹窗）
     */
    public static void reportMateRefuse() {
        MobclickAgent.onEvent(MyApplication.mContext, "MateRefuse");
    }

    /*
     * *点击【发起视频邀请】（匹配成功弹窗）
     */
    public static void reportMateSendVideoInvite() {
        // This method and the next two send IDs with a "MateSuccess" prefix that their method
        // names leave out.
        MobclickAgent.onEvent(MyApplication.mContext, "MateSuccessVideoInvite");
    }

    /*
     * *点击【发起聊天】（匹配成功弹窗）
     */
    public static void reportMateSendMsg() {
        MobclickAgent.onEvent(MyApplication.mContext, "MateSuccessSendMsg");
    }

    /*
     * *点击【继续匹配】（匹配成功弹窗）
     */
    public static void reportMateContinue() {
        MobclickAgent.onEvent(MyApplication.mContext, "MateSuccessContinue");
    }

    /**
     * 首页推荐点击邀请按钮
     */
    public static void reportRecommendClickInvite() {
        MobclickAgent.onEvent(MyApplication.mContext, "RecommendClickInvite");
    }

    /**
     * 关闭首页推荐弹窗
     */
    public static void reportCloseRecommendDialog() {
        MobclickAgent.onEvent(MyApplication.mContext, "CloseRecommendDialog");
    }

    /**
     * 通话页点击礼物按钮
     */
    public static void reportCallingShowGift() {
        MobclickAgent.onEvent(MyApplication.mContext, "CallingShowGift");
    }

    /**
     * 通话页，没钻石弹出钻石弹窗
     */
    public static void reportCallingNoDiamond() {
        MobclickAgent.onEvent(MyApplication.mContext, "CallingNoDiamond");
    }


    /**
     * 点击【录音】
     */
    public static void reportClickMsgRecording() {
        MobclickAgent.onEvent(MyApplication.mContext, "ClickMsgRecording");
    }
    /**
     * C2C聊天, 点击返回按钮
     */
    public static void reportChatBack() {
        MobclickAgent.onEvent(MyApplication.mContext, "ChatBack");
    }
    /**
     *C2C聊天
     *点击打开好友详情
     */
    public static void reportC2cIntoFriendDetail() {
        MobclickAgent.onEvent(MyApplication.mContext, "C2cIntoFriendDetail");
    }

    /**
     * 关注点击
     */
    public static void reportPersClickFollowd() {
        MobclickAgent.onEvent(MyApplication.mContext, "PersClickFollowd");
    }
    /**
     * 粉丝
     */
    public static void reportPersClickFans() {
        MobclickAgent.onEvent(MyApplication.mContext, "PersClickFans");
    }

    /**
     * VIP点击
     */
    public static void reportPersClickVIP() {
        MobclickAgent.onEvent(MyApplication.mContext, "PersClickVIP");
    }
    /**
     * 钻石
     */
    public static void reportPersClickDiamond() {
        MobclickAgent.onEvent(MyApplication.mContext, "PersClickDiamond");
    }

    /**
     * VIP界面选择商品
     * @param name 商品名称
     * @param price 商品价格
     */
    public static void reportVIPSelGoodsPay(String name,String price){
        // Price arrives as a String, so caller formatting decides the value: "6" and "6.00" reach
        // the dashboard as two different values.
        Map<String,Object> map=new HashMap<>();
        map.put("name",name);
        map.put("price",price);
        MobclickAgent.onEventObject(MyApplication.getContext(),"VIPSelGoodsPay",map);
    }
    /**
     *钻石界面选择商品
     * @param name 商品名称
     * @param price 商品价格
     */
    public static void reportDiamondSelGoodsPay(String name,String price){
        // Uses the same "name" and "price" keys as reportVIPSelGoodsPay, so VIP and diamond
        // selections differ only by event ID.
        Map<String,Object> map=new HashMap<>();
        map.put("name",name);
        map.put("price",price);
        MobclickAgent.onEventObject(MyApplication.getContext(),"DiamondSelGoodsPay",map);
    }
    /**
     * 支付取消
     */
    public static void reportPayCancel(){
        MobclickAgent.onEvent(MyApplication.mContext,"PayCancel");
    }
    /**
     * 支付成功
     * @param orderId 订单号
     * @param contentType 内容类型
     * @param contentId 内容Id
     * @param money 支付金额
     */
    public static void reportPaySuccess(String orderId,String contentType,String contentId,String money){
        // All four attributes use snake_case keys, and money is a String like the other prices in
        // this class.
        Map<String,Object> map=new HashMap<>();
        map.put("order_id",orderId);
        map.put("content_type",contentType);
        map.put("content_id",contentId);
        map.put("money",money);
        MobclickAgent.onEventObject(MyApplication.getContext(),"PaySuccess",map);
    }
    /**
     * 支付失败
     */
    public static void reportPayError(String code,String msg){
        // Builds the same "code" and "msg" pair as reportAcceptVideoAcceptVideoError, under the ID
        // "PayError".
        Map<String,Object> map=new HashMap<>();
        map.put("code",code);
        map.put("msg",msg);
        MobclickAgent.onEventObject(MyApplication.getContext(),"PayError",map);
    }

    /**
     *下单成功
     */
    public static void reportPlaceanorderSuccess(){
        MobclickAgent.onEvent(MyApplication.mContext,"PlaceanorderSuccess");
    }

    /**
     *视频聊天页点击礼物
     */
    public static void reportMateVideoClickGift(){
        MobclickAgent.onEvent(MyApplication.mContext,"MateVideoClickGift");
    }

    /**
     * 点击结束通话
     */
    public static void reportEndCall(){
        MobclickAgent.onEvent(MyApplication.mContext,"EndCall");
    }


    /**
     *点击【关注】【粉丝】
     * @param from   1【我的】点击关注 2【我的】点击粉丝 3【好友详情】点击关注 4【好友详情】点击粉丝
     */
    public static void reportFollowdAndFansClick(String from){
        // The origin codes 1 to 4 are sent as strings under "from", the same key
        // reportIntoTurntable uses.
        Map<String,Object> map=new HashMap<>();
        map.put("from",from);
        MobclickAgent.onEventObject(MyApplication.getContext(),"FollowdAndFansClick",map);
    }

    /*
    * 点击【谁来看过我】标签
     */
    public static void reportClickVisitors(){
        MobclickAgent.onEvent(MyApplication.mContext,"ClickVisitors");
    }

    /*
    出现解锁谁来看过我弹窗事件
     */
    public static void reportShowVisitorsUnlock(){
        MobclickAgent.onEvent(MyApplication.mContext,"ShowVisitorsUnlock");
    }

    /*
     *出现解锁谁来看过我弹窗事件,
     *点击解锁
     */
    public static void reportVisitorsClickUnlock(String payId,String priceName,String price,String priceSkuId){
        // The four keys are lower case without separators ("payid", "pricename", "price",
        // "priceskuid"), unlike the snake_case keys of reportPaySuccess.
        Map<String,Object> map=new HashMap<>();
        map.put("payid",payId);
        map.put("pricename",priceName);
        map.put("price",price);
        map.put("priceskuid",priceSkuId);
        MobclickAgent.onEventObject(MyApplication.mContext, "VisitorsClickUnlock", map);
    }

    /*
    进入转盘事件
     */
    public static void reportIntoTurntable(String from){
        Map<String,Object> map=new HashMap<>();
        map.put("from",from);
        MobclickAgent.onEventObject(MyApplication.mContext, "IntoTurntable", map);
    }

    /*
    选择转盘次数
     */
    public static void reportSelTurnrableTimes(int times){
        Map<String,Object> map=new HashMap<>();
        // The only numeric attribute in this class: the int is boxed to an Integer, so 10 goes
        // into the map as a number, not "10".
        map.put("times",times);
        MobclickAgent.onEventObject(MyApplication.mContext, "SelTurnrableTimes", map);
    }

    /*
    点击开始转盘
     */
    public static void reportClickStartTurnrable(){
        MobclickAgent.onEvent(MyApplication.mContext,"ClickStartTurnrable");
    }

    /*
    * 显示钻石弹窗
     */
    public static void reportShowAllDiamondPayDiamog(String showType){
        // The ID "ShowAllDiamondPayDiamog" is sent exactly as written and carries the same
        // "show_type" key as reportClosePayDiamondDialog.
        Map<String,Object> map=new HashMap<>();
        map.put("show_type",showType);
        MobclickAgent.onEventObject(MyApplication.mContext, "ShowAllDiamondPayDiamog", map);
    }

    /*
    * 点击【眼睛】切换转盘按钮事件
     */
    public static void reportChangeTurnrable(String type){
        Map<String,Object> map=new HashMap<>();
        map.put("type",type);
        MobclickAgent.onEventObject(MyApplication.mContext, "ChangeTurnrable", map);
    }

    /*
    * 发起聊天界面，点击礼物按钮
     */
    public static void reportShowGiftList(String type){
        // Overload of the no-argument reportShowGiftList: it sends the same ID plus a "type"
        // attribute.
        Map<String,Object> map=new HashMap<>();
        map.put("type",type);
        MobclickAgent.onEventObject(MyApplication.mContext, "ShowGiftList", map);
    }

    /*
    发起聊天界面，礼物中点击发送礼物按钮
     */
    public static void reportClickSendGift (String type){
        // Overload of the no-argument reportClickSendGift: it sends the same ID plus a "type"
        // attribute.
        Map<String,Object> map=new HashMap<>();
        map.put("type",type);
        MobclickAgent.onEventObject(MyApplication.mContext, "ClickSendGift", map);
    }

    /*
    *点击【礼品卡】（开通vip界面）
     */
    public static void reportClickGiftBag(){
        // Only the occurrence is sent, with no attribute.
        MobclickAgent.onEvent(MyApplication.mContext,"ClickGiftBag");
    }
    /*
    *点击【往期好活动】（开通vip界面）
     */
    public static void reportClickDiscountVIP(){
        MobclickAgent.onEvent(MyApplication.mContext,"ClickDiscountVIP");
    }
}
