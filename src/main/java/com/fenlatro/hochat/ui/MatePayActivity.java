/*
 * Shows the matched partner's profile from the intent extras (avatar, nick, age, flag, video
 * duration and per-minute price) and opens a top-up dialog as soon as the views are built. The
 * user then picks one of three paths. "Call" sends startMatchingVideo, and the response code
 * decides what happens next: show recommendations, reopen the top-up dialog, close, or toast the
 * message. "Rematch" sets the mate flag and requests a new match. "Message" opens a C2C chat. Only
 * the call request's subscription is kept, so that onDestroy can cancel it.
 */
package com.fenlatro.hochat.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversationType;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.dialog.PayCallDiamondDialog;
import com.fenlatro.hochat.dialog.RecommendDialog;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.TextRender;
import com.fenlatro.hochat.util.TimeUtil;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.img.ImgLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 匹配到用户支付界面
 */
public class MatePayActivity extends BaseActivity implements RecommendDialog.onCloseListener {
    /**
     * Tag passed to Log.e in the call and recommendation callbacks.
     */
    private final String TAG = MatePayActivity.class.getName();

    private Button  call_video;//视频通话
    private Button matching;//重新匹配
    private TextView nick_tv, tips,age_tv;

    private LinearLayout message_layout;

    private ImageView avatar_img,bg_img, counnty_img;
    private TextView time_tv, price_tv;

    private String roomid;//频道ID
    /**
     * Parsed with Integer.parseInt from a string extra, so a missing or non-numeric "freetime"
     * throws while the screen is being created; for example "30" becomes 30.
     */
    private int freetime;
    private String fromuid; //主呼叫者uid
    private String touid; // 被呼叫者uid
    private String fromnick; //主呼叫者昵称
    private String tonick; //被呼叫者昵称
    private String fromavatar; //主呼叫者头像
    private String toavatar; //被呼叫者头像
    private String videoprice;
    private String videoincome;

