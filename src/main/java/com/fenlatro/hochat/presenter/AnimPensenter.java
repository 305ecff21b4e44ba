/*
 * Plays received gifts in two on-screen banner slots and, for gifts with an SVGA url, a
 * full-screen SVGA animation alongside a banner. Gifts that find no free slot, and SVGA gifts that
 * arrive while one is active, wait in one shared queue. The slot close messages, the SVGA finish
 * callback and each SVGA failure path call playNextSVGA to take the head of that queue. An SVGA
 * file is looked up by name in a cache folder, downloaded there if absent, then decoded and
 * started. setAnimContainer comes before any gift is played, since the slots are built in its
 * container and the finish callback is registered there.
 */
package com.fenlatro.hochat.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.mob.tools.utils.FileUtils;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.fenlatro.hochat.model.ReceiveGiftBean;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DpUtil;
import com.fenlatro.hochat.util.MD5;
import com.fenlatro.hochat.widget.GiftAnimHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.Call;

public class AnimPensenter {
    private ViewGroup mAnimContainer;
    private SVGAImageView mSVGAImageView;
    /**
     * Index 0 and 1 are the two banner slots; each is created on first use and reused afterwards,
     * and its index is also the Handler message that closes it.
     */
    private GiftAnimHolder[] mGiftAnimHolders;//2个位置
    /**
     * Holds both banner gifts that found no free slot and SVGA gifts waiting for the active SVGA
     * to end, in arrival order.
     */
    private ConcurrentLinkedQueue<ReceiveGiftBean> mNormalGiftQueue;//缓存礼物队列
    /**
     * Maps "uid_giftid" to the banner gift queued under that key, so a repeat of the same gift
     * from the same sender raises the queued count instead of queueing again; the value is the
     * very object placed in the queue.
     */
    private HashMap<String, ReceiveGiftBean> mGiftBeanMap;
    /**
     * Set while an SVGA is being fetched or shown, and playSVGA queues new SVGA gifts while it is
     * true; it is cleared when the queue is found empty or a download fails.
     */
    private boolean isPalySVGA = false;
    private ReceiveGiftBean mSVGABean;//SVGA gift now playing, null when none
    private int mSVGASlot = 0;//banner slot of the SVGA gift now playing
    private String TAG = AnimPensenter.class.getName();
    private final SVGAParser parser;
    private File mSVGA_file;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the presenter; the close timers and the SVGA finish message are all handled there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Both cases also advance the shared queue while no SVGA is playing, so a closing
            // banner can start the next queued SVGA as well as the next gift.
            switch (msg.what) { // 0、1 对应两个礼物位置的关闭
                case 0:
                    if (mGiftAnimHolders[0] != null) {
                        mGiftAnimHolders[0].dismiss();
                    }
                    // While an SVGA is active, its own finish path advances the queue, so a banner
                    // timeout then only closes the slot.
                    if (mSVGABean == null) playNextSVGA();
                    break;
                case 1:
                    if (mGiftAnimHolders[1] != null) {
                        mGiftAnimHolders[1].dismiss();
                    }
                    if (mSVGABean == null) playNextSVGA();
                    break;
            }
        }
    };

    public AnimPensenter(Context context) {
        this.parser = new SVGAParser(context);
        mGiftAnimHolders = new GiftAnimHolder[2];
        mNormalGiftQueue = new ConcurrentLinkedQueue<>();
        mGiftBeanMap = new LinkedHashMap<>();
    }

    public void setAnimContainer(ViewGroup group, SVGAImageView imageView) {
        this.mAnimContainer = group;
        mSVGAImageView = imageView;
        // Only onFinished matters here. It sends the message of the slot showing the SVGA banner,
        // the same path as that slot's timeout, so that slot closes and the queue moves on.
        imageView.setCallback(new SVGACallback() {
            /**动画结束**/
            @Override
            public void onFinished() {
                Log.e("svga_gift", "播放完成");
                mSVGABean = null;
                // mSVGASlot was set when the SVGA banner took its slot in playNormalGift, so this
                // closes that banner; mSVGABean is cleared first so the handler goes on to
                // playNextSVGA.
                mHandler.sendEmptyMessage(mSVGASlot);
            }
            /**动画暂停**/
            @Override
            public void onPause() {

            }
            /**动画重新开始**/
            @Override
            public void onRepeat() {

            }
            /**动画每帧率播放监听**/
            @Override
            public void onStep(int i, double v) {

            }
        });
    }

    public void playSVGA(ReceiveGiftBean giftBean) {
        // A gift with an SVGA url starts at once only when no SVGA is active; otherwise it waits
        // in the shared queue behind any banner gifts already there.
        if(!giftBean.getSvgaurl().isEmpty()){
            Log.e(TAG, "豪华礼物");
            if(!isPalySVGA){//判断是否有SVGA在显示
                getGiftSVGA("Gift" + "_" + giftBean.getGiftid(),giftBean);//播放SVGA
            }else{
                Log.e(TAG, "豪华礼物 正在播放添加队列");
                mNormalGiftQueue.offer(giftBean);
            }
        }else{//礼物没有SVGA
            Log.e(TAG, "普通礼物");
            playNormalGift(giftBean);
        }
    }

    public void playNextSVGA(){
        Log.e(TAG, "播放下一个" );
        // Cleared first so a banner started from the queue below is not taken for the SVGA banner.
        mSVGABean = null;
        ReceiveGiftBean poll = mNormalGiftQueue.poll();
        if(poll!=null){
            // A banner queued by playNormalGift is stored in mGiftBeanMap under its own key, while
            // a queued SVGA gift never is, so getting the same object back from remove marks a
            // banner; the remove also drops the entry so later repeats queue anew.
            boolean queuedBanner = mGiftBeanMap.remove(poll.getUid() + "_" + poll.getGiftid()) == poll;
            // Only non-banner entries with a non-empty url take the SVGA path; banners and
            // url-less gifts go to playNormalGift, which may queue them again if both slots are
            // still busy.
            if(!queuedBanner && poll.getSvgaurl()!=null && !poll.getSvgaurl().equals("")){
                getGiftSVGA("Gift" + "_" + poll.getGiftid(),poll);//播放SVGA
            }else{
                playNormalGift(poll);
            }
        }else{
            Log.e(TAG, "isPalySVGA=false  1");
            // Nothing is left to play, so the next SVGA gift may start at once.
            isPalySVGA = false;
        }
    }

    private void playSVGAAnim(File file, ReceiveGiftBean giftBean){
        // Runs while mSVGABean is this gift, so the banner gets no 4 s timer and its slot index is
        // kept in mSVGASlot for the finish callback.
        playNormalGift(giftBean);//同时显示普通礼物动画

        try {
            InputStream is = new FileInputStream(file);
            // The parse key is derived from the file name, so each gift id gives one key; for
            // example gift 12 uses the name "Gift_12".
            String key = MD5.md5Decode32(file.getName());
            parser.decodeFromInputStream(is, key, new SVGAParser.ParseCompletion() {
                @Override
                public void onError() {
                    Log.e(TAG, "播放错误");
                    // The file that failed to decode is deleted so the next play of this gift
                    // finds no cached copy and downloads it again.
                    if(file!=null)FileUtils.deleteFile(file);
                    playNextSVGA();
                }
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    Log.e(TAG, "SVGA动画解析成功");
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    if(mSVGAImageView!=null){
                        mSVGAImageView.setImageDrawable(drawable);
                        mSVGAImageView.startAnimation();
                    }else{
                        // With no image view there is no finish callback to come, so the queue is
                        // advanced here instead.
                        playNextSVGA();
                    }
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
            playNextSVGA();
        }
    }

    public void getGiftSVGA(String fileName, ReceiveGiftBean giftBean_m){
        // Both are set before the cache check, so SVGA gifts arriving during a download are
        // queued.
        isPalySVGA=true;
        mSVGABean = giftBean_m;
        Log.e(TAG, "isPalySVGA=true" );
        String giftSVGA_url = giftBean_m.getSvgaurl();

        String download_dir = Constant.svga_file_dir;
        // Its result is not checked; if the folder is absent, the search below finds nothing and
        // the download path runs.
        isFolderExists(download_dir);
        // For gift id 12 the name is "Gift_12", matched against the plain files of the cache
        // folder.
        boolean exist_isOK = searchSVGAFile(download_dir, fileName);
        if(exist_isOK){//存在进准备播放
            Log.e(TAG, "文件存在");
            // The folder string is joined directly to the name, so the path is right only if
            // Constant.svga_file_dir ends with a separator.
            mSVGA_file = new File(download_dir+fileName);
            playSVGAAnim(mSVGA_file,giftBean_m);
        }else{//不存在先下载
            Log.e(TAG, "准备下载");
            download_SVGA(giftBean_m,giftSVGA_url,Constant.svga_file_dir,fileName);
        }
    }

    public void download_SVGA(ReceiveGiftBean giftBean_m,String url, String destFileDir, String destFileName){
        // FileCallBack saves the body as destFileName in destFileDir, the same name the cache
        // search looks for on the next play.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(destFileDir,destFileName) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("svga_gift", "下载失败");
                // The flag is cleared before advancing; getGiftSVGA sets it again if the next
                // queued gift is an SVGA.
                isPalySVGA=false;
                Log.e(TAG, "isPalySVGA=false  2");
                playNextSVGA();
            }
            @Override
            public void onResponse(File response, int id) {
                Log.e("svga_gift", "下载成功");
                if(response!=null){
                    playSVGAAnim(response,giftBean_m);//播放SVGA动画
                }else{
                    playNextSVGA();
                }
            }
        });
    }

    /**
     * isSVGA decides only whether the slot gets a 4 s close timer. The banner of the SVGA now
     * playing gets none and closes through the SVGA finish message.
     */
    public void playNormalGift(ReceiveGiftBean giftBean) {
        boolean isSVGA = false;
        if(giftBean == mSVGABean){
            isSVGA = true;
        }
        // Returns a slot already showing this sender, else a free one, else null; the slot's close
        // timer is set inside that call.
        GiftAnimHolder giftAnimHolder = getIdleGiftAnimHolder(giftBean.getUid(), isSVGA);
        if (giftAnimHolder == null) {
            Log.e(TAG, "giftAnimHolder=null");
            // Both slots are busy with other senders, so the gift is queued once per uid_giftid
            // and later copies only add to its count; three identical gifts from uid 7 leave one
            // queued bean whose count rose by two.
            String giftBeanKey = giftBean.getUid() + "_" + giftBean.getGiftid();
            ReceiveGiftBean giftCombo = mGiftBeanMap.get(giftBeanKey);//以UserID加giftID作为HashMap的key
            if (giftCombo == null) {//没有已有礼物那么就缓存到队列里
                mNormalGiftQueue.offer(giftBean);
                mGiftBeanMap.put(giftBeanKey, giftBean);//并且放入到对象集合
            } else {
                giftCombo.setCount(giftCombo.getCount() + 1);//更新集合中已有礼物的数量
            }
        } else {
            Log.e(TAG, "播放小礼物动画");
            // Marked busy before starting so the next gift sees this slot as taken.
            giftAnimHolder.setIdle(false);
            // Records which slot holds the SVGA banner so onFinished closes that one: slot 1 gives
            // 1, anything else 0.
            if (isSVGA) mSVGASlot = giftAnimHolder == mGiftAnimHolders[1] ? 1 : 0;
            giftAnimHolder.startAnim(giftBean);
        }
    }

    public void getNextGiftBean() {
        // Takes the queue head as a banner, without the SVGA check playNextSVGA makes, and drops
        // its map entry so repeats queue again.
        ReceiveGiftBean poll = mNormalGiftQueue.poll();
        if (poll != null) {
            mGiftBeanMap.remove(poll.getUid() + "_" + poll.getGiftid());
            playNormalGift(poll);
        }
    }

    /**
     * Picks the slot for sender UId in this order: create slot 0 if missing; slot 0 already
     * showing UId; if slot 0 is idle, slot 1 showing UId, else slot 0; create slot 1 if missing;
     * slot 1 showing UId; slot 1 if idle; else null. Any pending close timer of the chosen slot is
     * dropped and, unless isSVGA_gift, a new 4000 ms one is set, so repeats from one sender keep
     * the banner open 4 s past the latest gift.
     */
    private GiftAnimHolder getIdleGiftAnimHolder(String UId, boolean isSVGA_gift) {
        if (mGiftAnimHolders[0] == null) {
            // The two slots are built with the same arguments except the last, 130 dp here and 180
            // dp for slot 1.
            mGiftAnimHolders[0] = new GiftAnimHolder(mAnimContainer, -DpUtil.dp2px(250), DpUtil.dp2px(130));
            if(!isSVGA_gift){//非SVGA礼物4秒后关闭
                mHandler.sendEmptyMessageDelayed(0, 4 * 1000);
            }
            return mGiftAnimHolders[0];
        } else {
            if (UId.equals(mGiftAnimHolders[0].getUid())) {//该UId的动画还在，更新数字
                mHandler.removeMessages(0);
                if(!isSVGA_gift){//非SVGA礼物4秒后关闭
                    mHandler.sendEmptyMessageDelayed(0, 4 * 1000);
                }
                return mGiftAnimHolders[0];
            }

            if (mGiftAnimHolders[0].isIdle()) {//Idle==true 表示动画消失，默认刚开始为True
                // Checked before falling back to slot 0 so one sender does not show in both slots
                // at once.
                if(mGiftAnimHolders[1]!=null && UId.equals(mGiftAnimHolders[1].getUid())){
                    mHandler.removeMessages(1);
                    if(!isSVGA_gift){//非SVGA礼物4秒后关闭
                        mHandler.sendEmptyMessageDelayed(1, 4 * 1000);
                    }
                    return mGiftAnimHolders[1];
                }
                mHandler.removeMessages(0);

                if(!isSVGA_gift){//非SVGA礼物4秒后关闭
                    mHandler.sendEmptyMessageDelayed(0, 4 * 1000);
                }
                return mGiftAnimHolders[0];
            } else if (mGiftAnimHolders[1] == null) {
                mGiftAnimHolders[1] = new GiftAnimHolder(mAnimContainer, -DpUtil.dp2px(250), DpUtil.dp2px(180));
                if(!isSVGA_gift){//非SVGA礼物4秒后关闭
                    mHandler.sendEmptyMessageDelayed(1, 4 * 1000);
                }
                return mGiftAnimHolders[1];
            } else {
                if (UId.equals(mGiftAnimHolders[1].getUid())) {//该UId的动画还在，更新数字
                    mHandler.removeMessages(1);
                    if(!isSVGA_gift){//非SVGA礼物4秒后关闭
                        mHandler.sendEmptyMessageDelayed(1, 4 * 1000);
                    }
                    return mGiftAnimHolders[1];
                }
                if (mGiftAnimHolders[1].isIdle()) {//Idle==true 表示动画消失, 默认刚开始为True
                    mHandler.removeMessages(1);
                    if(!isSVGA_gift){//非SVGA礼物4秒后关闭
                        mHandler.sendEmptyMessageDelayed(1, 4 * 1000);
                    }
                    return mGiftAnimHolders[1];
                } else {
                    // Both slots are busy with other senders; playNormalGift queues the gift.
                    return null;
                }
            }
        }
    }



    /** 创建文件夹 */
    private boolean isFolderExists(String strFolder){
        File file = new File(strFolder);
        if (!file.exists())   {
            if (file.mkdirs()) {
                return true;
            }else {
                return false;
            }
        }
        return true;
    }

    /** 查询文件 */
    public boolean getFile(String fileAbsolutePath,String filefullname) {
        boolean haveFile=false;
        File file = new File(fileAbsolutePath);
        // listFiles gives null when the path is missing or not a folder, which counts as no file.
        File[] subFile = file.listFiles();
        if(subFile==null){
            Log.e("MainActivity", "文件夹不存在,fileAbsolutePath="+fileAbsolutePath);
            return haveFile;
        }
        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            // 判断是否为文件夹
            if (!subFile[iFileLength].isDirectory()) {
                // Names are trimmed, then matched exactly and case-sensitively; folders never
                // match.
                if(subFile[iFileLength].getName().trim().equals(filefullname)){
                    haveFile=true;
                    break;
                }

            }
        }
        return haveFile;
    }

    /** 查询SVGA文件 */
    private boolean searchSVGAFile(String file_dir_abso_path, String fileName){
        boolean haveFile = getFile(file_dir_abso_path, fileName);
        if(haveFile){
            return true;
        }else{
            return false;
        }
    }

}
