/*
 * Fetches two server configs side by side and keeps them for the rest of the app. The general
 * config is stored on the main thread, as JSON plus a set of single keys. The turntable config is
 * processed on the io thread: each award icon is loaded as a bitmap, then all results are swapped
 * in under the instance lock. The getters read that state under the same lock, and
 * isTurntableInited reports when the first load has finished.
 */
package com.fenlatro.hochat.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.model.TurntableConfigBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Fetches the server config (kept as Constant.conf_json plus single keys) and the turntable
 * config (kept in memory with the wheel labels and icons).
 */
public class ConfigUtils {
    private static final String TAG = "ConfigUtils";
    /**
     * Width and height in pixels, used both for loaded icons and for the blank fallback bitmap.
     */
    private static final int ICON_SIZE = 120;
    /**
     * Default diamond icons by slot index. Slots past the sixth reuse the last one.
     */
    private static final int[] DIAMOND_ICONS = {R.mipmap.turntable_diamond_1, R.mipmap.turntable_diamond_2,
            R.mipmap.turntable_diamond_3, R.mipmap.turntable_diamond_4, R.mipmap.turntable_diamond_5,
            R.mipmap.turntable_diamond_6};
    private static ConfigUtils instance;

    private TurntableConfigBean.ResultBean mTurntable;
    /**
     * These start out empty rather than null, and loadTurntable only replaces them with non-null
     * values, so the getters never return null.
     */
    private String[] mDiamondsArray = new String[0];
    private String[] mGiftsArray = new String[0];
    private Vector<Bitmap> mDiamondsBitmaps = new Vector<>();
    private Vector<Bitmap> mGiftBitmaps = new Vector<>();
    /**
     * Volatile so the main thread sees the value the io thread sets. It is set after the locked
     * swap, so a true value means the fields have already been replaced.
     */
    private volatile boolean mTurntableInited;

    public static synchronized ConfigUtils getInstance() {
        if (instance == null) {
            instance = new ConfigUtils();
        }
        return instance;
    }

