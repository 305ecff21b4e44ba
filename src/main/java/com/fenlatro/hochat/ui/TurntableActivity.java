/*
 * Runs a prize-wheel screen with a diamond wheel and a gift wheel, where the user picks a 1, 10 or
 * 100 times bet and spins. A tap on the wheel's go button checks the locally held diamond balance
 * against the bet cost and deducts it. It then starts a placeholder spin of the pan and, once that
 * animation starts, asks the presenter to draw a result. The presenter answers through the
 * TurntableView callbacks: onStart_Success adopts the server's balance and stops the wheel on the
 * drawn slot, while showPayDiamondDialog and showNetError abort the spin. The isStart flag,
 * mDiamondNum and bet_type are shared by these callbacks and the click handlers, and
 * refushBetTypeUi redraws the bet buttons whenever the balance or the selection changes.
 */
package com.fenlatro.hochat.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cretin.www.wheelsruflibrary.listener.RotateListener;
import com.cretin.www.wheelsruflibrary.view.WheelSurfPanView;
import com.cretin.www.wheelsruflibrary.view.WheelSurfView;
import com.google.android.material.tabs.TabLayout;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.dialog.PayDiamondDialog;
import com.fenlatro.hochat.dialog.TurntableResultDialog;
import com.fenlatro.hochat.dialog.TurntabledesDialog;
import com.fenlatro.hochat.model.StartTurntableBean;
import com.fenlatro.hochat.presenter.TurntablePresenter;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.ConfigUtils;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.view.TurntableView;
import com.fenlatro.hochat.widget.AnimEndListener;

import java.util.List;
import java.util.Vector;

/**
 * Acts both as the presenter's view and as the click listener for the bet buttons, the close
 * button, the balance row and the help icon.
 */
public class TurntableActivity extends BaseActivity implements TurntableView, View.OnClickListener {

    private LinearLayout mydiamonds_layout;
    private TextView mydiamonds_tv;
    private ImageView turntable_close;
    private LinearLayout times_1;
    private LinearLayout times_10;
    private LinearLayout times_100;
    private TextView times_1_tv;
    private TextView times_10_tv;
    private TextView times_100_tv;

    private LinearLayout times_1_price_layout;
    private LinearLayout times_10_price_layout;
    private LinearLayout times_100_price_layout;
    private TextView times_1_price_tv;
    private TextView times_10_price_tv;
    private TextView times_100_price_tv;

    private WheelSurfView mWheelSurfView;
    private TabLayout turntable_tab;
    private TextView go_times_tv;
    private TextView go_times_num;
    private ImageView turntable_des;

    private TurntablePresenter mPersenter;

    /**
     * Segment background colors passed to the wheel builder: six entries that alternate between
     * two values.
     */
    private Integer[] colors;
    /**
     * Slot index handed to startRotate; set in onStart_Success and reset to -1 when the spin ends.
     */
    private int mTurntableResult = -1;
    /**
     * Rotating pan of the wheel, fetched in setTurntable and used as the target of the placeholder
     * spin.
     */
    private WheelSurfPanView mPanView;
    private int mTurntableType = 0;//0:钻石;1:礼物

    private int bet_type = 1;//下注类型,默认1次

    //当前拥有的钻石数
    private int mDiamondNum = 0;

    /**
     * Per-spin prices read from config in initData; a 10 or 100 times bet costs ten or a hundred
     * times this. Both wheels are paid from mDiamondNum.
     */
    private int mDiamondBetCost;
    private int mGiftBetCost;

