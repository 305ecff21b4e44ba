/*
 * Wraps the Google Play Billing client in one shared object that places an order on the app's
 * server, opens the Play purchase screen, reports paid purchases back to the server, and then
 * consumes or acknowledges them with Play. A screen calls clientConnection first. That call builds
 * the shared client, connects, and replays purchases Play still holds through queryPurchases.
 * getOrder then runs the server order, then querySkuDetailsAsync, then initiatePurchaseFlow, and
 * Play answers in onPurchasesUpdated, which feeds handlePurchase and postGooglePay. Each step
 * appends to a step log that is sent, encrypted, with error reports, while setLocalPrice
 * separately fills a static SKU-to-price map read by the static price helpers.
 */
package com.fenlatro.hochat.util.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;
import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.dialog.WebViewDialog;
import com.fenlatro.hochat.model.AfPayBean;
import com.fenlatro.hochat.model.PayBean;
import com.fenlatro.hochat.model.PaySuccessEvent;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.ConfigUtils;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.UploadErrorLogUtil;
import com.fenlatro.hochat.util.pay.base.BasePayBean;
import com.fenlatro.hochat.util.pay.base.ResultException;
import com.fenlatro.hochat.util.pay.model.NetCallBack;
import com.fenlatro.hochat.util.pay.model.PayModel;
import com.fenlatro.hochat.util.pay.model.PostGooglePayModel;
import com.fenlatro.hochat.widget.LoadingView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered as the purchase listener of the shared client, so Play's purchase results arrive in
 * onPurchasesUpdated of this singleton.
 */
public class BillingUtil implements PurchasesUpdatedListener {
    private static String TAG = "BillingUtil";

    /**
     * The one shared object, created on the first getInstance call.
     */
    private static BillingUtil instance;
    /**
     * Static so it outlives a single screen; clientConnection and setLocalPrice build it only when
     * it is null, and destroy ends and nulls it only if it is ready at that moment.
     */
    private static BillingClient mBillingClient;

    /**
     * Holds the subscriptions of the PayModel and PostGooglePayModel requests; clientConnection
     * recreates it and destroy disposes and nulls it, so the onSubscribe callbacks below expect
     * clientConnection to have run.
     */
    private CompositeDisposable disposables;//防止请求过多，导致内存泄漏
    /**
     * Set true only when setup returns OK and false on disconnect; executeServiceRequest reads it
     * to choose between running a request at once and reconnecting first.
     */
    private boolean mIsServiceConnected;//判断是否连接到谷歌服务
    /**
     * Screen used for the loading dialog, the web pay dialog and Play's purchase screen; replaced
     * on each clientConnection and nulled by destroy.
     */
    private FragmentActivity activity;

    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Purchase tokens already handed to the client's consume call, so the same token is not
     * scheduled twice; destroy clears it.
     */
    private Set<String> mTokensToBeConsumed;
    private GooglePayCallBack payCallBack;
    /**
     * Loading dialog created per order in getOrder and closed through hideLoging.
     */
    private LoadingView loding;
    /**
     * Product type of the latest getOrder call; onPurchasesUpdated receives no type, so it passes
     * this value to handlePurchase.
     */
    private String skuType;

    /**
     * True while setLocalPrice waits for its two price lookups; cleared when the second one
     * reports back.
     */
    public static boolean isLocaling = false;
    /**
     * Counts finished setLocalPrice lookups; the value 2 means both are done.
     */
    private static int tempcount = 0;
    /**
     * Maps a SKU id to Play's formatted price string, symbol and amount together; it is static so
     * the static price helpers can read it without an instance.
     */
    public static Map<String, String> localPriceMap;// 本地货币表


    /**
     * Running step log of the session, appended at each billing stage and sent as the paylog field
     * by errorPayReport; clientConnection recreates it, so it must run before any step that
     * appends.
     */
    private StringBuffer sb;

    private String mOrderId;

    /**
     * Told once a purchase is fully closed out with Play: after a successful consume for in-app
     * items, or a successful acknowledge for subscriptions.
     */
    public interface GooglePayCallBack {
        public void paySuccess();
    }

    private BillingUtil() {
    }

    public static BillingUtil getInstance() {
        if (instance == null) {
            instance = new BillingUtil();
        }
        return instance;
    }

