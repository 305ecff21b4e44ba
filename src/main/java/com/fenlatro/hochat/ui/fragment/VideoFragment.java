/*
 * Plays one looping video with TXVodPlayer, using a URL, a cover image, a title, an avatar and a
 * nickname passed in the arguments. Playback starts lazily: lazyLoad calls loadData only when the
 * view exists and the fragment is marked visible, and isLoadCompleted stops it from starting
 * twice. Afterwards, the player is paused and resumed by the visibility hint, by onResume and
 * onPause, and by "stop" and "start" strings posted on EventBus. onDestroyView releases the player
 * and view and clears isLoadCompleted, so a recreated view loads again.
 */
package com.fenlatro.hochat.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gankers.netstatelibrary.type.NetType;
import com.gankers.netstatelibrary.util.NetworkUtil;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.img.ImgLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoFragment extends Fragment implements View.OnClickListener {

    /**
     * Set true only after loadData has run, and reset in onDestroyView.
     */
    protected boolean isLoadCompleted;
    private boolean isViewCreated;
    public boolean isUIVisible;

    /**
     * Argument keys that a caller must put in this fragment's arguments; initView reads
     * getArguments() without a null check, so arguments must be set.
     */
    public static final String URL = "URL";
    public static final String IMGURL = "IMGURL";
    public static final String TITLE = "TITLE";
    public static final String AVATAR = "AVATAR";
    public static final String NICK = "NICK";

    private String url;
    private String imgurl;
    private String title;
    private String touavatar;
    private String tounick;
    private TXVodPlayer mVodPlayer;

    private ImageView video_img, back, avatar;
    private TextView title_tv, nick;

    private TXCloudVideoView mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before inflating, so a later lazyLoad call from setUserVisibleHint or
        // onActivityCreated can pass its isViewCreated check.
        isViewCreated = true;
        View view = inflater.inflate(R.layout.fragment_smallvideo, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a fragment that was made visible before its view existed. For example,
        // setUserVisibleHint(true) sets isUIVisible but lazyLoad skips because isViewCreated is
        // false; here both flags are true, so playback starts.
        if (getUserVisibleHint() && !isLoadCompleted) {
            lazyLoad();
        }
    }

    private void initView(View view) {
        Bundle bundle = getArguments();
        url = bundle.getString(URL);
        imgurl = bundle.getString(IMGURL);
        title = bundle.getString(TITLE);
        touavatar = bundle.getString(AVATAR);
        tounick = bundle.getString(NICK);
        video_img = view.findViewById(R.id.video_img);
        back = view.findViewById(R.id.back);
        avatar = view.findViewById(R.id.avatar);
        nick = view.findViewById(R.id.nick);
        title_tv = view.findViewById(R.id.title);
        title_tv.setText(title);
        nick.setText(tounick);
        // An unset u_gender defaults to "1", which picks the woman placeholder; any other stored
        // value picks the man placeholder.
        int def = R.mipmap.default_avatar_woman;
        String tag = (String) SPUtils.get(Constant.u_gender, "1");
        if ("1".equals(tag)) {
            def = R.mipmap.default_avatar_woman;
        } else {
            def = R.mipmap.default_avatar_man;
        }
        ImgLoader.displayCircle(touavatar, avatar, def);

        // The blurred cover stays over the video view until the player reports event 2004.
        ImgLoader.displayBlur(imgurl, video_img, R.mipmap.voice_bg);
        back.setOnClickListener(this);

        mView = view.findViewById(R.id.video_view);
        mVodPlayer = new TXVodPlayer(getContext());
        mVodPlayer.setPlayerView(mView);
        // Looping makes the video restart at its end, so it plays until paused or stopped.
        mVodPlayer.setLoop(true);
        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle param) {
                if (event == 2004) {
                    video_img.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only the flag changes here; neither lazyLoad nor pause and resume are triggered by
        // hiding or showing.
        isUIVisible = !hidden;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isUIVisible becomes true only on the path that starts lazyLoad; every other call,
        // including a visible one after loading, sets it false.
        if (isVisibleToUser && !isLoadCompleted) {
            isUIVisible = true;
            lazyLoad();

        } else {
            isUIVisible = false;

        }

        // The host can call this before initView creates the player or after onDestroyView has
        // nulled it.
        if (mVodPlayer == null) {
            return;
        }
        if (isVisibleToUser) {
            mVodPlayer.resume();
        } else {
            mVodPlayer.pause();
        }

    }


    /**
     * Both flags are required. If either is false, isLoadCompleted stays false, so a later call
     * can still start playback.
     */
    protected void lazyLoad() {
        if (isViewCreated && isUIVisible) {
            loadData();
            isLoadCompleted = true;
        }

    }

    private void loadData() {
        // On a CMWAP network with the "MobleNET_PlayVideo" preference off (the default), the URL
        // is loaded with auto-play disabled; otherwise it starts playing at once.
        boolean isPlayVideo = (Boolean) SPUtils.get("MobleNET_PlayVideo", false);
        if (NetType.CMWAP.equals(NetworkUtil.getNetworkType(getActivity())) && !isPlayVideo) {
            mVodPlayer.setAutoPlay(false);
            mVodPlayer.startPlay(url);
        } else {
            mVodPlayer.setAutoPlay(true);
            mVodPlayer.startPlay(url);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The player is null before initView and after onDestroyView, so resume is skipped then.
        if (mVodPlayer != null) {
            mVodPlayer.resume();
        }
        MobclickAgent.onPageStart("VideoFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVodPlayer != null) {
            mVodPlayer.pause();
        }
        MobclickAgent.onPageEnd("VideoFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the view registered in onViewCreated, so each created view is registered
        // exactly once.
        EventBus.getDefault().unregister(this);
        if (mVodPlayer != null) {
            // The player is stopped and released before the video view is destroyed, and both are
            // nulled so later pause or resume calls skip them.
            mVodPlayer.stopPlay(true);
            mVodPlayer = null;
        }
        if (mView != null) {
            mView.onDestroy();
            mView = null;
        }
        // Clearing the flag lets the next view created for this fragment start playback again
        // through lazyLoad.
        isLoadCompleted = false;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            // Leaving the video closes the whole host activity.
            getActivity().finish();

        }
    }

    //订阅方法
    @Subscribe
    public void onEventMainThread(String msg) {
        // Only the exact strings "stop" and "start" are acted on; other strings are ignored.
        // Because @Subscribe sets no threadMode, EventBus delivers on the thread that posted.
        if (msg != null) {
            if (msg.equals("stop")) {
                if (mVodPlayer != null) {
                    mVodPlayer.pause();
                }

            } else if (msg.equals("start")) {
                if (mVodPlayer != null) {
                    mVodPlayer.resume();
                }

            }
        }

    }
}