    /**
     * Blocks a second spin request while one is in flight. It is set in rotateBefore and cleared
     * by rotateEnd, by onStart_Success with no awards, and by showPayDiamondDialog, showNetError
     * and onStyleInit.
     */
    private boolean isStart = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_turntable;
    }

    @Override
    protected boolean isImmerse() {
        return false;
    }

    /**
     * Created on the activity's thread, so posts run on the main looper; it is nulled in
     * onDestroy.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void main(Bundle savedInstanceState) {
        // The stored flag is 1 while this screen exists and is reset to 0 in onDestroy.
        SPUtils.put(Constant.isPlayTurntable, 1);
        mPersenter = new TurntablePresenter();
        mPersenter.attach(this);
        // initData runs first because initView prints the bet prices it reads, and setTurntable
        // uses the colors it sets.
        initData();
        initView();
    }

    private void initData() {
        // Integer.parseInt throws NumberFormatException if the configured cost is not a plain
        // integer, which would abort main before the view is set up.
        mDiamondBetCost = Integer.parseInt(ConfigUtils.getInstance().getDiamondbetcost());
        mGiftBetCost = Integer.parseInt(ConfigUtils.getInstance().getGiftbetcost());

        colors = new Integer[]{
                Color.parseColor("#FFEBB1"), Color.parseColor("#FFFFFF"),
                Color.parseColor("#FFEBB1"), Color.parseColor("#FFFFFF"),
                Color.parseColor("#FFEBB1"), Color.parseColor("#FFFFFF")};
    }

    private void initView() {
        mydiamonds_layout = findViewById(R.id.mydiamonds_layout);
        mydiamonds_tv = findViewById(R.id.mydiamonds_tv);
        turntable_close = findViewById(R.id.turntable_close);
        times_1 = findViewById(R.id.times_1);
        times_10 = findViewById(R.id.times_10);
        times_100 = findViewById(R.id.times_100);
        times_1_tv = findViewById(R.id.times_1_tv);
        times_10_tv = findViewById(R.id.times_10_tv);
        times_100_tv = findViewById(R.id.times_100_tv);
        times_1_price_layout = findViewById(R.id.times_1_price_layout);
        times_10_price_layout = findViewById(R.id.times_10_price_layout);
        times_100_price_layout = findViewById(R.id.times_100_price_layout);
        times_1_price_tv = findViewById(R.id.times_1_price_tv);
        times_10_price_tv = findViewById(R.id.times_10_price_tv);
        times_100_price_tv = findViewById(R.id.times_100_price_tv);

        // The labels start with diamond prices because mTurntableType starts at 0; the tab
        // listener rewrites them on each switch.
        times_1_price_tv.setText(String.valueOf(mDiamondBetCost));
        times_10_price_tv.setText(String.valueOf(mDiamondBetCost * 10));
        times_100_price_tv.setText(String.valueOf(mDiamondBetCost * 100));

        mWheelSurfView = findViewById(R.id.wheelSurfView);
        turntable_tab = findViewById(R.id.turntable_tab);
        go_times_num = findViewById(R.id.go_times_num);
        go_times_tv = findViewById(R.id.go_times_tv);
        turntable_des = findViewById(R.id.turntable_des);

        times_1.setOnClickListener(this);
        times_10.setOnClickListener(this);
        times_100.setOnClickListener(this);
        turntable_close.setOnClickListener(this);
        mydiamonds_layout.setOnClickListener(this);
        turntable_des.setOnClickListener(this);

        // The library calls rotateBefore when its go button is pressed, and rotateEnd when the
        // wheel stops on the target given to startRotate.
        mWheelSurfView.setRotateListener(new RotateListener() {
            @Override
            public void rotating(ValueAnimator animator) {

            }

            @Override
            public void rotateBefore(ImageView luckyWheelBtn) {
                // Ignores taps while a spin is pending or running, and after onDestroy has
                // detached and nulled the presenter.
                if (mPersenter == null || isStart) return;
                isStart = true;
                UmHelper.reportClickStartTurnrable();

                // Example: on the diamond wheel with cost 20 and bet_type 10 the cost is 200. A
                // balance of 250 drops to 50 and the spin starts; a balance of 150 opens the pay
                // dialog instead, which resets isStart.
                int cost = 0;
                if (mTurntableType == 0) {//钻石
                    cost = mDiamondBetCost * bet_type;
                } else {
                    cost = mGiftBetCost * bet_type;
                }
                if (mDiamondNum >= cost) {
                    // The deduction is only a local preview; onStart_Success overwrites
                    // mDiamondNum with the server's figure.
                    mDiamondNum = mDiamondNum - cost;
                    mydiamonds_tv.setText(String.valueOf(mDiamondNum));
                    roatePan();
                } else {
                    showPayDiamondDialog();
                }
                // Runs on both branches, so the buttons reflect the lowered balance or keep
                // showing what is unaffordable.
                refushBetTypeUi();
            }

            @Override
            public void rotateEnd(int positon, String des) {
                // Clearing isStart here re-enables the go button only after the final rotation has
                // finished.
                isStart = false;
                mTurntableResult = -1;
                // Shows the balance set by onStart_Success, that is, the server's figure after the
                // draw.
                mydiamonds_tv.setText(String.valueOf(mDiamondNum));
                showResultDialog();
            }
        });
        setTab();
        setTurntable();
    }

    /**
     * Last draw result from onStart_Success, read by showResultDialog when the wheel stops.
     */
    private StartTurntableBean.ResultBean mResultBean;

    private void showResultDialog() {

        // Shows no dialog when no draw has arrived or the draw holds no awards.
        if (mResultBean == null || mResultBean.getAwardlist().size() <= 0) return;

        TurntableResultDialog dialog = new TurntableResultDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", mTurntableType);
        bundle.putParcelable("result", mResultBean);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "TurntableResultDialog");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPersenter != null) {
            // Asks for the balance again each time the screen returns to the foreground, for
            // example after the pay dialog closes.
            mPersenter.requestDiamonds();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.turntable_close:
                finish();
                break;
            case R.id.turntable_des:
                TurntabledesDialog dialog = new TurntabledesDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("type", mTurntableType);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "TurntabledesDialog");
                break;
            // Opens the top-up dialog directly, with the same arguments that showPayDiamondDialog
            // uses.
            case R.id.mydiamonds_layout://我的钻石
                PayDiamondDialog mDiamondDialog = new PayDiamondDialog();
                Bundle mBundle = new Bundle();
                mBundle.putString("touserid", "");
                mBundle.putString("show_type", "转盘");
                mBundle.putString("diamondsource", "6");
                mDiamondDialog.setArguments(mBundle);
                mDiamondDialog.show(getSupportFragmentManager(), "PayDiamondDialog");
                break;
            // Each bet button checks affordability first. If the balance is short, it opens the
            // pay dialog and returns, leaving bet_type and the labels unchanged.
            case R.id.times_1://1次
                int cost1;
                if (mTurntableType == 0) {//钻石
                    cost1 = mDiamondBetCost;
                } else {
                    cost1 = mGiftBetCost;
                }
                if (mDiamondNum < cost1) {
                    showPayDiamondDialog();
                    return;
                }
                UmHelper.reportSelTurnrableTimes(1);
                bet_type = 1;
                go_times_num.setText(String.valueOf(1));
                // The label is singular for 1 and plural for 10 and 100.
                go_times_tv.setText("Time");
                refushBetTypeUi();
                break;
            case R.id.times_10://10次
                int cost2;
                if (mTurntableType == 0) {//钻石
                    cost2 = mDiamondBetCost * 10;
                } else {
                    cost2 = mGiftBetCost * 10;
                }
                if (mDiamondNum < cost2) {
                    showPayDiamondDialog();
                    return;
                }
                UmHelper.reportSelTurnrableTimes(10);
                bet_type = 10;
                go_times_num.setText(String.valueOf(10));
                go_times_tv.setText("Times");
                refushBetTypeUi();
                break;
            case R.id.times_100://100次
                int cost3;
                if (mTurntableType == 0) {//钻石
                    cost3 = mDiamondBetCost * 100;
                } else {
                    cost3 = mGiftBetCost * 100;
                }
                if (mDiamondNum < cost3) {
                    showPayDiamondDialog();
                    return;
                }
                UmHelper.reportSelTurnrableTimes(100);
                bet_type = 100;
                go_times_num.setText(String.valueOf(100));
                go_times_tv.setText("Times");
                refushBetTypeUi();
                break;
            default:
                break;
        }
    }

    /**
     * 设置转盘
     */
    private void setTurntable() {
        // Rebuilds the wheel for the current mTurntableType; called once from initView and again
        // on every tab switch.
        String[] texts;
        Vector<Bitmap> icons;
        if (mTurntableType == 0) {//钻石
            texts = ConfigUtils.getInstance().getDiamondsArray();
            icons = ConfigUtils.getInstance().getDiamondsBitmaps();
        } else {
            texts = ConfigUtils.getInstance().getGiftsArray();
            icons = ConfigUtils.getInstance().getGiftBitmaps();
        }
        // Icons are rotated by the library helper before they are handed to the builder.
        List<Bitmap> rotatedIcons = WheelSurfView.rotateBitmaps(icons);
        WheelSurfView.Builder builder = new WheelSurfView.Builder()
                .setmGoImgRes(R.mipmap.turntable_go)
                .setmHuanImgRes(R.mipmap.turntable_huan)
                .setmTextColor(getResources().getColor(R.color.turntable_item_tv))
                .setmColors(colors)
                .setmDeses(texts)
                .setmIcons(rotatedIcons)
                .setmType(1)
                .setmMinTimes(5)
                .setmVarTime(80)
                .setmTextSize(30f)
                .setmTypeNum(ConfigUtils.getInstance().getDiamondlist().size()) //转盘中存在几种类型的奖品
                .build();
        mWheelSurfView.setConfig(builder);
        // The pan view is fetched only the first time; later rebuilds keep the cached reference.
        if (mPanView == null)
            mPanView = mWheelSurfView.getPanView();
    }

    private ObjectAnimator mPanRotationAnim;

    /**
     * Starts the placeholder spin; the draw request goes out only once that animation has started.
     */
    private void roatePan() {
        Log.e("startTurntable", "roatePan()");
        // This is a placeholder spin that runs while the server draws the result: 72000 degrees is
        // 200 full turns over 24000 ms, about 8.3 turns per second. It is only cancelled in
        // onStart_Success, showPayDiamondDialog, showNetError or onDestroy.
        mPanRotationAnim = ObjectAnimator.ofFloat(mPanView, "rotation", 0, 72000F);
        if (mPanRotationAnim != null) {
            mPanRotationAnim.setDuration(24000);
            mPanRotationAnim.addListener(new AnimEndListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    Log.e("startTurntable", "mPersenter.startTurntable");
                    // Posted to the main Handler, so the request runs after start() returns, and
                    // onDestroy removes it if it has not yet run. It passes the wheel type and the
                    // bet multiplier as strings.
                    mHandler.post(() -> mPersenter.startTurntable(String.valueOf(mTurntableType), String.valueOf(bet_type)));
                }
            });
            mPanRotationAnim.start();
        }
    }

    @Override
    public void showLoadingDialog(String content) {

    }

    @Override
    public void dissmissLoadingDialog() {

    }

    @Override
    public void onStart_Success(StartTurntableBean.ResultBean entity) {
        Log.e("startTurntable", "onStart_Success");
        mResultBean = entity;
        // parseInt throws NumberFormatException if the returned balance is not an integer.
        mDiamondNum = Integer.parseInt(mResultBean.getDiamond());
        // With no awards no final spin runs, so rotateEnd will not fire; the guard, the
        // placeholder spin and the balance label are reset here instead.
        if (mResultBean.getAwardlist().size() <= 0 || mWheelSurfView == null) {
            isStart = false;
            if (mPanRotationAnim != null) mPanRotationAnim.cancel();
            mydiamonds_tv.setText(String.valueOf(mDiamondNum));
            return;
        }
        mTurntableResult = ConfigUtils.getInstance().getResultPosation(mTurntableType, mResultBean.getStopid());
        // Stops the placeholder spin before the library runs its own rotation to the target.
        mPanRotationAnim.cancel();
        // Example: a position of 0 becomes slot 1, and a position of 2 becomes 7 - 2 = 5.
        if (mTurntableResult == 0) {
            mTurntableResult = 1;
        } else
            mTurntableResult = (7 - mTurntableResult);
        mWheelSurfView.startRotate(mTurntableResult);
    }

    @Override
    public void onStyleInit() {
        isStart = false;
    }

    @Override
    public void upadteDiamondsNum(int diamondNum) {
        // Stores the balance that every affordability check in this class compares against, then
        // redraws the bet buttons.
        mDiamondNum = diamondNum;
        mydiamonds_tv.setText(String.valueOf(diamondNum));
        refushBetTypeUi();
    }

    /**
     * 刷新下注类型UI
     */
    private void refushBetTypeUi() {
        //复位到可用状态默认
        if (bet_type == 1) {
            // Highlights the selected multiplier and gives the other two the plain style; the loop
            // below then overrides any multiplier the balance cannot cover.
            times_1_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_sel_shape));
            times_10_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_shape));
            times_100_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_shape));
            times_1_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_buttom_sel_shape));
            times_10_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_buttom_shape));
            times_100_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_buttom_shape));
        }
        if (bet_type == 10) {
            times_1_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_shape));
            times_10_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_sel_shape));
            times_100_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_shape));
            times_1_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_buttom_shape));
            times_10_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_buttom_sel_shape));
            times_100_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_buttom_shape));
        }
        if (bet_type == 100) {
            times_1_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_shape));
            times_10_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_shape));
            times_100_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_sel_shape));
            times_1_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_buttom_shape));
            times_10_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_buttom_shape));
            times_100_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_buttom_sel_shape));
        }
        // The loop visits i = 1, 10 and 100. Example: with a balance of 250 and a cost of 20, the
        // costs 20 and 200 are affordable but 2000 is not, so the 100 times button gets the short
        // styling even when it is selected.
        for (int i = 1; i <= 100; i = i * 10) {
            int cost = 0;
            if (mTurntableType == 0) {//钻石
                cost = i * mDiamondBetCost;
            } else {
                cost = i * mGiftBetCost;
            }
            if (mDiamondNum >= cost) {//钻石数满足下注
                if (i == 1) {
                    if (bet_type == 1) {//选中
                        times_1_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_sel_shape));
                        times_1_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_buttom_sel_shape));
                    } else {
                        times_1_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_shape));
                        times_1_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_buttom_shape));
                    }
                }
                if (i == 10) {
                    if (bet_type == 10) {//选中
                        times_10_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_sel_shape));
                        times_10_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_buttom_sel_shape));
                    } else {
                        times_10_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_shape));
                        times_10_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_buttom_shape));
                    }
                }
                if (i == 100) {
                    if (bet_type == 100) {//选中
                        times_100_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_sel_shape));
                        times_100_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_buttom_sel_shape));
                    } else {
                        times_100_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_shape));
                        times_100_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_buttom_shape));
                    }
                }
            } else {//钻石数不满足下注
                if (i == 1) {
                    times_1_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_diamond_short));
                    times_1_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_bottom_dshort));
                }
                if (i == 10) {
                    times_10_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_diamond_short));
                    times_10_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_bottom_dshort));
                }
                if (i == 100) {
                    times_100_tv.setBackground(getResources().getDrawable(R.drawable.turntable_top_diamond_short));
                    times_100_price_layout.setBackground(getResources().getDrawable(R.drawable.turntable_bottom_dshort));
                }
            }
        }
        // The go button switches to the _nor image when the selected bet costs more than the
        // balance; in the example above that happens with bet_type 100.
        if (mTurntableType == 0) {//钻石
            if (mDiamondNum < bet_type * mDiamondBetCost) {
                mWheelSurfView.setmGoImgRes(R.mipmap.turntable_go_nor);
            } else {
                mWheelSurfView.setmGoImgRes(R.mipmap.turntable_go);
            }
        } else {
            if (mDiamondNum < bet_type * mGiftBetCost) {
                mWheelSurfView.setmGoImgRes(R.mipmap.turntable_go_nor);
            } else {
                mWheelSurfView.setmGoImgRes(R.mipmap.turntable_go);
            }
        }

    }

    @Override
    public void showPayDiamondDialog() {
        // Resets the guard and stops the placeholder spin, so an unaffordable or refused spin
        // leaves the wheel idle and tappable.
        isStart = false;
        if (mPanRotationAnim != null && mPanRotationAnim.isRunning()) {
            mPanRotationAnim.cancel();
        }
        PayDiamondDialog mDiamondDialog = new PayDiamondDialog();
        Bundle mBundle = new Bundle();
        mBundle.putString("touserid", "");
        mBundle.putString("show_type", "转盘");
        mBundle.putString("diamondsource", "6");
        mDiamondDialog.setArguments(mBundle);
        mDiamondDialog.show(getSupportFragmentManager(), "PayDiamondDialog");
    }

    @Override
    public void showNetError() {
        // On a failed request the spin is abandoned and the balance is fetched again, because
        // rotateBefore has already lowered it locally.
        isStart = false;
        if (mPanRotationAnim != null) mPanRotationAnim.cancel();
        if (mPersenter != null) mPersenter.requestDiamonds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag that main set.
        SPUtils.put(Constant.isPlayTurntable, 0);
        if (mHandler != null) {
            // Removes a pending startTurntable post so that it cannot run after the presenter is
            // detached.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mPanRotationAnim != null) {
            mPanRotationAnim.cancel();
            mPanRotationAnim = null;
        }
        if (mPersenter != null) {
            // Once detached, mPersenter is null, which makes rotateBefore and onResume skip their
            // presenter calls.
            mPersenter.detach();
            mPersenter = null;
        }
    }

    private void setTab() {

        // Builds two tabs: position 0 is the diamond wheel and position 1 is the gift wheel.
        TabLayout.Tab tab1 = turntable_tab.newTab();
        TabLayout.Tab tab2 = turntable_tab.newTab();

        tab1.setCustomView(R.layout.turntable_tab_item);
        tab2.setCustomView(R.layout.turntable_tab_item);
        tab1.view.setBackground(null);
        tab2.view.setBackground(null);
        // The listener is added after the tabs, so the automatic selection of the first added tab
        // does not reach it; the starting look is set by hand here. The selected tab uses the _nor
        // image and the unselected tab the _sel image, matching the listener below.
        if (mTurntableType == 0) {
            ((ImageView) tab1.getCustomView().findViewById(R.id.tab_img)).setImageResource(R.mipmap.turntable_diamond_nor);
            ((ImageView) tab2.getCustomView().findViewById(R.id.tab_img)).setImageResource(R.mipmap.turntable_gift_sel);
            tab1.getCustomView().findViewById(R.id.tab_root_layout).setBackground(getResources().getDrawable(R.drawable.turntable_tab_left_sel));
            tab2.getCustomView().findViewById(R.id.tab_root_layout).setBackground(getResources().getDrawable(R.drawable.turntable_tab_right_nor));
        } else {
            ((ImageView) tab1.getCustomView().findViewById(R.id.tab_img)).setImageResource(R.mipmap.turntable_diamond_sel);
            ((ImageView) tab2.getCustomView().findViewById(R.id.tab_img)).setImageResource(R.mipmap.turntable_gift_nor);
            tab1.getCustomView().findViewById(R.id.tab_root_layout).setBackground(getResources().getDrawable(R.drawable.turntable_tab_left_nor));
            tab2.getCustomView().findViewById(R.id.tab_root_layout).setBackground(getResources().getDrawable(R.drawable.turntable_tab_right_sel));
        }
        turntable_tab.addTab(tab1);
        turntable_tab.addTab(tab2);
        turntable_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switches the wheel type, rewrites the price labels and rebuilds the wheel;
                // bet_type keeps its current value.
                if (tab.getPosition() == 0) {
                    mTurntableType = 0;
                    ((ImageView) tab.getCustomView().findViewById(R.id.tab_img)).setImageResource(R.mipmap.turntable_diamond_nor);
                    tab.getCustomView().findViewById(R.id.tab_root_layout).setBackground(getResources().getDrawable(R.drawable.turntable_tab_left_sel));
                    times_1_price_tv.setText(String.valueOf(mDiamondBetCost));
                    times_10_price_tv.setText(String.valueOf(mDiamondBetCost * 10));
                    times_100_price_tv.setText(String.valueOf(mDiamondBetCost * 100));
                } else {
                    mTurntableType = 1;
                    ((ImageView) tab.getCustomView().findViewById(R.id.tab_img)).setImageResource(R.mipmap.turntable_gift_nor);
                    tab.getCustomView().findViewById(R.id.tab_root_layout).setBackground(getResources().getDrawable(R.drawable.turntable_tab_right_sel));
                    times_1_price_tv.setText(String.valueOf(mGiftBetCost));
                    times_10_price_tv.setText(String.valueOf(mGiftBetCost * 10));
                    times_100_price_tv.setText(String.valueOf(mGiftBetCost * 100));
                }
                if (mTurntableType == 0) {
                    UmHelper.reportChangeTurnrable("钻石");
                } else {
                    UmHelper.reportChangeTurnrable("礼物");
                }
                setTurntable();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the unselected look on the tab that is losing selection.
                if (tab.getPosition() == 0) {
                    ((ImageView) tab.getCustomView().findViewById(R.id.tab_img)).setImageResource(R.mipmap.turntable_diamond_sel);
                    tab.getCustomView().findViewById(R.id.tab_root_layout).setBackground(getResources().getDrawable(R.drawable.turntable_tab_left_nor));
                } else {
                    ((ImageView) tab.getCustomView().findViewById(R.id.tab_img)).setImageResource(R.mipmap.turntable_gift_sel);
                    tab.getCustomView().findViewById(R.id.tab_root_layout).setBackground(getResources().getDrawable(R.drawable.turntable_tab_right_nor));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