    /**
     * Both requests carry the same encrypted param. It is built from an empty query, so it holds
     * only the session fields.
     */
    public void rquestDefConfig(WeakReference<? extends Activity> activity) {
        String param;
        // If encryption throws, neither request is sent.
        try {
            param = DESUtrl.encryptDES("");
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed", e);
            return;
        }
        HttpUtil.getInstance().getConf(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ConfBean>() {
                    @Override
                    public void onNext(ConfBean bean) {
                        super.onNext(bean);
                        // Only a response with code "1" and a result is stored. Anything else
                        // leaves the previously saved values in place.
                        if (bean != null && "1".equals(bean.getCode()) && bean.getResult() != null) {
                            saveConf(bean);
                        }
                    }
                });
        HttpUtil.getInstance().getTurntableConfig(param)
                .subscribeOn(Schedulers.io())
                .map(bean -> {
                    if (bean != null && "1".equals(bean.getCode()) && bean.getResult() != null) {
                        loadTurntable(bean.getResult());
                    }
                    return bean;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<TurntableConfigBean>());
    }

    private void saveConf(ConfBean bean) {
        // Stores the whole response as JSON under conf_json, then selected fields under their own
        // keys.
        SPUtils.put(Constant.conf_json, new Gson().toJson(bean));
        ConfBean.ResultBean r = bean.getResult();
        String[][] keys = {{Constant.Agora_Appid, r.getAgoraappid()}, {Constant.Share_Title, r.getSharetitle()},
                {Constant.Share_Content, r.getSharecontent()}, {Constant.Share_Img, r.getShareimg()},
                {Constant.Share_Url, r.getShareurl()}, {Constant.ShowVip, r.getShowvip()},
                {Constant.video_price, r.getVideoprice()}, {Constant.voice_price, r.getVoiceprice()},
                {Constant.vip_endtime, r.getVipendtime()}, {Constant.facematchwaittime, r.getFacematchwaittime()},
                {Constant.quitpayboxmode, r.getQuitpayboxmode()}, {Constant.PaySdkId, r.getPaysdkid()}};
        // Null fields are skipped, so a key keeps its previous value when the server leaves that
        // field out.
        for (String[] k : keys) {
            if (k[1] != null) {
                SPUtils.put(k[0], k[1]);
            }
        }
    }

    /**
     * Builds the labels and icons in locals first, then replaces all five fields in one locked
     * step. A getter therefore never sees a half-built config. This runs on the io thread, and
     * each icon load blocks.
     */
    private void loadTurntable(TurntableConfigBean.ResultBean result) {
        List<TurntableConfigBean.ResultBean.AwardBean> diamonds = nonNull(result.getDiamondlist());
        List<TurntableConfigBean.ResultBean.AwardBean> gifts = nonNull(result.getGiftlist());
        Context context = MyApplication.getContext();
        String[] diamondTexts = new String[diamonds.size()];
        Vector<Bitmap> diamondIcons = new Vector<>();
        for (int i = 0; i < diamonds.size(); i++) {
            diamondTexts[i] = diamonds.get(i).getName();
            // Example: with eight diamonds, indexes 6 and 7 both take DIAMOND_ICONS[5].
            int def = DIAMOND_ICONS[Math.min(i, DIAMOND_ICONS.length - 1)];
            diamondIcons.add(loadIcon(context, diamonds.get(i).getImgurl(), def));
        }
        String[] giftTexts = new String[gifts.size()];
        Vector<Bitmap> giftIcons = new Vector<>();
        for (int i = 0; i < gifts.size(); i++) {
            giftTexts[i] = gifts.get(i).getName();
            giftIcons.add(loadIcon(context, gifts.get(i).getImgurl(), R.mipmap.turntable_result_def));
        }
        synchronized (this) {
            mTurntable = result;
            mDiamondsArray = diamondTexts;
            mGiftsArray = giftTexts;
            mDiamondsBitmaps = diamondIcons;
            mGiftBitmaps = giftIcons;
        }
        // Set only after the swap, and never reset to false.
        mTurntableInited = true;
    }

    /**
     * Returns the list itself when it is not null, otherwise a fresh empty list.
     */
    private static <T> List<T> nonNull(List<T> list) {
        return list == null ? new ArrayList<>() : list;
    }

    // Runs off the main thread: Glide's blocking get() is not allowed there.
    private static Bitmap loadIcon(Context context, String url, int defRes) {
        // An empty or null url goes straight to the default resource, and a failed load falls back
        // to it as well.
        if (!TextUtils.isEmpty(url)) {
            try {
                return Glide.with(context).asBitmap().load(url).submit(ICON_SIZE, ICON_SIZE).get();
            } catch (Exception e) {
                Log.e(TAG, "icon not loaded: " + url, e);
            }
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), defRes);
        // If the resource cannot be decoded, a blank ICON_SIZE square is used instead, which keeps
        // each icon list the same length as its label list.
        return bitmap != null ? bitmap : Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
    }

    public boolean isTurntableInited() {
        return mTurntableInited;
    }

    /**
     * Returns "0" until a turntable config has loaded.
     */
    public synchronized String getDiamondbetcost() {
        return mTurntable == null ? "0" : mTurntable.getDiamondbetcost();
    }

    public synchronized String getGiftbetcost() {
        return mTurntable == null ? "0" : mTurntable.getGiftbetcost();
    }

    /**
     * Gives a new empty list before loading, and the config's own list afterwards.
     */
    public synchronized List<TurntableConfigBean.ResultBean.AwardBean> getDiamondlist() {
        return mTurntable == null ? new ArrayList<>() : nonNull(mTurntable.getDiamondlist());
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public synchronized String[] getDiamondsArray() {
        return mDiamondsArray;
    }

    public synchronized String[] getGiftsArray() {
        return mGiftsArray;
    }

    public synchronized Vector<Bitmap> getDiamondsBitmaps() {
        return mDiamondsBitmaps;
    }

    public synchronized Vector<Bitmap> getGiftBitmaps() {
        return mGiftBitmaps;
    }

    /** Index of the slot whose id is stopid on wheel type (0 diamonds, 1 gifts); 0 if none. */
    public synchronized int getResultPosation(int type, String stopid) {
        if (mTurntable == null) return 0;
        // Any type other than 0 selects the gift list.
        List<TurntableConfigBean.ResultBean.AwardBean> list =
                nonNull(type == 0 ? mTurntable.getDiamondlist() : mTurntable.getGiftlist());
        for (int i = 0; i < list.size(); i++) {
            // TextUtils.equals treats two nulls as equal. Example: a stopid equal to the third
            // entry's id returns 2. Slot 0 and a miss both return 0.
            if (TextUtils.equals(list.get(i).getId(), stopid)) return i;
        }
        return 0;
    }
}
