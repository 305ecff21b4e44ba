/*
 * Shows scrolling danmu in four lanes. addBackDriDanmu takes the lowest free lane and an idle
 * holder, creating one if none is idle; with no free lane, the item waits in a queue. Each holder
 * is given mNextDanmu, which frees the lane index it reports and replays the oldest queued item,
 * so a freed lane is refilled at once. destroy closes the pooled holders and drops all state.
 */
package com.fenlatro.hochat.presenter;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlatro.hochat.interfaces.CommonCallback;
import com.fenlatro.hochat.model.DanmuBean;
import com.fenlatro.hochat.util.DanmuHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DanmuPresenter {
    private ViewGroup mDanmuContainer;
    private List<DanmuHolder> mDanmuHolderList;
    private final AppCompatActivity activity;
    /**
     * true means the lane is free; all four start free.
     */
    private boolean[] mDanmuLines;
    private ConcurrentLinkedQueue<DanmuBean> mDanmuQueue;

    public DanmuPresenter(WeakReference<AppCompatActivity> context) {
        this.activity = context.get();
        mDanmuHolderList = new ArrayList<>();
        mDanmuLines = new boolean[]{true, true, true, true};
        mDanmuQueue = new ConcurrentLinkedQueue<>();//无限容量的非阻塞队列
    }

    public void setDanmuLayout(ViewGroup group) {
        this.mDanmuContainer = group;
    }

    public void addBackDriDanmu(DanmuBean danmuBean) {

        // Without a container the item is dropped, not queued.
        if (mDanmuContainer == null) return;
        int lineIndex = -1;
        for (int i = 0; i < mDanmuLines.length; i++) {
            if (mDanmuLines[i]) {
                mDanmuLines[i] = false;
                lineIndex = i; //占用当前这条弹幕线
                break;
            }
        }
        if (lineIndex == -1) {
            // With all four lanes taken, a fifth item waits here until a lane is freed.
            mDanmuQueue.offer(danmuBean);//offer是尾部添加
            return;
        }
        DanmuHolder danmuHolder = null;
        for (int i = 0; i < mDanmuHolderList.size(); i++) {
            if (mDanmuHolderList.get(i).isIdle()) {
                danmuHolder = mDanmuHolderList.get(i);
                break;
            }
        }

        if (danmuHolder == null) {
            danmuHolder = new DanmuHolder(mDanmuContainer, mNextDanmu, this.activity);
            //最多容纳5个
            if (mDanmuHolderList.size() < 5) mDanmuHolderList.add(danmuHolder);
        }
        danmuHolder.show(danmuBean, lineIndex);

    }

    private void getNextDanmu() {
        DanmuBean danmuBean = mDanmuQueue.poll();//移除并返回队列头部的元素
        if (danmuBean != null) {
            addBackDriDanmu(danmuBean);
        }
    }

    private CommonCallback<Integer> mNextDanmu = new CommonCallback<Integer>() {
        @Override
        public void callback(Integer index) {
            // The index is the lane given to show, so freeing it before getNextDanmu lets the
            // queued item take that lane or a lower free one.
            mDanmuLines[index] = true;
            getNextDanmu();
        }
        @Override
        public void callback_Video(String string) {
        }

    };

    public void destroy() {
        if (mDanmuHolderList != null) {
            for (int i = 0; i < mDanmuHolderList.size(); i++) {
                mDanmuHolderList.get(i).closeAnim();
            }
            mDanmuHolderList.clear();
            mDanmuHolderList = null;
        }
        if (mDanmuQueue != null) {
            mDanmuQueue.clear();
            mDanmuQueue = null;
        }
        mDanmuLines = null;
    }
}