    /**
     * Must run before getOrder or queryPurchases. It binds the screen and callback, starts a fresh
     * step log and disposable set, and builds the client if needed. After a successful connection
     * it replays the purchases Play still lists, so items that were paid but not delivered in an
     * earlier session are posted to the server again.
     */
    public void clientConnection(FragmentActivity activity, GooglePayCallBack payCallBack) {
        this.activity = activity;
        this.payCallBack = payCallBack;
        sb = new StringBuffer();
        disposables = new CompositeDisposable();
        // An existing client is reused across screens; only a missing one is built, with this
        // singleton as its listener and pending purchases enabled.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(MyApplication.getContext())
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        // Each successful connection made from here replays pending purchases, so unfinished
        // orders are re-posted every time a screen connects.
        startServiceConnection(() -> {
            queryPurchases();
        });
    }

    /**
     * Connects the client and runs executeOnSuccess only when setup returns OK; on any other code
     * the runnable is not run, and only the log keeps the code.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    mIsServiceConnected = true;
                    sb.append("链接成功-");
                    Log.i(TAG, "连接成功");
                    executeOnSuccess.run();
                } else {
                    sb.append("链接失败 billingResult.getResponseCode()=" + billingResult.getResponseCode() + "-");
                    Log.i(TAG, "连接失败了:" + billingResult.getResponseCode() + "      msg:" + billingResult.getDebugMessage());
                }
            }

            // Clearing the flag makes the next executeServiceRequest reconnect before it runs its
            // request.
            @Override
            public void onBillingServiceDisconnected() {
                // The connection is restarted on the next request.
                mIsServiceConnected = false;
                sb.append("链接断开-");
                Log.i(TAG, "连接失败了:");
            }
        });
    }

    /**
     * Play's answer to a launched purchase flow. OK hands every returned purchase to
     * handlePurchase. A user cancel or any other code sends one analytics event per purchase, when
     * a list is present, plus an encrypted error report.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            sb.append("支付成功-");
            for (Purchase purchase : purchases) {
                // skuType is the value the last getOrder set, and it later decides whether the
                // item is consumed or acknowledged.
                handlePurchase(purchase, skuType);
            }
            Log.i(TAG, "支付成功");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.i(TAG, "用户取消");
            sb.append("用户取消支付-");
            ToastUtil.show("User cancel");
            // A cancel may come without a purchase list, so per-purchase events are sent only when
            // one is present.
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    Map<String, Object> eventParam = new HashMap<>();
                    eventParam.put("af_order_id", purchase.getOrderId());
                    eventParam.put("af_content_id", purchase.getSku());
                    AppsFlyerLib.getInstance().trackEvent(MyApplication.mContext, "googlepay_canceled", eventParam);
                }
            }
            // A cancel goes through the same server error report as real failures, tagged with the
            // current mOrderId and the step log.
            String errorCode = String.valueOf(billingResult.getResponseCode());
            String errorMsg = billingResult.getDebugMessage();
            errorPayReport(errorCode,errorMsg);
            UmHelper.reportPayCancel();
        } else {
            // Handle any other error codes.
            String errorCode = String.valueOf(billingResult.getResponseCode());
            String errorMsg = billingResult.getDebugMessage();

            sb.append("支付错误 " +errorCode + ":"+errorMsg+"-");
            Log.e(TAG, "支付错误 " + errorCode + ":" + errorMsg);
            UmHelper.reportPayError("" + errorCode, "" + errorMsg);
            errorPayReport(errorCode,errorMsg);
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    Map<String, Object> eventParam = new HashMap<>();
                    eventParam.put("af_order_id", purchase.getOrderId());
                    eventParam.put("af_content_id", purchase.getSku());
                    eventParam.put("error_code", errorCode);
                    eventParam.put("error_message", errorMsg);
                    AppsFlyerLib.getInstance().trackEvent(MyApplication.mContext, "googlepay_error", eventParam);
                }
            }
        }
    }

    /**
     * Builds a query string from the current server order id, an empty Play order id, the error
     * code and message, and the whole step log, then encrypts it with DESUtrl. The request is
     * posted on the io scheduler; its result is ignored and a failure is only logged. If
     * encryption throws, param stays null and that null is what gets posted.
     */
    private void errorPayReport(String errorCode, String errorMsg){
        String param = null;
        try {
            // For example, code 1 with message m gives
            // "orderid=<mOrderId>&gporderid=&errorcode=1&errormsg=m&paylog=<step log>" before
            // encryption.
            param = DESUtrl.encryptDES("orderid="+mOrderId+"&gporderid="+""+"&errorcode="+errorCode+"&errormsg="+errorMsg+"&"+"paylog="+sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().errorPayReport(param)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(paybean -> {
            }, e -> Log.e(TAG, "errorPayReport failed", e));
    }

    /**
     * Only purchases in the PURCHASED state go on to the server; pending or other states are only
     * logged here.
     */
    private void handlePurchase(Purchase purchase, String type) {
        Log.e(TAG, "准备消费");
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // 通知发货
            postGooglePay(purchase.getDeveloperPayload(), purchase.getOrderId(), purchase.getOriginalJson(), purchase.getPackageName(),
                    String.valueOf(purchase.getPurchaseState()), String.valueOf(purchase.getPurchaseTime()), purchase.getPurchaseToken(),
                    purchase.getSignature(), purchase.getSku(), purchase, type);

        } else {
            Log.e(TAG, "purchase.getPurchaseState()=" + purchase.getPurchaseState());
        }
    }

    /**
     * Tells the server that a purchase is paid, then closes the purchase out with Play once the
     * server accepts it. The server call is skipped for subscriptions that are already
     * acknowledged, so replays from queryPurchases do not post them again. In-app items are always
     * posted, because Play keeps listing them until they are consumed.
     */
    private void postGooglePay(String developerPayload, String orderId, String originalJson, String packageName, String purchaseState,
                               String purchaseTime, String purchaseToken, String signature, String sku, Purchase purchase, String type) {
        Map<String, Object> eventParam = new HashMap<>();
        eventParam.put("af_order_id", orderId);
        eventParam.put("af_content_type", type);
        eventParam.put("af_content_id", purchase.getSku());
        AppsFlyerLib.getInstance().trackEvent(MyApplication.mContext, "notif_server", eventParam);

        // initiatePurchaseFlow set the profile id to mOrderId, so this yields the server order
        // number the purchase was made under, even when the purchase is replayed in a later
        // session.
        String iapUserId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        // 只有内购订单和未确认的订阅订单需要通知服务端
        if (!(type.equals(BillingClient.SkuType.INAPP)
                || (type.equals(BillingClient.SkuType.SUBS)) && !purchase.isAcknowledged())) {
            // Reached when the type is neither INAPP nor an unacknowledged SUBS; for example, a
            // subscription acknowledged in an earlier session.
            Log.i(TAG, "当前订阅不需要消费");
        } else {
            Log.e(TAG, "支付完成  通知服务端");
            // Posts the Play purchase fields plus the stored user id, which is "-1" when none is
            // stored. The request's subscription goes into disposables so destroy can cancel it.
            new PostGooglePayModel(developerPayload, orderId, originalJson, packageName, purchaseState, purchaseTime, purchaseToken, signature, sku, iapUserId, SPUtils.get(Constant.u_id, "-1")+"", new NetCallBack<BasePayBean<AfPayBean>>() {
                @Override
                public void onError(Throwable e, String code, String msg) {

                    sb.append("支付完成通知服务端错误"+msg+"-");
                    Log.e(TAG, "支付完成  通知服务端错误:" + msg);
                    // Only errors other than ResultException show the network toast; in either
                    // case nothing is consumed, so the purchase stays listed and the next
                    // queryPurchases posts it again.
                    if (!(e instanceof ResultException) && e != null) {
                        ToastUtil.show("Network error, retrying. Please review the purchase later.");
                    }
                }

                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onSuccess(BasePayBean<AfPayBean> o) {
                    Log.e(TAG, "支付完成  通知服务端成功"+o.getResult().getPaymoney()+"Isfirst="+o.getResult().getIsfirst());
                    Map<String, Object> eventParam = new HashMap<>();
                    eventParam.put("af_order_id", orderId);
                    eventParam.put("af_content_type", type);
                    eventParam.put("af_content_id", sku);
                    AppsFlyerLib.getInstance().trackEvent(MyApplication.mContext, "notif_server_success", eventParam);
                    // Only a first-charge order sends revenue to Umeng and the af_purchase event,
                    // using the server's paymoney as revenue and USD as the currency.
                    if("1".equals(o.getResult().getIsfirst())){
                        //服务端返回支付是否是首冲支付,0不是1是
                        UmHelper.reportPaySuccess(orderId,type,purchase.getSku(), o.getResult().getPaymoney());
                        Map<String, Object> eventParam1 = new HashMap<>();
                        eventParam1.put("af_order_id", orderId);
                        eventParam1.put("af_revenue", o.getResult().getPaymoney());
                        eventParam1.put("af_content_type", type);
                        eventParam1.put("af_content_id", purchase.getSku());
                        eventParam1.put("af_currency", "USD");
                        AppsFlyerLib.getInstance().trackEvent(MyApplication.mContext, "af_purchase", eventParam1);
                    }
                    // Delivery comes first and the Play close-out second: an in-app item is
                    // consumed only after the server has accepted it, so a failed server call
                    // leaves it for the next replay.
                    if (type.equals(BillingClient.SkuType.INAPP)) {
                        Log.e(TAG, "INAPP订单确认完成");
                        // Consuming lets the same item be bought again; consumeAsync skips a token
                        // it has already scheduled.
                        if (!purchase.isAcknowledged()) {
                            Log.i(TAG, "当前内购订单需要消费");
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())

                                            .build();
                            consumeAsync(consumeParams);
                        }

                    } else if (type.equals(BillingClient.SkuType.SUBS)) {
                        // Subscriptions are acknowledged instead of consumed. is_pay and
                        // PaySuccessEvent are set right away, without waiting for the acknowledge
                        // result, while payCallBack fires only when the acknowledge returns OK.
                        Log.i(TAG, "当前订阅需要消费");
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .setDeveloperPayload(purchase.getDeveloperPayload())
                                        .build();
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.i(TAG, "当前订阅订单消费成功");
                                    sb.append("SUBS支付确认-");
                                    Log.e(TAG, "SUBS  支付确认");
                                    Map<String, Object> eventParam = new HashMap<>();
                                    eventParam.put("af_content_type", "subs");
                                    AppsFlyerLib.getInstance().trackEvent(MyApplication.mContext, "confirmation_order", eventParam);
                                    //消费成功
                                    if (payCallBack != null) {
                                        payCallBack.paySuccess();
                                    }
                                } else {
                                    Log.i(TAG, "当前订阅订单消费失败：" + billingResult.getDebugMessage());
                                }
                            }
                        });
                        SPUtils.put(Constant.is_pay,"1");
                        EventBus.getDefault().post(new PaySuccessEvent());
                    }
                    // Runs after every accepted purchase of either type; the screen passed in may
                    // already be null after destroy.
                    ConfigUtils.getInstance().rquestDefConfig(new WeakReference<>(activity));
                }
            });
        }


    }

    // 查询未处理的内购和订阅订单
    public void queryPurchases() {
        // The client's queryPurchases returns its result directly, so the in-app list and then the
        // subscription list are handled in order inside one runnable, with the timing logs
        // measuring each call. Subscriptions are queried only when the device supports them.
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

                //查询结果  INAPP
                Log.i(TAG, "查询内购订单耗时: " + (System.currentTimeMillis() - time) + "ms");
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "查询内购订单们成功");
                    //去处理内购待处理订单
                    onQueryPurchasesFinished(purchasesResult, BillingClient.SkuType.INAPP);
                } else {
                    Log.i(TAG, "查询内购订单们失败：" + purchasesResult.getResponseCode());
                }

                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult
                            = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

                    //查询结果  SUBS
                    Log.i(TAG, "查询订阅订单耗时: " + (System.currentTimeMillis() - time) + "ms");
                    Log.i(TAG, "查询接口ma:: " + subscriptionResult.getResponseCode() + "   结果有: " + subscriptionResult.getPurchasesList().size());
                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "查询订阅订单们成功");
                        onQueryPurchasesFinished(subscriptionResult, BillingClient.SkuType.SUBS);
                    } else {
                        Log.e(TAG, "获取订阅待消费订单失败");
                    }
                } else {
                    Log.i(TAG, "当前设备不支持订阅");
                }
            }
        };
        executeServiceRequest(queryToExecute);
    }

    // 保证连接到服务才执行后续的请求
    private void executeServiceRequest(Runnable runnable) {
        // Runs the request at once when connected; otherwise it reconnects and runs the request
        // from the setup callback, which happens only if setup returns OK.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    // 到订单接口下单
    public void getOrder(String sdkid, String payid, String goodsid, String diamomd, String price, String type, String fromUid, String fromType, String diamondSource) {
        // skuType is stored first because onPurchasesUpdated reads it later. The server order
        // carries encrypted sdkid, payid and source fields. On success, sdkid "0" opens the
        // returned pay URL in a web dialog, and any other value starts the Play flow for goodsid.
        skuType = type;
        // A new dialog is made and shown for each order, and stays up until hideLoging runs.
        loding = new LoadingView(activity, R.style.CustomDialog);
        loding.show();
        String param = null;
        try {
            // goodsid, price and diamomd are not part of the server request: goodsid is used for
            // the Play lookup, and price and diamomd go only to analytics.
            param = DESUtrl.encryptDES("sdkid=" + sdkid + "&payid=" + payid + "&fromuid=" + fromUid + "&fromtype=" + fromType + "&diamondsource=" + diamondSource);
        } catch (Exception e) {
            e.printStackTrace();
            // On encryption failure the dialog is hidden, but the order request below is still
            // made, with a null param.
            hideLoging();
        }
        new PayModel(new NetCallBack<PayBean>() {
            @Override
            public void onError(Throwable e, String code, String msg) {
                Log.e(TAG, "服务端下单失败 -- " + msg);
                sb.append("服务端下单失败"+msg+"-");
                ToastUtil.show(msg);
                hideLoging();
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Tracked so that destroy can cancel an order request still in flight.
                disposables.add(d);
            }

            @Override
            public void onSuccess(PayBean o) {
                Log.e(TAG, "服务端下单成功");
                sb.append("服务端下单成功-");
                // sdkid "0" takes the web payment route: the server's pay URL and its sysbrowser
                // value go to WebViewDialog, and Play is not used.
                if (sdkid.equals("0")) { //paypal
                    WebViewDialog mWebViewDialog = new WebViewDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", o.getPayurl());
                    bundle.putString("sysbrowser", o.getSysbrowser());
                    bundle.putString("Title", "PayPal");
                    mWebViewDialog.setArguments(bundle);
                    mWebViewDialog.show(activity.getSupportFragmentManager(), "WebViewDialog");
                    hideLoging();
                } else { //google pay
                    // The order number must be stored before the Play flow starts, because
                    // initiatePurchaseFlow puts it into the purchase and postGooglePay reads it
                    // back from there.
                    mOrderId = o.getOrderno();
                    List<String> skuList = new ArrayList<>();
                    skuList.add(goodsid);
                    Log.e(TAG, "开始查询商品：" + goodsid + "    当前订单：" + mOrderId);
                    querySkuDetailsAsync(type, skuList);

                }

                // INAPP orders are logged as Event_PayVip and every other type as
                // Event_PayDiamond, with the same four fields.
                if(type.equals(BillingClient.SkuType.INAPP)) {

                    Map<String, Object> eventParam1 = new HashMap<>();
                    eventParam1.put("sdkid", sdkid);
                    eventParam1.put("payid", payid);
                    eventParam1.put("money", price);
                    eventParam1.put("diamond", diamomd);
                    MobclickAgent.onEventObject(MyApplication.mContext, "Event_PayVip", eventParam1);
                    //友盟支付事件

                } else {

                    Map<String, Object> eventParam1 = new HashMap<>();
                    eventParam1.put("sdkid", sdkid);
                    eventParam1.put("payid", payid);
                    eventParam1.put("money", price);
                    eventParam1.put("diamond", diamomd);
                    MobclickAgent.onEventObject(MyApplication.getContext(), "Event_PayDiamond", eventParam1);
                     //友盟支付事件

                }

            }
        }, param);

    }

    /**
     * Skipped when there is no dialog or screen, or when the screen is already finishing.
     */
    private void hideLoging() {
        if (loding != null && activity != null && !activity.isFinishing()) {
            loding.dismiss();
        }
    }


    /**
     * 判断当前设备是否支持 订阅商品
     *
     * @return
     */
    public boolean areSubscriptionsSupported() {
        // With no client, either before the first connection or after destroy, subscriptions count
        // as unsupported.
        if (mBillingClient == null) {
            return false;
        }
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "不支持订阅: " + billingResult.getDebugMessage());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * destroy may have nulled the client between the query and this point, so the client is
     * checked again. Each purchase is then handled with the type its list was queried for, and
     * that type later chooses between consume and acknowledge.
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result, String type) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "准备去消费.个数：" + result.getPurchasesList().size());
        for (Purchase purchase : result.getPurchasesList()) {
            handlePurchase(purchase, type);
        }
    }

    // 退出界面要 清除
    public void destroy() {
        // Cancels server calls still running, drops the screen, callback and dialog references,
        // and clears the token set. The shared client is ended and nulled only when it is ready,
        // so a client still connecting is kept and reused by the next clientConnection.
        Log.d(TAG, "Destroying the manager.");
        if (disposables != null) {
            // Disposing stops delivery to the pending callbacks, so they no longer touch the
            // screen and dialog being released here.
            disposables.dispose();
            disposables.clear();
            disposables = null;
        }
        if (activity != null) {
            activity = null;
        }
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
        if (payCallBack != null) {
            payCallBack = null;
        }
        if (loding != null) {
            loding = null;
        }
        if (mTokensToBeConsumed != null) {
            mTokensToBeConsumed.clear();
        }

        // Set to empty rather than null, so a later error report builds "orderid=" with nothing
        // after it.
        mOrderId = "";
    }

    // 查询商品
    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList) {
        // Looks up Play details for the given SKUs once the connection is in place, then opens the
        // purchase screen for each returned item. Subscription items are skipped, with a toast,
        // when the device does not support them.
        Runnable SkuDetailsResponseRunnable = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                sb.append("查询商品ID在谷歌的商品详情-");
                // The first id is read for the log, so skuList must not be empty; getOrder always
                // passes exactly one id.
                Log.i(TAG, "查询的列表;" + skuList.get(0));
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // Process the result.
                                    Log.i(TAG, "查询成功了，当前个数：:" + skuDetailsList.size());
                                    Log.i(TAG, "开始调起google pay窗口");
                                    sb.append("找到在谷歌的对应商品-");
                                    // With no matching Play product no purchase screen opens, so
                                    // the dialog is hidden here; otherwise initiatePurchaseFlow
                                    // hides it.
                                    if (skuDetailsList.size() == 0) {
                                        hideLoging();
                                    }
                                    for (SkuDetails details : skuDetailsList) {
                                        if (details.getType().equals(BillingClient.SkuType.SUBS)) {
                                            if (!areSubscriptionsSupported()) {
                                                ToastUtil.show("当前设备不支持订阅");
                                                Log.i(TAG, "当前设备不支持订阅");
                                                sb.append("当前设备不支持订阅-");
                                                hideLoging();
                                                continue;
                                            }
                                        }

                                        initiatePurchaseFlow(details);

                                    }

                                } else {
                                    Log.i(TAG, "查询失败了：" + billingResult.getDebugMessage());
                                    sb.append("查找错误"+billingResult.getResponseCode()+":"+billingResult.getDebugMessage()+"-");
                                    // The toast shows Play's debug message as its text.
                                    ToastUtil.show(billingResult.getDebugMessage());
                                    hideLoging();
                                }
                            }
                        });
            }
        };
        executeServiceRequest(SkuDetailsResponseRunnable);
    }

    // 调起支付框
    public void initiatePurchaseFlow(final SkuDetails skuDetails) {
        // Builds the flow with the stored user id as the account id and mOrderId as the profile
        // id, which is how postGooglePay later recovers the server order. The launch needs a live
        // screen; without one nothing opens, but the dialog is still hidden.
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                sb.append("调起支付连接正常-");
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(SPUtils.get(Constant.u_id,"-1")+"")
                        .setObfuscatedProfileId(mOrderId)

                        .build();
                if (activity != null) {
                    BillingResult billingResult = mBillingClient.launchBillingFlow(activity, purchaseParams);//调起google pay 窗口
                    // OK here only means the purchase screen opened; the purchase result itself
                    // comes later through onPurchasesUpdated.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "调起购买屏幕成功");

                        sb.append("调起支付连接正常成功-");
                        Map<String, Object> eventParam1 = new HashMap<>();
                        eventParam1.put("af_price", skuDetails.getPrice());
                        eventParam1.put("af_content_type", skuDetails.getType());
                        eventParam1.put("af_content_id", skuDetails.getSku());
                        eventParam1.put("af_content", skuDetails.getDescription());
                        eventParam1.put("af_currency", skuDetails.getPriceCurrencyCode());
                        AppsFlyerLib.getInstance().trackEvent(MyApplication.mContext, "af_initiated_checkout", eventParam1);
                    } else {
                        sb.append("调起支付连接正常调起错误-");
                        Log.i(TAG, "调起购买屏幕失败:" + billingResult.getDebugMessage());
                        ToastUtil.show("Reconnecting please try again later");
                    }
                }

                hideLoging();
            }
        };
        executeServiceRequest(purchaseFlowRequest);

    }

    /**
     * Schedules consumption of one in-app purchase token. A token that is already recorded returns
     * early; otherwise it is recorded and consumed once a connection is in place. On OK the
     * consume is logged and tracked, and payCallBack is told.
     */
    public void consumeAsync(ConsumeParams consumeParams) {
        // If we've already scheduled to consume this token - no action is needed

        if (mTokensToBeConsumed == null) {
            // A new set is empty, so the duplicate check is only needed once the set exists.
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(consumeParams.getPurchaseToken())) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        // The token is recorded before the result is known, so even a failed consume is not
        // retried through this method until destroy clears the set.
        mTokensToBeConsumed.add(consumeParams.getPurchaseToken());
        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {

                Log.i(TAG, "s:" + s);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    sb.append("INAPP支付确认-");
                    Log.e(TAG, "INAPP  支付确认");
                    Map<String, Object> eventParam = new HashMap<>();
                    eventParam.put("af_content_type", "inapp");
                    AppsFlyerLib.getInstance().trackEvent(MyApplication.mContext, "confirmation_order", eventParam);
                    if (payCallBack != null) {
                        payCallBack.paySuccess();
                    }

                } else {
                    Log.i(TAG, "当前内购订单消费失败code:：" + billingResult.getResponseCode() + "    msg:" + billingResult.getDebugMessage());
                }
            }
        };
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Runs only after executeServiceRequest has a connection in place.
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };
        executeServiceRequest(consumeRequest);
    }

    /**
     * 查询商品在谷歌的本地化价格，存入本地货币表。
     */
    public void setLocalPrice(FragmentActivity activity, List<String> inputappids, List<String> subsAppIds) {

        // Runs two separate Play lookups, one for the in-app ids and one for the subscription ids,
        // each storing the formatted price per SKU in localPriceMap. Both lookups start inside
        // onBillingSetupFinished whatever its response code, and the connection is made directly
        // rather than through executeServiceRequest.
        this.isLocaling = true;
        tempcount = 0;
        // The map is created once and kept across calls, so entries from earlier runs stay until
        // the same SKU overwrites them.
        if (BillingUtil.localPriceMap == null) {
            BillingUtil.localPriceMap = new HashMap<>();
        }

        final SkuDetailsParams.Builder inputSades = SkuDetailsParams.newBuilder();
        final SkuDetailsParams.Builder subsSades = SkuDetailsParams.newBuilder();
        inputSades.setSkusList(inputappids).setType(BillingClient.SkuType.INAPP);
        subsSades.setSkusList(subsAppIds).setType(BillingClient.SkuType.SUBS);
        Log.i(TAG, "开始配置本地化对应价格表");
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(MyApplication.getContext())
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                mBillingClient.querySkuDetailsAsync(inputSades.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // Process the result.
                                    for (SkuDetails details : skuDetailsList) {

                                        // getPrice gives the formatted price with its symbol, and
                                        // that full string is what gets stored.
                                        String priceCurrencyCode = details.getPrice();
                                        localPriceMap.put(details.getSku(), priceCurrencyCode);
                                    }
                                    Log.i(TAG, "配置内购成功");
                                } else {
                                    Log.i(TAG, "配置内购失败了：" + billingResult.getDebugMessage());
                                }
                                // Both callbacks share this counter, so whichever finishes second
                                // brings it to 2 and clears isLocaling, whether or not its lookup
                                // succeeded.
                                tempcount++;

                                if (tempcount == 2) {
                                    isLocaling = false;
                                }

                                // The listener hears each half separately: onInputFinish after the
                                // in-app lookup here, and onSubsFinish after the subscription
                                // lookup below.
                                if (onLocalFinishListener != null) {
                                    onLocalFinishListener.onInputFinish();
                                }

                            }
                        });


                mBillingClient.querySkuDetailsAsync(subsSades.build(), (billingResult1, list) -> {
                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Process the result.
                        for (SkuDetails details : list) {

                            // Subscription prices are stored only when the device supports
                            // subscriptions.
                            if (details.getType().equals(BillingClient.SkuType.SUBS)) {
                                if (!areSubscriptionsSupported()) {
                                    Log.i(TAG, "配置:当前设备不支持订阅");
                                    continue;
                                }
                            }
                            localPriceMap.put(details.getSku(), details.getPrice());

                        }
                        Log.i(TAG, "配置订阅成功");
                    } else {
                        Log.i(TAG, "配置订阅失败了：" + billingResult1.getDebugMessage());
                    }
                    tempcount++;

                    if (tempcount == 2) {
                        isLocaling = false;
                    }

                    if (onLocalFinishListener != null) {
                        onLocalFinishListener.onSubsFinish();
                    }
                });

            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Returns the stored Play price for the SKU with a US$ prefix shortened to $, so "US$4.99"
     * becomes "$4.99". When the map is empty or lacks the SKU, the server's price is returned
     * unchanged.
     */
    public static String getLocalPrice(String skuId, String orignPrice) {

        String price = "";
        if (!(localPriceMap == null || localPriceMap.size() <= 0) && localPriceMap.containsKey(skuId)) {
            Log.i(TAG, "获取到配置的价格:" + localPriceMap.get(skuId));
            price = localPriceMap.get(skuId);
            price = price.replace("US$", "$");
            return price;
        }

        Log.i(TAG, "获取到服务器返回价格:" + orignPrice);
        return orignPrice;
    }

    /**
     * Keeps the span from the first digit through the last digit. For example, "US$1,234.99" gives
     * a start of 3 and an end of 11, so the result is "1,234.99". If the stored price fails, the
     * failure is uploaded and the server price is cut the same way.
     */
    public static String getOnlyPrice(String skuId, String orignPrice) {
        if (!(localPriceMap == null || localPriceMap.size() <= 0) && localPriceMap.containsKey(skuId)) {
            Log.i(TAG, "获取到配置的价格:" + localPriceMap.get(skuId));
            try {
                return localPriceMap.get(skuId).substring(findFirstNumIndex(localPriceMap.get(skuId)), findLastNumIndes(localPriceMap.get(skuId)));
            } catch (Exception e) {
                Log.i(TAG, "getOnlyPrice异常");
                e.printStackTrace();
                UploadErrorLogUtil.uploadErrorLog(BillingUtil.class.getSimpleName() + "-getOnlyPrice(谷歌商品ID=" + skuId
                        + "价格=" + localPriceMap.get(skuId) + ")");
            }
        }

        Log.i(TAG, "获取到服务器返回价格:" + orignPrice);
        return orignPrice.substring(findFirstNumIndex(orignPrice),
                findLastNumIndes(orignPrice));
    }

    /**
     * Returns the currency part of a price by removing its numeric span and shortening US$ to $.
     * For example, stored "US$4.99" loses "4.99" and becomes "US$", then "$". A failure on the
     * stored price is uploaded, and the server price is used instead.
     */
    public static String getCurrency(String skuId, String orignPrice) {

        String currency = "";
        if (!(localPriceMap == null || localPriceMap.size() <= 0) && localPriceMap.containsKey(skuId)) {
            Log.i(TAG, "获取到配置的价格:" + localPriceMap.get(skuId));
            String localPrice = localPriceMap.get(skuId);
            try {
                currency = localPrice.substring(findFirstNumIndex(localPrice),
                        findLastNumIndes(localPrice));
                localPrice = localPrice.replace(currency, "");
                currency = localPrice.replace("US$", "$");
                return currency;
            } catch (Exception e) {
                Log.i(TAG, "getCurrency异常");
                e.printStackTrace();
                UploadErrorLogUtil.uploadErrorLog(BillingUtil.class.getSimpleName() + "-getCurrency(谷歌商品ID=" + skuId
                        + "价格=" + localPriceMap.get(skuId) + ")");
            }
        }

        currency = "$";
        Log.i(TAG, "获取到服务器返回价格:" + orignPrice);
        // Uses the text before the first digit of the server price; "9.99" has an empty prefix, so
        // the default "$" is kept.
        if (!TextUtils.isEmpty(orignPrice.substring(0, findFirstNumIndex(orignPrice))
                .replace("US$", "$"))) {
            currency = orignPrice.substring(0, findFirstNumIndex(orignPrice));
            currency = currency.replace("US$", "$");
        }
        return currency;

    }

    /**
     * 寻找字符串中的第一个数字
     *
     * @param str
     * @return 第一个数字在字符串中的位置，如果没有数字返回 -1；
     */
    public static int findFirstNumIndex(String str) {
        // Only the ASCII digits 0 to 9 count; for example, "$4.99" gives 1.
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                return i;
            }
        }
        return -1;
    }

    /**
     * 寻找字符串中的最后一个数字
     *
     * @param str
     * @return 最后一位数字后一个字符在字符串中的位置，如果没有数字返回 -1；
     */
    public static int findLastNumIndes(String str) {
        // Scans the whole string and keeps the last digit seen; adding one turns it into an
        // exclusive substring end. For example, "4.99 USD" has its last digit at 3 and returns 4.
        char[] chars = str.toCharArray();
        int index = -1;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                index = i;
            }
        }
        if (index != -1)
            index += 1;
        return index;
    }

    /**
     * Optional listener for the setLocalPrice lookups; destroy does not clear it.
     */
    private OnLocalFinishListener onLocalFinishListener;

    /**
     * Each method is called after its lookup finishes, whether or not the lookup succeeded.
     */
    public interface OnLocalFinishListener {
        public void onInputFinish();

        public void onSubsFinish();
    }

    public void setOnLocalFinishListener(OnLocalFinishListener onLocalFinishListener) {
        this.onLocalFinishListener = onLocalFinishListener;
    }

}
