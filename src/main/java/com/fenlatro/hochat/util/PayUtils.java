/*
 * Drives a purchase from server order to store confirmation: request_order asks the backend to
 * create an order, then either opens the returned payment URL in a WebViewDialog or looks up the
 * product in the billing library and launches its purchase flow. Finished purchases arrive in
 * onPurchasesUpdated, or from selPurchase once the connection comes up, and pass through
 * handlePurchase to postGooglePay. postGooglePay reports each purchase to the backend and, once
 * the backend accepts it, consumes or acknowledges it. Every step appends a marker to the shared
 * sb buffer, which is sent with error reports and logged by destroy. mOrderId and mSkuType are set
 * per order and read by later callbacks, so a new order overwrites them for any callback still
 * pending.
 */
package com.fenlatro.hochat.util;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.appsflyer.AppsFlyerLib;
import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.dialog.WebViewDialog;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.model.PayBean;
import com.fenlatro.hochat.model.PaySuccessEvent;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.pay.base.BasePayBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered as the billing client's purchases listener in the constructor, so every purchase
 * result for this client lands in onPurchasesUpdated.
 */
public class PayUtils implements PurchasesUpdatedListener {
    private String TAG = PayUtils.class.getName();
    private FragmentActivity mActivity;
    private BillingClient billingClient;
    private SkuDetails skuDetail;
    /**
     * Running step log appended from network and billing callbacks and never cleared, so it grows
     * for the object's whole life and all of it goes into each error report.
     */
    private StringBuffer sb;
    /**
     * Read once at construction from stored preferences, defaulting to empty, and sent as the
     * account id of every billing flow.
     */
    private String userid;
    /**
     * Written only by the connection listener; googlePay checks it and reconnects instead of
     * launching when it is false.
     */
    private boolean isConnect;
    private List<String> skuList;
    /**
     * Backend order number from the last successful order request; attached as the profile id of
     * the billing flow and put into error reports, and null until an order succeeds.
     */
    private String mOrderId;
    /**
     * Product type (INAPP or SUBS) of the current order, or of the purchases found by selPurchase;
     * postGooglePay uses it to choose between consuming and acknowledging.
     */
    private String mSkuType;
    /**
     * Counts backend notification attempts; reset to zero by each new order request and capped in
     * postGooglePay.
     */
    private int postServiceCount = 0;

    /**
     * The activity is taken out of the weak reference at once and held strongly, so the caller
     * must pass a live activity and call destroy to release it. Starting the connection here means
     * existing purchases are checked as soon as setup succeeds.
     */
    public PayUtils(WeakReference<FragmentActivity> weak) {
        mActivity = weak.get();
        sb = new StringBuffer();
        skuList = new ArrayList<>();
        userid = (String) SPUtils.get(Constant.u_id, "");
        billingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
        setPayConnection();
    }

    /**
     * Optional; notified only after the backend has accepted a purchase notification.
     */
    private GooglePayCallBack payCallBack;

    public void setGooglePayCallBack(GooglePayCallBack call) {
        this.payCallBack = call;
    }

    /**
     * 查询已有的购买记录并逐个处理
     */
    private void selPurchase() {
        Log.e(TAG, "selPurchase");
        // In-app purchases are queried first; subscriptions are queried only when the in-app list
        // is null, so an empty but non-null in-app list ends the check without looking at
        // subscriptions.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchasesList = purchasesResult.getPurchasesList();
        if (purchasesList != null) {
            // Set before handling so that handlePurchase and postGooglePay tag and confirm these
            // purchases with this type.
            mSkuType = BillingClient.SkuType.INAPP;
            for (Purchase p : purchasesList) {
                handlePurchase(p);
            }
        } else {
            purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            purchasesList = purchasesResult.getPurchasesList();
            if (purchasesList != null) {
                mSkuType = BillingClient.SkuType.SUBS;
                for (Purchase p : purchasesList) {
                    handlePurchase(p);
                }
            }
        }
    }

