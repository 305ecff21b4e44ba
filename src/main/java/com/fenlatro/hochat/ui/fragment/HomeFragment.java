/*
 * Shows a swipeable stack of user cards, each with an optional muted, looping preview video, and
 * lets the user move on, follow, chat or start a video call with whoever is on top. Cards come
 * first from JSON cached under "homedata" and then from HomePresenter pages delivered to setData.
 * When the stack runs out, the next page is requested. The fields isfollow, touserid, tousernick,
 * touseravatar and videourl mirror the top card; swipes, page loads, follow results and the
 * details-screen result rewrite them, and the chat, call and follow actions read them. The player
 * is paused, resumed and stopped with the fragment lifecycle.
 */
package com.fenlatro.hochat.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.HomeCardAdapter;
import com.fenlatro.hochat.dialog.HomeNoticeDialog;
import com.fenlatro.hochat.model.HomeListBean;
import com.fenlatro.hochat.presenter.HomePresenter;
import com.fenlatro.hochat.ui.ChatActivity;
import com.fenlatro.hochat.ui.FriendDetailsActivity;
import com.fenlatro.hochat.ui.InviteActivity;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.view.HomeView;

import java.util.ArrayList;
import java.util.List;

import link.fls.swipestack.SwipeStack;

public class HomeFragment extends SimpleImmersionFragment implements HomeView,
        View.OnClickListener {

    /**
     * Request code for opening FriendDetailsActivity from a card tap; onActivityResult only
     * applies a result that comes back with this code.
     */
    public static final int REQUESTCODE = 100;

    public final String TAG = getClass().getSimpleName();
    /**
     * Goes up by one each time the stack runs out, and goes back to 1 when a later page comes back
     * empty.
     */
    private int pageindex = 1; //当前页
    /**
     * Never changed in this class, so every page request passes true.
     */
    private boolean isRefresh = true; //是否下拉刷新

    private SwipeStack swipeStack;

    private HomeCardAdapter homeCardAdapter;
    /**
     * Shared with homeCardAdapter. initView may swap in the cached list before the adapter is
     * built, and setData clears and refills it in place.
     */
    private List<HomeListBean.ResultBean.ListBean> list = new ArrayList<>();

    private HomePresenter presenter;

    private RxPermissions mRxPermissions;

    /**
     * Follow flag of the top card as a string; "1" shows the filled heart and any other value,
     * including null, shows the empty one.
     */
    private String isfollow;  //是否关注
    private String touserid; //当前选择的用户id
    private String tousernick;//当前选择的用户昵称
    private String touseravatar;//当前选择的用户头像

    private ImageView home_chat; //聊天
    private ImageView home_video;//视频通话
    private RelativeLayout home_next;//切换下一个
    private RelativeLayout home_like;//喜欢
    private ImageView home_heart;//喜欢标记
    private LottieAnimationView home_call;//动画

    /**
     * Read in onCreate and parsed in initView to seed the stack; it is used only if it is
     * non-empty and its code is "1".
     */
    private String homeJson;//首页数据json

    private TXCloudVideoView video_view; //视频控件

    private TXVodPlayer mVodPlayer; //视频
    private String videourl; //视频地址
    /**
     * Its alpha is set to 0 when the top card changes and to 1 by the player listener once
     * playback is reported, so a preview shows only while it plays; tapping it also starts a video
     * call.
     */
    private RelativeLayout video_parent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRxPermissions = new RxPermissions(this);
        // Read here so that initView, which runs later in onViewCreated, can build the first cards
        // from the cache.
        homeJson = (String) SPUtils.get("homedata", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        presenter = new HomePresenter();
        presenter.attach(this);
        // Must come after initView because the player binds to video_view found there, and before
        // initData because setData calls mVodPlayer.startPlay.
        initPlayer();
        initData();
    }

    private void initPlayer() {
        mVodPlayer = new TXVodPlayer(getActivity());
        TXVodPlayConfig mPlayConfig = new TXVodPlayConfig();
        // The cache holds up to 10 items in a txcache folder on external storage.
        mPlayConfig.setMaxCacheItems(10);
        mPlayConfig.setCacheFolderPath(Environment.getExternalStorageDirectory().getPath() + "/txcache");
        mVodPlayer.setConfig(mPlayConfig);
        mVodPlayer.setPlayerView(video_view);
        // Previews play silently and loop until a swipe stops them or the fragment is destroyed.
        mVodPlayer.setMute(true);
        mVodPlayer.setLoop(true);
        mVodPlayer.setRenderMode(0);
        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle param) {
                // The event the log names as play begin is what makes the container visible, so a
                // new card shows nothing until its video actually starts.
                if (event == 2004) {//播放开始
                    Log.e("ITXVodPlayListener", "PLAY_EVT_PLAY_BEGIN");
                    video_parent.setAlpha(1.0f);
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
                Log.e("ITXVodPlayListener", "" + txVodPlayer.isPlaying());
                // Network status callbacks are a second path that makes the container visible
                // whenever the player reports it is playing.
                if (txVodPlayer.isPlaying()) {
                    video_parent.setAlpha(1.0f);
                }
            }
        });
    }

    private void initData() {
        // On the first call pageindex is 1 and isRefresh is true.
        if (presenter != null) {
            presenter.requestData(pageindex, isRefresh);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause: analytics page timing and the preview video both restart here.
        MobclickAgent.onPageStart("HomeFragment"); //统计页面
        if (mVodPlayer != null) {
            mVodPlayer.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment");
        if (mVodPlayer != null) {
            mVodPlayer.pause();
        }
    }

    private void initView(View view) {
        swipeStack = view.findViewById(R.id.swipeStack);

        // The first cached card fills the top-card fields, but the heart icon and the video are
        // not set from the cache; that waits for a swipe or for setData.
        if (!TextUtils.isEmpty(homeJson)) {
            HomeListBean homeListBean = new Gson().fromJson(homeJson, HomeListBean.class);
            if ("1".equals(homeListBean.getCode())) {
                // Replaces the initially empty list, so the adapter built below wraps the cached
                // cards.
                list = homeListBean.getResult().getList();
                if (list != null && list.size() > 0) {
                    isfollow = list.get(0).getIsfollow();
                    touserid = list.get(0).getUserid();
                    tousernick = list.get(0).getNickname();
                    touseravatar = list.get(0).getAvatar();
                }
            }
        }
        homeCardAdapter = new HomeCardAdapter(getActivity(), list);
        swipeStack.setAdapter(homeCardAdapter);
        // Opens the tapped card's details for a result, which onActivityResult uses to redraw the
        // heart.
        swipeStack.setSwipeItemClickListener(position -> {
            Intent intent = new Intent(getActivity(), FriendDetailsActivity.class);
            intent.putExtra("touserid", list.get(position).getUserid());
            startActivityForResult(intent,REQUESTCODE);
        });
        swipeStack.setListener(new SwipeStack.SwipeStackListener() {
            @Override
            public void onViewSwipedToLeft(int position) {

                // position is the card just swiped away, so position + 1 is the new top card. For
                // example, with 5 cards, swiping position 4 fails 5 < 5 and the fields keep the
                // last card's values.
                if ((position + 1) < list.size() && list != null && list.size() > 0) {
                    isfollow = list.get(position + 1).getIsfollow();
                    touserid = list.get(position + 1).getUserid();
                    tousernick = list.get(position + 1).getNickname();
                    touseravatar = list.get(position + 1).getAvatar();
                    videourl = list.get(position + 1).getViewvideourl();
                    if ("1".equals(isfollow)) {
                        home_heart.setImageResource(R.mipmap.home_is_heart);
                    } else {
                        home_heart.setImageResource(R.mipmap.home_no_heart);
                    }
                    // Hidden at once so the previous preview does not show over the new card; the
                    // listener shows it again when the new URL plays.
                    video_parent.setAlpha(0.0f);
                    if (!TextUtils.isEmpty(videourl)) {
                        Log.e(TAG, "videourl:" + videourl);
                        mVodPlayer.stopPlay(true); // true 代表清除最后一帧画面
                        //播放视频
                        mVodPlayer.startPlay(videourl);
                    } else {
                        video_parent.setAlpha(0.0f);
                    }
                }

            }

            @Override
            public void onViewSwipedToRight(int position) {
                // Sends the follow request for the card being swiped away, using the fields before
                // they move on to the next card, together with that card's current follow flag.
                if (presenter != null && !TextUtils.isEmpty(touserid)) {
                    presenter.requestFollowWithRight(touserid, isfollow);
                }
                if ((position + 1) < list.size() && list != null && list.size() > 0) {
                    isfollow = list.get(position + 1).getIsfollow();
                    touserid = list.get(position + 1).getUserid();
                    tousernick = list.get(position + 1).getNickname();
                    touseravatar = list.get(position + 1).getAvatar();
                    videourl = list.get(position + 1).getViewvideourl();
                    if ("1".equals(isfollow)) {
                        home_heart.setImageResource(R.mipmap.home_is_heart);
                    } else {
                        home_heart.setImageResource(R.mipmap.home_no_heart);
                    }
                    // Same hand-over as a left swipe: the next card's fields, the heart and the
                    // preview replace the old ones.
                    video_parent.setAlpha(0.0f);
                    if (!TextUtils.isEmpty(videourl)) {
                        Log.e(TAG, "videourl:" + videourl);
                        mVodPlayer.stopPlay(true); // true 代表清除最后一帧画面
                        //播放视频
                        mVodPlayer.startPlay(videourl);
                    } else {
                        video_parent.setAlpha(0.0f);
                    }
                }

            }

            @Override
            public void onStackEmpty() {
                // Each exhausted stack asks for the next page. setData either resets the stack
                // with the new cards or, if the page is empty, starts again from page 1.
                pageindex++;
                presenter.requestData(pageindex, isRefresh);
            }
        });

        // Only logs swipe progress; no state depends on these callbacks.
        swipeStack.setSwipeProgressListener(new SwipeStack.SwipeProgressListener() {
            @Override
            public void onSwipeStart(int position) {
                Log.e(TAG, "onSwipeStart:" + position);
            }

            @Override
            public void onSwipeProgress(int position, float progress) {
                Log.e(TAG, "onSwipeProgress:" + position + "------" + progress);
            }

            @Override
            public void onSwipeEnd(int position, float progress) {
                Log.e(TAG, "onSwipeEnd:" + position);
            }
        });

        // Looked up after the swipe listeners are attached, which works because those listeners
        // touch these views only when a swipe happens.
        home_next = view.findViewById(R.id.home_next);
        home_chat = view.findViewById(R.id.home_chat);
        home_video = view.findViewById(R.id.home_video);
        home_like = view.findViewById(R.id.home_like);
        home_heart = view.findViewById(R.id.home_heart);
        home_call = view.findViewById(R.id.home_call);
        video_view = view.findViewById(R.id.video_view);
        video_parent = view.findViewById(R.id.video_parent);
        home_next.setOnClickListener(this);
        home_chat.setOnClickListener(this);
        home_video.setOnClickListener(this);
        home_like.setOnClickListener(this);
        video_parent.setOnClickListener(this);
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarView(R.id.top_view)
                .init();
    }

    @Override
    public void setData(HomeListBean.ResultBean resultBean, boolean isrefresh, boolean isLoad) {
        List<HomeListBean.ResultBean.ListBean> newlist = resultBean.getList();
        if (newlist != null && newlist.size() > 0) {
            // A non-empty page replaces the whole stack: the list is refilled in place, the stack
            // is reset, and the adapter is given the same list again.
            list.clear();
            list.addAll(newlist);
            swipeStack.resetStack();
            homeCardAdapter.setBeanList(list);

            // The notice dialog opens on each non-empty page for as long as the saved "isnoticed"
            // flag is false.
            boolean isnoticed = (boolean) SPUtils.get("isnoticed", false);
            if (!isnoticed) {
                HomeNoticeDialog homeNoticeDialog = new HomeNoticeDialog();
                homeNoticeDialog.show(getChildFragmentManager(), "HomeNoticeDialog");
            }

            // getCurrentPosition is read after resetStack, so it indexes the new page, where
            // newlist and list hold the same items.
            isfollow = newlist.get(swipeStack.getCurrentPosition()).getIsfollow();
            touserid = newlist.get(swipeStack.getCurrentPosition()).getUserid();
            tousernick = newlist.get(swipeStack.getCurrentPosition()).getNickname();
            touseravatar = newlist.get(swipeStack.getCurrentPosition()).getAvatar();
            if ("1".equals(isfollow)) {
                home_heart.setImageResource(R.mipmap.home_is_heart);
            } else {
                home_heart.setImageResource(R.mipmap.home_no_heart);
            }
            videourl = newlist.get(swipeStack.getCurrentPosition()).getViewvideourl();
            // An empty URL leaves the container hidden, so only the card itself shows.
            if (!TextUtils.isEmpty(videourl)) {
                Log.e(TAG, "videourl:" + videourl);
                //播放视频
                mVodPlayer.startPlay(videourl);
            } else {
                video_parent.setAlpha(0.0f);
            }
        } else {
            // An empty page after page 1 restarts from page 1, so paging wraps around after the last page.
            if (pageindex > 1) {
                pageindex = 1;
                presenter.requestData(pageindex, isrefresh);
            }
        }

    }

    @Override
    public void setFollow(String isFollow) {
        // Receives the follow state after a follow request and redraws the heart; touserid stays
        // on the same card.
        this.isfollow = isFollow;
        if ("1".equals(isfollow)) {
            home_heart.setImageResource(R.mipmap.home_is_heart);
        } else {
            home_heart.setImageResource(R.mipmap.home_no_heart);
        }

    }

    /**
     * Loading and network-error callbacks from HomeView do nothing on this screen.
     */
    @Override
    public void dissmissLoadingDialog() {

    }

    @Override
    public void showLoadingDialog(String msg) {

    }

    @Override
    public void showNetError() {

    }

    @Override
    public void onClick(View view) {
        // Every action except home_like needs a non-empty list; chat, calls and follow act on the
        // top-card fields.
        switch (view.getId()) {
            case R.id.home_next:
                if (swipeStack != null) {
                    if (list != null && list.size() > 0) {
                        // Uses the same left-swipe path as a gesture, so the fields and preview
                        // move to the next card.
                        swipeStack.swipeTopViewToLeft();
                    }
                }
                break;
            case R.id.home_chat:
                if (swipeStack != null) {
                    if (list != null && list.size() > 0) {
                        ChatActivity.navToChat(getActivity(), touserid, TIMConversationType.C2C);
                    }
                }
                break;
            case R.id.home_video:
                if (swipeStack != null) {
                    if (list != null && list.size() > 0) {
                        // callType 0 makes goInvite open a video call.
                        checkPermission(0);
                    }
                }
                break;
            case R.id.home_like:
                if (presenter != null && !TextUtils.isEmpty(touserid)) {
                    presenter.requestFollow(touserid, isfollow);
                }
                break;
            // Tapping the preview video starts the same video call as home_video.
            case R.id.video_parent:
                if (swipeStack != null) {
                    if (list != null && list.size() > 0) {
                        checkPermission(0);
                    }
                }
                break;
        }
    }

    private void checkPermission(final int callType) {
        // From Android M on, all five permissions must be granted before the call screen opens;
        // otherwise a toast is shown, and errors from the request are dropped. Below M, the call
        // starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mRxPermissions
                    .request(Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            goInvite(callType);
                        } else {
                            ToastUtil.show(R.string.lack_permissions_tip);
                        }
                    }, throwable -> {

                    });
        } else {
            goInvite(callType);
        }
    }

    private void goInvite(int callType) {
        if (ConditionUtil.isFastClick())
            return;
        Intent intent = new Intent(getActivity(), InviteActivity.class);
        intent.putExtra("other_id", touserid);
        intent.putExtra("other_nick", tousernick);
        intent.putExtra("other_avatar", touseravatar);
        // Any callType other than 0 is sent as a voice call; the raw callType and invite_type 0
        // are passed along as well.
        if (callType == 0) {
            intent.putExtra("callMode", "video_call");
        } else {
            intent.putExtra("callMode", "voice_call");
        }
        intent.putExtra("callType", callType);
        intent.putExtra("invite_type", 0);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The details screen answers REQUESTCODE with its RESULTCODE and the follow state as
        // "isfollowed", which is applied to the card on top.
        if (requestCode == REQUESTCODE&&resultCode == FriendDetailsActivity.RESULTCODE){
            data.getStringExtra("userid");
            // A missing extra yields null, which shows the empty heart.
            isfollow = data.getStringExtra("isfollowed");
            if ("1".equals(isfollow)) {
                home_heart.setImageResource(R.mipmap.home_is_heart);
            } else {
                home_heart.setImageResource(R.mipmap.home_no_heart);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback with the last frame cleared, then releases the video view.
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true);
        }
        if (video_view != null) {
            video_view.onDestroy();
        }
    }

}