    private String toage,tonationalflag;
    /**
     * Video duration read with a default of 0 and shown through TimeUtil.SecondChangeMinute.
     */
    private int videotime;
    /**
     * Holds only the startMatchingVideo subscription; the rematch and recommendation requests are
     * not tracked.
     */
    private Disposable videoDisposable;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_mate_pay;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        // Clears the mate flag on entry; only the rematch button sets it back to true.
        ConditionUtil.setMateState(false);
        initData();
        initView();

    }

    /**
     * Bundle.getString returns null for absent keys, and initView calls toage.equals, so the
     * caller must always supply "toage".
     */
    private void initData() {
        Bundle extras = getIntent().getExtras();
        roomid = extras.getString("agorachannelid");
        freetime = Integer.parseInt(extras.getString("freetime"));
        fromuid = extras.getString("fromuid");
        fromnick = extras.getString("fromnick");
        fromavatar = extras.getString("fromavatar");
        touid = extras.getString("touid");
        tonick = extras.getString("tonick");
        toavatar = extras.getString("toavatar");
        videoprice = extras.getString("videoprice");
        videoincome =extras.getString("videoincome");
        toage=extras.getString("toage");
        tonationalflag=extras.getString("tonationalflag");
        videotime=extras.getInt("videotime", 0);
    }

    private void initView() {
        bg_img = findViewById(R.id.bg_img);
        avatar_img = findViewById(R.id.avatar);
        nick_tv = findViewById(R.id.nick);
        tips = findViewById(R.id.tips);
        age_tv=findViewById(R.id.age);
        counnty_img = findViewById(R.id.counnty_img);
        time_tv = findViewById(R.id.time_tv);
        price_tv = findViewById(R.id.price);

        call_video = findViewById(R.id.call_video);
        matching = findViewById(R.id.matching);
        message_layout=findViewById(R.id.message_layout);

        // Both the blurred background and the circular avatar come from toavatar, the partner's
        // image, not the caller's.
        ImgLoader.displayBlur(toavatar,bg_img);
        ImgLoader.displayCircle(toavatar,avatar_img);
        // Concatenating with "" turns the helper's result into the CharSequence that setText
        // needs.
        time_tv.setText(""+ TimeUtil.SecondChangeMinute(videotime));
        nick_tv.setText(tonick);
        tips.setText(tonick+" "+ResUtils.getString(R.string.mate_end_invite_tips));

        // An empty age string hides the age view instead of showing a blank label.
        if (toage.equals("")) {
            age_tv.setVisibility(View.GONE);
        } else {
            age_tv.setText(toage);
        }
        ImgLoader.displayRound(tonationalflag, counnty_img,18);

        // Builds the price label from an empty prefix, the coin icon and the price with "/min", so
        // videoprice "20" shows as "20/min".
        price_tv.setText(TextRender.create_diamonstr("", R.mipmap.icon_coins, videoprice + "/min"));
        //视频呼叫
        call_video.setOnClickListener(view -> {
            startMatchingVideo();
        });
        //重新匹配
        matching.setOnClickListener(view -> {
            // The flag is set before the request is sent, so it stays true even if the rematch
            // request then fails.
            ConditionUtil.setMateState(true);
            startMatching();
        });
        // 消息聊天
        message_layout.setOnClickListener(view -> {
            // Finishing after opening the chat keeps Back from returning to this match screen.
            ChatActivity.navToChat(this, touid, TIMConversationType.C2C);
            finish();
        });

        // Uses diamond source "3", the same source that a "-1" call response uses to reopen this
        // dialog.
        showPayCallDiamondDialog("3");
    }

    /**
     * 展示充值弹窗
     */
    private void showPayCallDiamondDialog(String diamondSource) {
        // Each call creates a new dialog carrying the partner uid, call_type 0 and the given
        // source, shown under the tag "PayCallDiamondDialog".
        PayCallDiamondDialog dialog = new PayCallDiamondDialog();
        Bundle bundle = new Bundle();
        bundle.putString("touid", touid);
        bundle.putInt("call_type", 0);
        bundle.putString("diamondsource", diamondSource);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "PayCallDiamondDialog");
    }

    /**
     * 匹配 重新开始
     */
    public void startMatching() {
        // If encryption throws, des keeps its empty value and the request is still sent.
        String des = "";
        //  DES加密
        try {
            des = DESUtrl.encryptDES("matchtype=0&autostate=0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().startMatching(des)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CommBean bean) {
                        // Any response closes the screen without checking its code;
                        // overridePendingTransition(0, 0) suppresses the exit animation.
                        finish();
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error only shows a toast, and the screen stays open so the
                        // user can try again.
                        ToastUtil.show("Matching exception");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 指定用户视频呼叫
     */
    public void startMatchingVideo() {
        String des = "";
        //  DES加密
        try {
            // The request payload is the single parameter "touid=<partner uid>".
            des = DESUtrl.encryptDES("touid=" + touid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().startMatchingVideo(des)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so that onDestroy can cancel a call request that is still
                        // pending.
                        videoDisposable = d;

                    }

                    @Override
                    public void onNext(CommBean bean) {
                        Log.e(TAG, "指定ID开始匹配  code=" + bean.getCode());
                        // Codes are compared as strings: "-6" asks for recommendations and passes
                        // on the server message, "-1" reopens top-up, "1" closes the screen, and
                        // anything else shows the server message.
                        if (bean.getCode().equals("-6") ) {//获取推荐用户列表
                            getRecommend(bean.getMsg());

                        } else if (bean.getCode().equals("-1")) {
                            showPayCallDiamondDialog("3");

                        } else if (bean.getCode().equals("1")) {
                            finish();
                            overridePendingTransition(0, 0);

                        } else {
                            ToastUtil.show(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show("Matching exception");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 获取推荐列表
     */
    private void getRecommend(String msg) {
        // msg is the server message from the failed call, shown only when the recommendation
        // request returns code "0".
        String des = "";
        //  DES加密
        try {
            des = DESUtrl.encryptDES("fromtype=1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getRecommend(des)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(recommendBean -> {
                    if (recommendBean != null) {
                        String code = recommendBean.getCode();
                        Log.e(TAG, "获取推荐  code=" + recommendBean.getCode());
                        // Code "0" means there is nothing to recommend, so only a non-empty msg is
                        // shown; any code other than "0" or "1" is ignored silently.
                        if (code.equals("0")) {
                            if (!msg.equals("")) {
                                ToastUtil.show(msg);
                            }

                        } else if (code.equals("1") && recommendBean.getResult().getRecommendlist().size() > 0) {
                            // The dialog opens only for code "1" with a non-empty list, and it
                            // receives the whole bean as a Parcelable plus its message as the
                            // title.
                            Log.e(TAG, "获取推荐  size=" + recommendBean.getResult().getRecommendlist().size());
                            RecommendDialog dialog = new RecommendDialog();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("recommend", recommendBean);
                            bundle.putString("title_msg",recommendBean.getMsg());
                            dialog.setArguments(bundle);
                            dialog.show(getSupportFragmentManager(), "RecommendDialog");
                        }
                    }
                }, throwable -> {
                    // A failed recommendation request shows the same toast as a failed call.
                    ToastUtil.show("Matching exception");

                });

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onNext from calling finish or showing dialogs after the activity
        // has been destroyed.
        if (videoDisposable != null) {
            videoDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void close() {
        // Called by RecommendDialog through onCloseListener, which closes this screen as well.
        finish();
    }


}