    private void setPayConnection() {
        // The outcome only updates isConnect and the log; a disconnect does not reconnect by
        // itself, googlePay does that on its next call.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "链接成功");
                    sb.append("链接成功-");
                    isConnect = true;
                    // Each successful connection re-runs the purchase check, so purchases left
                    // unconfirmed earlier are reported to the backend again.
                    selPurchase();
                } else {
                    sb.append("链接失败 billingResult.getResponseCode()=" + billingResult.getResponseCode() + "-");
                    Log.e(TAG, "链接失败 billingResult.getResponseCode()=" + billingResult.getResponseCode());
                    isConnect = false;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                sb.append("链接断开-");
                Log.e(TAG, "链接断开");
                isConnect = false;
            }
        });
    }

    /**
     * Creates a backend order, then branches on sdkid: "0" opens the returned payment URL and any
     * other value starts the store flow for goodsid. Taps rejected by the fast-click check stop
     * before any request is made.
     */
    public void request_order(String sdkid, String payid, String goodsid, String gooleid, String price, String skuType) {
        if (ConditionUtil.isFastClick()) {
            ToastUtil.show("Please do not repeat the order!");
            return;
        }
        // A new order gets a fresh attempt budget for the backend notification.
        postServiceCount = 0;
        String queryStr = null;
        try {
            queryStr = DESUtrl.encryptDES("sdkid=" + sdkid + "&payid=" + payid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().pay(queryStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BasePayBean<PayBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BasePayBean<PayBean> result) {
                        // Code "1" means the backend created the order; any other code shows the
                        // backend message to the user and ends the flow.
                        if (result.getCode().equals("1")) {
                            sb.append("服务端下单成功-");
                            Log.e(TAG, "服务端下单成功");
                            if (sdkid.equals("0")) {
                                //paypal
                                WebViewDialog webViewDialog = new WebViewDialog();
                                Bundle args = new Bundle();
                                args.putString("url", result.getResult().getPayurl());
                                args.putString("sysbrowser", result.getResult().getSysbrowser());
                                args.putString("Title", "PayPal");
                                webViewDialog.setArguments(args);
                                webViewDialog.show(mActivity.getSupportFragmentManager(), "WebViewDialog");
                            } else {
                                //google
                                mOrderId = result.getResult().getOrderno();
                                // The order number stored just above must be set before this call,
                                // because googlePay attaches it to the billing flow it launches.
                                getSkuList(goodsid, skuType);
                            }
                            //用户购买按钮的事件
                            if (skuType.equals(BillingClient.SkuType.INAPP)) {
                                // The analytics event is chosen by skuType: INAPP is reported as
                                // Event_PayVip and anything else as Event_PayDiamond, with gooleid
                                // under the diamond key. It is sent on both the web and the store
                                // branch.
                                Map<String, Object> map = new HashMap<>();
                                map.put("sdkid", sdkid);
                                map.put("payid", payid);
                                map.put("money", price);
                                map.put("diamond", gooleid);
                                MobclickAgent.onEventObject(MyApplication.mContext, "Event_PayVip", map);
                            } else {
                                Map<String, Object> map = new HashMap<>();
                                map.put("sdkid", sdkid);
                                map.put("payid", payid);
                                map.put("money", price);
                                map.put("diamond", gooleid);
                                MobclickAgent.onEventObject(MyApplication.getContext(), "Event_PayDiamond", map);
                            }
                        } else {
                            sb.append("服务端下单失败" + result.getMsg() + "-");
                            Log.e(TAG, "服务端下单失败 -- " + result.getMsg());
                            ToastUtil.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure is only logged; the user sees no message and no error
                        // report is sent.
                        sb.append("服务端下单失败网络请求异常-");
                        Log.e(TAG, "服务端下单失败--网络请求异常");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same flow as the six-argument overload, except that the order query also carries fromuid and
     * fromtype when both are non-empty.
     */
    public void request_order(String sdkid, String payid, String goodsid, String gooleid, String price, String skuType, String fromuid, String fromtype) {
        if (ConditionUtil.isFastClick()) {
            ToastUtil.show("Please do not repeat the order!");
            return;
        }
        postServiceCount = 0;
        String queryStr = null;
        try {
            // If either extra value is empty, the query matches the other overload's; for example
            // sdkid 1, payid 7 and an empty fromuid give the plain text sdkid=1&payid=7 before
            // encryption.
            if (TextUtils.isEmpty(fromuid) || TextUtils.isEmpty(fromtype))
                queryStr = DESUtrl.encryptDES("sdkid=" + sdkid + "&payid=" + payid);
            else
                queryStr = DESUtrl.encryptDES("sdkid=" + sdkid + "&payid=" + payid + "&fromuid=" + fromuid + "&fromtype=" + fromtype);

        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().pay(queryStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BasePayBean<PayBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BasePayBean<PayBean> result) {
                        // Success and failure handling below repeat the other overload's callback
                        // step for step.
                        if (result.getCode().equals("1")) {
                            sb.append("服务端下单成功-");
                            Log.e(TAG, "服务端下单成功");
                            if (sdkid.equals("0")) {
                                //paypal
                                WebViewDialog webViewDialog = new WebViewDialog();
                                Bundle args = new Bundle();
                                args.putString("url", result.getResult().getPayurl());
                                args.putString("sysbrowser", result.getResult().getSysbrowser());
                                args.putString("Title", "PayPal");
                                webViewDialog.setArguments(args);
                                webViewDialog.show(mActivity.getSupportFragmentManager(), "WebViewDialog");
                            } else {
                                //google
                                mOrderId = result.getResult().getOrderno();
                                // Store branch: the same lookup-then-launch path as in the other
                                // overload, using the order number stored just above.
                                getSkuList(goodsid, skuType);
                            }
                            //用户购买按钮的事件
                            if (skuType.equals(BillingClient.SkuType.INAPP)) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("sdkid", sdkid);
                                map.put("payid", payid);
                                map.put("money", price);
                                map.put("diamond", gooleid);
                                MobclickAgent.onEventObject(MyApplication.mContext, "Event_PayVip", map);
                            } else {
                                Map<String, Object> map = new HashMap<>();
                                map.put("sdkid", sdkid);
                                map.put("payid", payid);
                                map.put("money", price);
                                map.put("diamond", gooleid);
                                MobclickAgent.onEventObject(MyApplication.getContext(), "Event_PayDiamond", map);
                            }
                        } else {
                            sb.append("服务端下单失败" + result.getMsg() + "-");
                            Log.e(TAG, "服务端下单失败 -- " + result.getMsg());
                            ToastUtil.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        sb.append("服务端下单失败网络请求异常-");
                        Log.e(TAG, "服务端下单失败--网络请求异常");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Only PURCHASED purchases go on to the backend; pending or unspecified ones are just logged
     * here.
     */
    void handlePurchase(Purchase purchases) {
        Log.e(TAG, "handlePurchase");
        if (purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String DeveloperPayload = purchases.getDeveloperPayload();
            String orderId = purchases.getOrderId();
            String OriginalJson = purchases.getOriginalJson();
            String packageName = purchases.getPackageName();
            // State and time become strings by concatenation because postGooglePay takes every
            // purchase field as a string.
            String PurchaseState = "" + purchases.getPurchaseState();
            String PurchaseTime = "" + purchases.getPurchaseTime();
            String PurchaseToken = purchases.getPurchaseToken();
            String Signature = purchases.getSignature();
            String Sku = purchases.getSku();
            Map<String, Object> signUpAf = new HashMap<>();
            signUpAf.put("af_order_id", orderId);
            signUpAf.put("af_content_type", mSkuType);
            signUpAf.put("af_content_id", purchases.getSku());
            // The purchase analytics event fires before the backend is notified, so it is recorded
            // even if every notification attempt fails.
            AppsFlyerLib.getInstance().trackEvent(MyApplication.mContext, "af_purchase", signUpAf);
            postGooglePay(DeveloperPayload, orderId, OriginalJson, packageName, PurchaseState, PurchaseTime, PurchaseToken, Signature, Sku, purchases);
        } else {
            Log.e(TAG, "purchase.getPurchaseState()=" + purchases.getPurchaseState());
        }
    }

    /**
     * 获取商品详情
     *
     * @param goodsid 商品id
     */
    private void getSkuList(String goodsid, String skuType) {
        Log.e(TAG, "查询商品ID在谷歌的商品详情");
        sb.append("查询商品ID在谷歌的商品详情-");
        // Recorded here so that the purchase result, which arrives later through
        // onPurchasesUpdated, is confirmed by the matching method.
        mSkuType = skuType;
        // skuList is null only after destroy, so a lookup after destroy is skipped.
        if (skuList == null) return;
        // The list field is reused for every lookup, so it is cleared to query exactly one id.
        skuList.clear();
        skuList.add(goodsid);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(skuType);
        // Results arrive asynchronously; the list is scanned for an exact id match and only the
        // first match launches the flow, while no match or an error result is only logged.
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    // Process the result.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (SkuDetails sd : skuDetailsList) {
                            String sku = sd.getSku();
                            Log.e(TAG, "sku=" + sku);
                            if (goodsid.equals(sku)) {
                                sb.append("找到在谷歌的对应商品-");
                                Log.e(TAG, "找到在谷歌的对应商品");
                                googlePay(sd);
                                return;
                            }
                        }
                        sb.append("没找到在谷歌的对应商品-");
                        Log.e(TAG, "没找到在谷歌的对应商品");
                    } else {
                        sb.append("查找错误" + billingResult.getResponseCode() + ":" + billingResult.getDebugMessage() + "-");
                        Log.e(TAG, "查找错误" + billingResult.getResponseCode() + ":" + billingResult.getDebugMessage());
                    }
                });
    }

    /**
     * 调起支付
     */
    private void googlePay(SkuDetails skuDetails) {
        // When not connected, a new connection is started and the user is asked to retry; the
        // purchase is neither launched nor queued.
        if (isConnect) {
            sb.append("调起支付连接正常-");
            Log.e(TAG, "调起支付 连接正常");
            // The stored user id and backend order number travel with the purchase; postGooglePay
            // reads the profile id back from the purchase and sends it with the purchase fields.
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(userid)
                    .setObfuscatedProfileId(mOrderId)
                    .build();
            BillingResult responseCode = billingClient.launchBillingFlow(mActivity, params);
            int code = responseCode.getResponseCode();
            String debugMessage = responseCode.getDebugMessage();
            // 0 is BillingResponseCode.OK; any other code is shown to the user together with its
            // debug message.
            if (code != 0) {
                sb.append("调起支付连接正常调起错误-");
                Log.e(TAG, " 调起支付  连接正常 调起错误" + code + ":" + debugMessage);
                ToastUtil.show(code + ":" + debugMessage);
            } else {
                sb.append("调起支付连接正常成功-");
                Log.e(TAG, "调起支付 连接正常  成功");
                //用户调起谷歌支付
                Map<String, Object> signUpAf = new HashMap<>();
                signUpAf.put("af_price", skuDetails.getPrice());
                signUpAf.put("af_content_type", skuDetails.getType());
                signUpAf.put("af_content_id", skuDetails.getSku());
                signUpAf.put("af_content", skuDetails.getDescription());
                signUpAf.put("af_currency", skuDetails.getPriceCurrencyCode());

                // Checkout analytics are sent only once the flow has launched.
                AppsFlyerLib.getInstance().trackEvent(MyApplication.mContext, "af_initiated_checkout", signUpAf);
            }
        } else {
            sb.append("调起支付连接断开尝试重新连接-");
            Log.e(TAG, "调起支付 连接断开尝试重新连接");
            setPayConnection();
            ToastUtil.show("Reconnecting please try again later");
        }
    }

    /**
     * 实现购买之后的反馈的方法
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // OK with a list sends each purchase through handlePurchase; OK with a null list falls
        // through to the last branch and is reported as an error with code 0.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            sb.append("支付成功-");
            Log.e(TAG, "支付成功");
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            sb.append("用户取消支付-");
            Log.e(TAG, "用户取消支付");
            ToastUtil.show("User cancel");
            // Cancellation sends one analytics event per purchase, when any are given, and is then
            // reported to the backend error endpoint.
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    Map<String, Object> signUpAf = new HashMap<>();
                    signUpAf.put("af_order_id", purchase.getOrderId());
                    signUpAf.put("af_content_id", purchase.getSku());
                    AppsFlyerLib.getInstance().trackEvent(MyApplication.mContext, "googlepay_canceled", signUpAf);
                }
            }
            String errorCode = String.valueOf(billingResult.getResponseCode());
            String errorMsg = billingResult.getDebugMessage();
            errorPayReport(errorCode, errorMsg);
        } else {
            String errorCode = String.valueOf(billingResult.getResponseCode());
            String errorMsg = billingResult.getDebugMessage();
            sb.append("支付错误 " + errorCode + ":" + errorMsg + "-");
            Log.e(TAG, "支付错误 " + errorCode + ":" + errorMsg);
            // The error report is sent before the per-purchase analytics events; it carries the
            // current order number, not the ids of these purchases.
            errorPayReport(errorCode, errorMsg);
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    Map<String, Object> signUpAf = new HashMap<>();
                    signUpAf.put("af_order_id", purchase.getOrderId());
                    signUpAf.put("af_content_id", purchase.getSku());
                    signUpAf.put("error_code", errorCode);
                    signUpAf.put("error_message", errorMsg);
                    AppsFlyerLib.getInstance().trackEvent(MyApplication.mContext, "googlepay_error", signUpAf);
                }
            }
        }
    }

    /**
     * 出错上报
     */
    private void errorPayReport(String errorcode, String errormsg) {
        // The whole step log goes into paylog and gporderid is always empty; if no order has
        // succeeded, string concatenation writes mOrderId as "null".
        String queryStr = null;
        try {
            queryStr = DESUtrl.encryptDES("orderid=" + mOrderId + "&gporderid=&errorcode=" + errorcode + "&errormsg=" + errormsg + "&paylog=" + sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fire-and-forget: the response and any failure are ignored.
        HttpUtil.getInstance().errorPayReport(queryStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CommBean commBean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 支付成功后通知服务端，失败时重试，最多重试若干次
     */
    private void postGooglePay(final String developerPayload, final String orderId, String originalJson,
                               String packageName, String purchaseState,
                               String purchaseTime, String purchaseToken,
                               String signature, String sku, Purchase purchases) {
        // The check runs before the increment, so counts 0 through 5 pass: the sixth call raises
        // the count to 6 and a seventh returns at once. The counter is shared by every purchase
        // handled since the last request_order, including several found by selPurchase.
        if (postServiceCount > 5) return;
        postServiceCount++;
        Map<String, Object> signUpAf = new HashMap<>();
        signUpAf.put("af_order_id", orderId);
        signUpAf.put("af_content_type", mSkuType);
        signUpAf.put("af_content_id", purchases.getSku());
        AppsFlyerLib.getInstance().trackEvent(MyApplication.mContext, "notif_server", signUpAf);
        // The profile id set in googlePay comes back on the purchase and is sent along with the
        // purchase fields.
        String obfuscatedProfileId = purchases.getAccountIdentifiers().getObfuscatedProfileId();
        sb.append("支付完成通知服务端-");
        Log.e(TAG, "支付完成  通知服务端");
        // All purchase fields plus the profile id go to the backend in one request; its reply
        // decides between confirming and retrying.
        HttpUtil.getInstance().postGooglePay(developerPayload, orderId, originalJson, packageName,
                purchaseState, purchaseTime, purchaseToken, signature, sku, obfuscatedProfileId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BasePayBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BasePayBean result) {
                        if (result.getCode().equals("1")) {
                            sb.append("支付完成通知服务端成功-");
                            Log.e(TAG, "支付完成  通知服务端成功");
                            Map<String, Object> signUpAf = new HashMap<>();
                            signUpAf.put("af_order_id", orderId);
                            signUpAf.put("af_content_type", mSkuType);
                            signUpAf.put("af_content_id", purchases.getSku());
                            AppsFlyerLib.getInstance().trackEvent(MyApplication.mContext, "notif_server_success", signUpAf);
                            // 确认商品支付完成
                            if (mSkuType.equals(BillingClient.SkuType.INAPP)) {
                                sb.append("INAPP订单确认完成-");
                                Log.e(TAG, "INAPP订单确认完成");
                                // A purchase already acknowledged is not consumed here.
                                if (purchases.isAcknowledged() == false) {
                                    ConsumeParams consumeParams =
                                            ConsumeParams.newBuilder().setPurchaseToken(purchases.getPurchaseToken()).build();
                                    billingClient.consumeAsync(consumeParams, InAppResponseListener);
                                }
                            } else if (mSkuType.equals(BillingClient.SkuType.SUBS)) {
                                Log.e(TAG, "SUBS订单确认完成");
                                sb.append("SUBS订单确认完成-");
                                if (!purchases.isAcknowledged()) {
                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchases.getPurchaseToken())
                                                    .build();
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, SubResponseListener);
                                }
                            }
                            if (payCallBack != null) {
                                payCallBack.paySuccess();
                            }
                        } else {
                            // A rejected notification is retried at once with the same fields
                            // until the attempt cap at the top of this method stops it.
                            postGooglePay(developerPayload, orderId, originalJson, packageName, purchaseState, purchaseTime, purchaseToken, signature, sku, purchases);
                            sb.append("支付完成通知服务端错误" + result.getMsg() + "-");
                            Log.e(TAG, "支付完成  通知服务端错误:" + result.getMsg());
                            ToastUtil.show(result.getMsg());
                        }
                        // These two lines run after both the accepted and the rejected branch, so
                        // every backend response marks the user as paid and posts PaySuccessEvent.
                        SPUtils.put(Constant.is_pay, "1");
                        EventBus.getDefault().post(new PaySuccessEvent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures are retried immediately with no delay, bounded by the
                        // same attempt cap.
                        postGooglePay(developerPayload, orderId, originalJson, packageName, purchaseState, purchaseTime, purchaseToken, signature, sku, purchases);
                        sb.append("支付完成通知服务端网络错误-");
                        Log.e(TAG, "支付完成  通知服务端网络错误");
                        ToastUtil.show("Network error, retrying. Please review the purchase later.");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * Records confirmation_order with the current product type whatever the result code, so a
     * failed acknowledge is recorded the same way as a successful one.
     */
    private AcknowledgePurchaseResponseListener SubResponseListener = billingResult -> {
        sb.append("SUBS支付确认-");
        Log.e(TAG, "SUBS  支付确认");
        Map<String, Object> signUpAf = new HashMap<>();
        signUpAf.put("af_content_type", mSkuType);
        AppsFlyerLib.getInstance().trackEvent(MyApplication.mContext, "confirmation_order", signUpAf);
    };
    /**
     * The consume counterpart of the listener above; it likewise ignores the result code and the
     * returned token.
     */
    private ConsumeResponseListener InAppResponseListener = (billingResult, purchaseToken) -> {
        sb.append("INAPP支付确认-");
        Log.e(TAG, "INAPP  支付确认");
        Map<String, Object> signUpAf = new HashMap<>();
        signUpAf.put("af_content_type", mSkuType);
        AppsFlyerLib.getInstance().trackEvent(MyApplication.mContext, "confirmation_order", signUpAf);
    };

    /**
     * Implemented by the screen that wants to react once the backend has accepted a purchase.
     */
    public interface GooglePayCallBack {
        void paySuccess();
    }

    /**
     * Logs the full step log, ends the billing connection and nulls the client, the list and the
     * activity, so the object cannot be reused afterwards.
     */
    public void destroy() {
        Log.e(TAG, sb.toString());
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        if (skuList != null) {
            skuList.clear();
            skuList = null;
        }
        mActivity = null;
    }
}
