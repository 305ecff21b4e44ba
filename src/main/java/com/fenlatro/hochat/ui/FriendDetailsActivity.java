/*
 * Shows another user's profile and gates its photos, videos, social accounts, chat and calls
 * behind unlock flags. main reads the current user's values from SPUtils and the target's id from
 * the intent, then attaches the presenter. Every onResume asks the presenter for user data, photos
 * and videos, which come back through loadData, setPhotoData and setVideoData and fill the views
 * and the shared lock strings, where "1" means unlocked. Clicks check those strings and either
 * continue or open UnlockDialog with a fromtype code, and diamondunlock or vipunlock later set the
 * strings to "1" and resume the blocked action. Leaving through back returns RESULTCODE with the
 * target id and the follow state.
 */
package com.fenlatro.hochat.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.DetailPhotoAdapter;
import com.fenlatro.hochat.adapter.DetailVideoAdapter;
import com.fenlatro.hochat.dialog.PayVipDialog;
import com.fenlatro.hochat.dialog.QuitPayboxDialog;
import com.fenlatro.hochat.dialog.UnlockDialog;
import com.fenlatro.hochat.model.OtherDetailsBean;
import com.fenlatro.hochat.model.PayBean;
import com.fenlatro.hochat.model.PhotoList;
import com.fenlatro.hochat.model.VideoList;
import com.fenlatro.hochat.presenter.FriendDetailPresenter;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.ui.fragment.FriendPhotoFragment;
import com.fenlatro.hochat.ui.fragment.FriendVideoFragment;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.view.FriendDetailView;
import com.fenlatro.hochat.widget.CommonDialog;
import com.fenlatro.hochat.widget.RecycleViewDivider;
import com.fenlatro.hochat.widget.VipBayView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves both as the presenter's view, receiving data, follow and unlock callbacks, and as the
 * unlock callback for the photo and video fragments, whose unlock methods open everything at once.
 */
public class FriendDetailsActivity extends BaseActivity implements FriendDetailView, View.OnClickListener,
		FriendPhotoFragment.UnlockCallBack, FriendVideoFragment.UnlockCallBack
{
    private ImageView friend_back;
    private TextView friend_sign;
    private ImageView friend_avatar;
    private TextView firend_nick, firend_age, friend_id, friend_facebook_num, friend_google_num;
    private ImageView friend_sex, friend_follow, friend_country, auth_iv, friend_jubao;
    private FrameLayout facebook_frame, google_frame, friend_chat;
    private ImageView friend_google_icon, friend_facebook_icon, lock_gl, lock_fc;//解锁、facebook、google的图标
    private ImageView friend_lianmai_icon;
    private LinearLayout friend_lianmai;
	private TextView video_min_price;
	private LinearLayout video_min_linear;

	private TextView photo_nodata, video_nodata;
	private ImageView onlineview;

    private VipBayView payvip_pendant_layout;
    private View top_view;

    private FriendDetailPresenter presenter;
    private CommonDialog dialog;
    private TIMConversation conversation;

    private DetailPhotoAdapter photoAdapter;
    private DetailVideoAdapter videoAdapter;
    private RecyclerView detail_photo_rv;
    private RecyclerView detail_video_rv;

    private String userid;
    /**
     * Replaced in main by the "touserid" intent extra, so it is null if the extra is missing;
     * every request, dialog and launched screen uses this id.
     */
    private String touserid = "";
    private String gender;
    private String nickname;
    private String avatar;
    /**
     * Empty until loadData fills it, so a video or call screen opened before the data arrives gets
     * an empty nickname.
     */
    private String tousernick = "";
    /**
     * Empty until loadData fills it, like the nickname above.
     */
    private String touseravatar = "";
    /**
     * Filled from the user data but never read in the code shown.
     */
    private String micunlockdiamond;
    private String chatunlockdiamond;
    private String socialunlockdiamond;
    private String googlenum;
    private String facebooknum;
    /**
     * The five isunlock strings hold "1" when that feature is open for the target; they stay null
     * until loadData runs, which is why the chat, call and social clicks check for null first.
     */
    private String isunlockphoto;
    private String isunlockvideo;
    private String isunlockmic;
    private String isunlockchat;
    private String isunlocksocial;
    /**
     * Starts at "0" so the result returned on back is defined even if user data never loaded;
     * loadData and setFollow overwrite it.
     */
    private String isfollow = "0";
    private String freeunlockcount;
    private String isVip;
    private String online;

    private OtherDetailsBean.ResultBean.UserinfoBean userinfo;
    private Animator videoAnimation;

    /**
     * Owned by the activity and handed to the adapter at construction; setPhotoData refills it in
     * place, and the click handler reads URLs from it.
     */
    private List<PhotoList.ResultBean.ListBean> photoList = new ArrayList<>();
    /**
     * Handed to the video adapter and refilled in place by setVideoData; the click handler copies
     * up to four items from it.
     */
    private List<VideoList.ResultBean.VideolistBean> videoList = new ArrayList<>();

    /**
     * The result code sent by both the back icon and the back button, carrying "userid" and
     * "isfollowed" extras.
     */
    public static final int RESULTCODE = 100;

	@Override
	protected void main(Bundle savedInstanceState)
	{
        // The defaults "1" and "0" apply when nothing is stored; only isVip is used later, and the
        // unlock dialogs read isvip fresh from SPUtils.
        userid = (String) SPUtils.get(Constant.u_id, "1");
        avatar = (String) SPUtils.get(Constant.u_avatar, "1");
        nickname = (String) SPUtils.get(Constant.u_nick, "1");
        gender = (String) SPUtils.get(Constant.u_gender, "1");
        isVip = (String) SPUtils.get(Constant.isvip, "0");
        // initView runs before touserid is read, which works because every listener it installs
        // reads touserid only when clicked.
        initView();

        Intent intent = getIntent();
        touserid = intent.getStringExtra("touserid");
        online = intent.getStringExtra("online");

        presenter = new FriendDetailPresenter();
        presenter.attach(this);

        // Opens the one-to-one conversation for the target; it is released in onDestroy.
        conversation = TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, touserid);

        // Only the exact string "1" shows the online marker; any other value, including a missing
        // extra, hides it.
        if ("1".equals(online))
        {
            onlineview.setVisibility(View.VISIBLE);
        }
        else
        {
            onlineview.setVisibility(View.GONE);
        }

		// Records an analytics event for opening this page.
		UmHelper.reportIntoFriendDetail();
		setImmerse();
	}

	private void setImmerse()
	{
		// Uses top_view as the title bar so the layout sits below the status bar, and requests
		// dark status-bar icons.
		ImmersionBar.with(this)
				.statusBarDarkFont(true)
				.titleBar(top_view)
				.init();
	}

    public void initView()
    {
		top_view = findViewById(R.id.top_view);
        payvip_pendant_layout = findViewById(R.id.payvip_pendant_layout);
        payvip_pendant_layout.setOnClickListener(this);
		video_min_price = findViewById(R.id.video_min_price);
		video_min_linear = findViewById(R.id.video_min_linear);
		onlineview = findViewById(R.id.online);
        friend_back = findViewById(R.id.friend_back);
        friend_back.setOnClickListener(this);
        friend_sign = findViewById(R.id.sign);
        friend_avatar = findViewById(R.id.friend_avatar);
        firend_nick = findViewById(R.id.friend_nick);
        friend_follow = findViewById(R.id.friend_follow);
        friend_follow.setOnClickListener(this);
        auth_iv = findViewById(R.id.auth_iv);
        friend_sex = findViewById(R.id.friend_sex);
        friend_jubao = findViewById(R.id.friend_jubao);
        friend_jubao.setOnClickListener(this);
        firend_age = findViewById(R.id.friend_age);
        friend_country = findViewById(R.id.friend_country);
        friend_id = findViewById(R.id.friend_id);
        friend_facebook_num = findViewById(R.id.friend_facebook_num);
        friend_google_num = findViewById(R.id.friend_google_num);
        friend_chat = findViewById(R.id.friend_chat);
        friend_chat.setOnClickListener(this);
        friend_lianmai = findViewById(R.id.friend_lianmai);
        friend_lianmai_icon = findViewById(R.id.friend_lianmai_icon);
        friend_lianmai.setOnClickListener(this);

        friend_facebook_icon = findViewById(R.id.facebook_icon);
        friend_google_icon = findViewById(R.id.google_icon);
        lock_gl = findViewById(R.id.lock_gl);
        lock_fc = findViewById(R.id.lock_fc);

        // The call icon animator is loaded once here and started or cancelled as the screen shows
        // or hides.
        videoAnimation = AnimatorInflater.loadAnimator(this, R.anim.chat_video);
        videoAnimation.setTarget(friend_lianmai_icon);

        facebook_frame = findViewById(R.id.facebook_frame);
        google_frame = findViewById(R.id.google_frame);
        facebook_tv = findViewById(R.id.facebook_tv);
        google_tv = findViewById(R.id.google_tv);
        facebook_frame.setOnClickListener(this);
        google_frame.setOnClickListener(this);

        detail_photo_rv = findViewById(R.id.detail_photo_rv);
        detail_photo_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Puts a white 33-unit divider between the horizontal photo items; the video list uses the
        // same divider.
        detail_photo_rv.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL,
                33, getResources().getColor(R.color.white)));
        // isunlockphoto is still null at this point; loadData passes the real value to the adapter
        // once it arrives.
        photoAdapter = new DetailPhotoAdapter(this, photoList, isunlockphoto);
        detail_photo_rv.setAdapter(photoAdapter);
        // Slot 0 always opens the viewer, slot 3 always opens the full photo list, and the other
        // slots open the viewer only when photos are unlocked.
        photoAdapter.setPhotoItemListener(position -> {
            UmHelper.reportFriendDetailClickEvent("Photo");

            ArrayList<String> list = new ArrayList<>();
            if (position == 0)
            {
                // Unlocked: send up to the first four URLs, so a list of 6 photos gives 4 and a
                // list of 2 gives 2. Locked: send only the URL at slot 0.
                if ("1".equals(isunlockphoto))
                {
                    list.clear();
                    if (photoList.size() < 4)
                    {
                        for (int i = 0; i < photoList.size(); i++)
                        {
                            list.add(photoList.get(i).getPhotourl());
                        }
                    }
                    else
                    {
                        for (int i = 0; i < 4; i++)
                        {
                            list.add(photoList.get(i).getPhotourl());
                        }
                    }
                }
                else
                {
                    list.clear();
                    // Reads element 0, so this path expects at least one photo, which holds when
                    // the list is visible because setPhotoData hides it when empty.
                    list.add(photoList.get(position).getPhotourl());
                }
                Intent intent = new Intent();
                intent.setClass(FriendDetailsActivity.this, ImgpagerActivity.class);
                // The tapped slot is passed as the start page of the viewer.
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("photolist", list);
                FriendDetailsActivity.this.startActivity(intent);
            }
            else if (position == 3)
            {
                Intent intent = new Intent();
                intent.setClass(FriendDetailsActivity.this, FriendPhotoMoreActivity.class);
                intent.putExtra("touserid", touserid);
                intent.putExtra("isunlockphoto", isunlockphoto);
                FriendDetailsActivity.this.startActivity(intent);
            }
            else
            { // 解锁
                if ("1".equals(isunlockphoto))
                {
                    list.clear();
                    // Both branches give min(size, 4) URLs; for example, a list of 6 photos and a
                    // tap on slot 2 opens the viewer at page 2 with 4 URLs.
                    if (photoList.size() > 4)
                    {
                        for (int i = 0; i < 4; i++)
                        {
                            list.add(photoList.get(i).getPhotourl());
                        }
                    }
                    else
                    {
                        for (int i = 0; i < photoList.size(); i++)
                        {
                            list.add(photoList.get(i).getPhotourl());
                        }
                    }
                    Intent intent = new Intent();
                    intent.setClass(FriendDetailsActivity.this, ImgpagerActivity.class);
                    intent.putExtra("position", position);
                    intent.putStringArrayListExtra("photolist", list);
                    FriendDetailsActivity.this.startActivity(intent);
                }
                else
                {
                    // Type "0" marks a photo unlock; diamondunlock("0") later opens the photos.
                    showUnlockDialog("0");
                }
            }
        });

        detail_video_rv = findViewById(R.id.detail_video_rv);
        detail_video_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        detail_video_rv.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL,
                33, getResources().getColor(R.color.white)));
        videoAdapter = new DetailVideoAdapter(this, videoList, isunlockvideo);
        detail_video_rv.setAdapter(videoAdapter);
        videoAdapter.setDetailVideoListener(position -> {
            UmHelper.reportFriendDetailClickEvent("Video");
            List<VideoList.ResultBean.VideolistBean> tmpList = new ArrayList<>();
            // Locked videos open the unlock dialog with type "1" and stop, so even the "more" slot
            // 3 is gated, unlike photos.
            if (!"1".equals(isunlockvideo))
            {
                showUnlockChatDialog("1");
                return;
            }
            if (position == 3)
            {
                Intent intent = new Intent(FriendDetailsActivity.this, FriendVideoMoreActivity.class);
                intent.putExtra("isunlockvideo", isunlockvideo);
                intent.putExtra("touserid", touserid);
                intent.putExtra("touavatar", touseravatar);
                intent.putExtra("tounick", tousernick);
                FriendDetailsActivity.this.startActivity(intent);
            }
            else
            {
                tmpList.clear();
                // Copies at most the first four videos; with 2 videos and a tap on slot 1, the
                // player gets both items and starts at position 1.
                if (videoList.size() < 4)
                {
                    for (int i = 0; i < videoList.size(); i++)
                    {
                        tmpList.add(videoList.get(i));
                    }
                }
                else
                {
                    for (int i = 0; i < 4; i++)
                    {
                        tmpList.add(videoList.get(i));
                    }
                }
                Intent intent = new Intent(FriendDetailsActivity.this, SmallVideoActivity.class);
                // The list goes as a Serializable extra, so it is a new ArrayList rather than the
                // shared videoList.
                intent.putExtra("list", (Serializable) tmpList);
				intent.putExtra("touavatar", touseravatar);
				intent.putExtra("tounick", tousernick);
                intent.putExtra("position", position);
                FriendDetailsActivity.this.startActivity(intent);
            }

        });

        photo_nodata = findViewById(R.id.photo_nodata);
        video_nodata = findViewById(R.id.video_nodata);
    }

	private void showUnlockChatDialog(String type)
	{
		// VIP users get no dialog at all; the method returns silently and the click that led here
		// does nothing more.
		if (((String) SPUtils.get(Constant.isvip, "")).equals("1"))
		{
			return;
		}
		UnlockDialog dialog = new UnlockDialog();
		Bundle bundle = new Bundle();
		// The dialog receives the target id and the fromtype code, which diamondunlock and
		// vipunlock later get back as unlocktype.
		bundle.putString("fromuid", touserid);
		bundle.putString("fromtype", type);
		dialog.setArguments(bundle);
		// All three dialog helpers use the same fragment tag "UnlockDialog".
		dialog.show(this.getSupportFragmentManager(), "UnlockDialog");
	}

	/**
	 * Bound in initView; they are placeholder texts shown when a social account is locked or
	 * empty.
	 */
	private TextView facebook_tv;
	private TextView google_tv;

    /**
     * Same behaviour as the one-argument showUnlockChatDialog; only the photo click uses it.
     */
    private void showUnlockDialog(String type)
    {
		if (((String) SPUtils.get(Constant.isvip, "")).equals("1"))
		{
			return;
		}
        UnlockDialog dialog = new UnlockDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fromuid", touserid);
        bundle.putString("fromtype", type);
        dialog.setArguments(bundle);
        dialog.show(this.getSupportFragmentManager(), "UnlockDialog");
    }

    /**
     * The call icon animation starts with onStart and is cancelled in onStop.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        if (videoAnimation != null)
        {
            videoAnimation.start();
        }
    }

    @Override
    protected void onStop()
    {
        // Cancelling here stops the animation while the screen is hidden, and onStart restarts it
        // from the beginning.
        super.onStop();
        if (videoAnimation != null)
        {
            videoAnimation.cancel();
        }
    }

    @Override
    public void loadData(OtherDetailsBean.ResultBean data)
    {
        // Copies the target's details into fields because the click handlers and unlock callbacks
        // read them later.
        userinfo = data.getUserinfo();
        touseravatar = userinfo.getAvatar();
        tousernick = userinfo.getNickname();
        micunlockdiamond = userinfo.getMicunlockdiamond();
        chatunlockdiamond = userinfo.getChatunlockdiamond();
        socialunlockdiamond = userinfo.getSocialunlockdiamond();
        facebooknum = userinfo.getFbaccount();

        // The icons are only ever made visible here, never hidden again.
        if (!facebooknum.equals(""))
        {
            friend_facebook_icon.setVisibility(View.VISIBLE);
        }
        googlenum = userinfo.getGoogleaccount();
        if (!googlenum.equals(""))
        {
            friend_google_icon.setVisibility(View.VISIBLE);
        }

		isunlockchat = userinfo.getIsunlockchat();
        isunlockmic = userinfo.getIsunlockmic();
        isunlocksocial = userinfo.getIsunlocksocial();
        isunlockphoto = userinfo.getIsunlockphoto();
		// The adapters were built with a null flag, so the real lock state is pushed into them
		// each time the data loads.
		if (photoAdapter != null)
		{
			photoAdapter.setIsunlockphoto(isunlockphoto);
		}
        isunlockvideo = userinfo.getIsunlockvideo();
		if (videoAdapter != null)
		{
			videoAdapter.setIsunlockvideo(isunlockvideo);
		}

        freeunlockcount = userinfo.getFreeunlockcount();

        if (!userinfo.getPsersonalsign().equals(""))
        {
            friend_sign.setText(userinfo.getPsersonalsign());
        }

        // When unlocked, an empty account keeps its placeholder and a non-empty one shows the
        // number; when locked, both placeholders show and the numbers are not set.
        if (isunlocksocial.equals("1"))
        {
            if (TextUtils.isEmpty(facebooknum))
            {
                facebook_tv.setVisibility(View.VISIBLE);
            }
            else
            {
                friend_facebook_num.setText(facebooknum);
                facebook_tv.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(googlenum))
            {
                google_tv.setVisibility(View.VISIBLE);
            }
            else
            {
                friend_google_num.setText(googlenum);
                google_tv.setVisibility(View.GONE);
            }
        }
        else
        {
            facebook_tv.setVisibility(View.VISIBLE);
            google_tv.setVisibility(View.VISIBLE);
        }

        isfollow = userinfo.getIsfollow();

        if ("1".equals(isfollow))
        {
            friend_follow.setImageResource(R.mipmap.detail_is_follow);
        }
        else
        {
            friend_follow.setImageResource(R.mipmap.detail_no_follow);
        }

        // The same nickname is read again and shown in the title.
        tousernick = userinfo.getNickname();
        firend_nick.setText(userinfo.getNickname());
		// An empty price hides the price row; otherwise, for example, a price of "20" shows as
		// "20/min".
		if (TextUtils.isEmpty(userinfo.getVideoprice()))
		{
			video_min_linear.setVisibility(View.GONE);
		}
		else
		{
			video_min_linear.setVisibility(View.VISIBLE);
			video_min_price.setText(userinfo.getVideoprice() + "/min");
		}

        // The lock badges on the social icons follow the same social flag.
        if (isunlocksocial.equals("1"))
        {
            lock_gl.setVisibility(View.GONE);
            lock_fc.setVisibility(View.GONE);
        }
        else
        {
            lock_gl.setVisibility(View.VISIBLE);
            lock_fc.setVisibility(View.VISIBLE);
        }
        // Loads the avatar with rounded corners of radius 50 and a default picture while it loads
        // or fails.
        ImgLoader.loadOnlyRadiuImg(userinfo.getAvatar(), friend_avatar, R.mipmap.default_avatar_square_woman, 50);
        // Tapping the avatar opens the video screen only when a show video URL exists; an existing
        // listener is not removed on a later load.
        if (!TextUtils.isEmpty(userinfo.getShowvideourl()))
        {
            friend_avatar.setOnClickListener(v -> startActivity(new Intent(this, FriendVideoActivity.class).putExtra("touserid", touserid)));
        }

        // INVISIBLE, not GONE, keeps the flag's space in the layout when there is no flag.
        if (userinfo.getNationalflag().equals(""))
        {
            friend_country.setVisibility(View.INVISIBLE);
        }
        else
        {
            ImgLoader.displayRound(userinfo.getNationalflag(), friend_country, 40);
        }
        friend_id.setText("ID:" + userinfo.getUserid());
        // Gender "1" picks one icon; every other value, including empty, picks the other.
        if (userinfo.getGender().equals("1"))
        {
            friend_sex.setImageResource(R.mipmap.friend_nan);
        }
        else
        {
            friend_sex.setImageResource(R.mipmap.friend_nv);
        }

        if (!TextUtils.isEmpty(userinfo.getAge()))
        {
            firend_age.setVisibility(View.VISIBLE);
            firend_age.setText(userinfo.getAge());
        }
        else
        {
            firend_age.setVisibility(View.GONE);
        }


        if (userinfo.getAuthstate().equals("1"))
        {
            ImgLoader.display(R.mipmap.auth_yes, auth_iv);
        }
        else
        {
            ImgLoader.display(R.mipmap.auth_no, auth_iv);
        }

        // The price answer comes back through setPrice.
        presenter.requestUser1V1Price(touserid);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Same result as onBackPressed, so the caller learns the follow state however the
            // screen is left.
            case R.id.friend_back:
                Intent intent = new Intent();
                intent.putExtra("userid", touserid);
                intent.putExtra("isfollowed", isfollow);
                setResult(RESULTCODE, intent);
                finish();
                break;
            case R.id.friend_follow:
                if (presenter != null)
                {
                    // Sends the current follow state so the presenter can toggle it; the new state
                    // comes back through setFollow.
                    presenter.requestFollow(touserid, isfollow);
                }
                break;
            case R.id.friend_jubao:
                Intent intent2 = new Intent(FriendDetailsActivity.this, ComplaintActivity.class);
                intent2.putExtra("touserid", touserid);
                startActivity(intent2);
                break;

            case R.id.friend_chat:
                UmHelper.reportFriendDetailClickToChat();
                // Before loadData runs the flag is null and the tap is ignored.
                if (null == isunlockchat)
                {
                    return;
                }
                if (isunlockchat.equals("1"))
                {
                    ChatActivity.navToChat(this, touserid, TIMConversationType.C2C);
                }
                else
                {
                    // Type "3" marks chat; once unlocked, diamondunlock or vipunlock opens the
                    // chat directly.
                    showUnlockChatDialog(touserid, "3");
                }
                break;
            case R.id.friend_lianmai:
                UmHelper.reportClickSendVideoInvite("他人详情页");
                if (null == isunlockmic)
                {
                    return;
                }
                if (isunlockmic.equals("1"))
                {
                    // Argument 0 means a video call in goInvite.
                    checkPermission(0);
                }
                else
                {
                    // Type "4" marks the call feature; the unlock callbacks then go on to
                    // checkPermission(0).
                    showUnlockChatDialog(touserid, "4");
                }
                break;
            case R.id.payvip_pendant_layout:
                UmHelper.reportClickDiscountVIP();
                String isvip = (String) SPUtils.get(Constant.isvip, "");
                // Re-reads VIP state here because it can change after the pendant was shown; a VIP
                // tap only hides the pendant.
                if ("1".equals(isvip))
                {
                    payvip_pendant_layout.setVisibility(View.GONE);
                    return;
                }
                startActivity(new Intent(this, PayVipBayActivity.class));
                break;
            case R.id.facebook_frame:
            // Both social frames share one handler; when already unlocked, the tap does nothing
            // beyond the analytics event.
            case R.id.google_frame:
                UmHelper.reportFriendDetailClickEvent("Facebook&Google");
                if (isunlocksocial == null)
                {
                    return;
                }
                if (!isunlocksocial.equals("1"))
                {
                    // Type "2" marks social accounts; diamondunlock("2") then reveals the numbers.
                    showUnlockChatDialog(touserid, "2");
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The VIP pendant shows only when ShowVip is "1" and the user is not VIP; setEndTime and
        // setData prepare its countdown.
        String showiaVip = (String) SPUtils.get(Constant.ShowVip, "0");
        if (showiaVip.equals("1") && !"1".equals((String) SPUtils.get(Constant.isvip, "")))
        {
            payvip_pendant_layout.setVisibility(View.VISIBLE);
            payvip_pendant_layout.setEndTime();
            payvip_pendant_layout.setData();
        }

        // Reloading all three sets on every resume refreshes the lock state after the user comes
        // back from a pay or unlock screen.
        presenter.requestUserData(touserid);
        presenter.requestPhotoData(touserid);
        presenter.requestVideoData(touserid);
    }

    /**
     * Unlike the one-argument helpers, this adds show_type "UnlockFriendData" to the dialog
     * arguments.
     */
    private void showUnlockChatDialog(String fromuid, String fromtype)
    {
        if (((String) SPUtils.get(Constant.isvip, "")).equals("1"))
        {
            return;
        }

        UnlockDialog dialog = new UnlockDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fromuid", fromuid);
        bundle.putString("fromtype", fromtype);
        bundle.putString("show_type", "UnlockFriendData");
        dialog.setArguments(bundle);
        dialog.show(this.getSupportFragmentManager(), "UnlockDialog");
    }

    /**
     * Maps the fromtype codes back to features: "0" photos, "1" videos, "2" social, "3" chat, "4"
     * call; chat and call continue straight into the action that was blocked.
     */
    @Override
    public void diamondunlock(String unlocktype)
    {
        if (unlocktype.equals("0"))
        {
            isunlockphoto = "1";
            if (photoAdapter != null)
            {
                photoAdapter.setIsunlockphoto("1");
            }
        }
        else if (unlocktype.equals("1"))
        {
            isunlockvideo = "1";
            if (videoAdapter != null)
            {
                videoAdapter.setIsunlockvideo("1");
            }
        }
        else if (unlocktype.equals("2"))
        {
            // Applies the same number and placeholder rules as loadData, then removes both lock
            // badges.
            isunlocksocial = "1";
            if (TextUtils.isEmpty(facebooknum))
            {
                facebook_tv.setVisibility(View.VISIBLE);
            }
            else
            {
                facebook_tv.setVisibility(View.GONE);
                friend_facebook_num.setText(facebooknum);
            }
            if (TextUtils.isEmpty(googlenum))
            {
                google_tv.setVisibility(View.VISIBLE);
            }
            else
            {
                google_tv.setVisibility(View.GONE);
                friend_google_num.setText(googlenum);
            }
            lock_gl.setVisibility(View.GONE);
            lock_fc.setVisibility(View.GONE);
        }
        else if (unlocktype.equals("3"))
        {
            isunlockchat = "1";
            ChatActivity.navToChat(FriendDetailsActivity.this, touserid, TIMConversationType.C2C);
        }
        else if (unlocktype.equals("4"))
        {
            isunlockmic = "1";
            checkPermission(0);
        }
    }

    /**
     * Opens every feature at once; only codes "3" and "4" go on to start chat or a call, and any
     * other code, such as the "" from unlock, just refreshes the views.
     */
    @Override
    public void vipunlock(String unlocktype)
    {
        isunlockphoto = "1";
        isunlockvideo = "1";
        isunlocksocial = "1";
        isunlockchat = "1";
        isunlockmic = "1";
		if (photoAdapter != null)
		{
			photoAdapter.setIsunlockphoto("1");
		}
		if (videoAdapter != null)
		{
			videoAdapter.setIsunlockvideo(isunlockvideo);
		}
		if (TextUtils.isEmpty(facebooknum))
		{
			facebook_tv.setVisibility(View.VISIBLE);
		}
		else
		{
			facebook_tv.setVisibility(View.GONE);
			friend_facebook_num.setText(facebooknum);
		}
		if (TextUtils.isEmpty(googlenum))
		{
			google_tv.setVisibility(View.VISIBLE);
		}
		else
		{
			google_tv.setVisibility(View.GONE);
			friend_google_num.setText(googlenum);
		}
        lock_gl.setVisibility(View.GONE);
        lock_fc.setVisibility(View.GONE);

        if (unlocktype.equals("3"))
        {
            ChatActivity.navToChat(FriendDetailsActivity.this, touserid, TIMConversationType.C2C);
        }
        else if (unlocktype.equals("4"))
        {
            checkPermission(0);
        }
    }

    @Override
    public void setFollow(String isfollow)
    {
        // Stores the new state so the next follow tap and the back result use it.
        this.isfollow = isfollow;
        if (isfollow.equals("1"))
        {
            friend_follow.setImageResource(R.mipmap.detail_is_follow);
        }
        else
        {
            friend_follow.setImageResource(R.mipmap.detail_no_follow);
        }
    }

    @Override
    public void setPrice(String price, String freeTxt)
    {
    }

    private void checkPermission(int type)
    {
        // From Android M, the runtime permissions are requested first; RxPermissions emits true
        // only if all five are granted, and an error is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            mRxPermissions.request(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted ->
                    {
                        if (granted)
                        {
                            goInvite(type);
                        }
                        else
                        {
                            ToastUtil.show(R.string.lack_permissions_tip);
                        }
                    }, throwable ->
                    {
                    });
        }
        else
        {
            // Below M, permissions were granted at install, so the invite starts directly.
            goInvite(type);
        }
    }

    private void goInvite(int type)
    {
        // A rapid second tap returns without opening another invite screen.
        if (ConditionUtil.isFastClick())
        {
            return;
        }

        Intent intent = new Intent(FriendDetailsActivity.this, InviteActivity.class);
        intent.putExtra("other_id", touserid);
		intent.putExtra("other_nick", tousernick);
		intent.putExtra("other_avatar", touseravatar);
        // 0 selects a video call and any other value a voice call; every caller shown passes 0.
        if (type == 0)
        {
            intent.putExtra("callMode", "video_call");
        }
        else
        {
            intent.putExtra("callMode", "voice_call");
        }
        intent.putExtra("callType", type);
        intent.putExtra("invite_type", 0);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the diamond pay screen, which showDiamondDialog starts with this
        // request code, can trigger the quit offer dialog.
        if (requestCode == Constant.BackPayCode)
        {
            if (ConditionUtil.ifShowBackPayDialog())
            {
                QuitPayboxDialog quitPayDialog = new QuitPayboxDialog();
                quitPayDialog.show(this.getSupportFragmentManager(), "QuitPayboxDialog");
            }
        }
    }

    @Override
    public void showDiamondDialog()
    {
        Intent intent = new Intent(FriendDetailsActivity.this, PayDiamondActivity.class);
        startActivityForResult(intent, Constant.BackPayCode);
    }

    @Override
    public void showVipDialog()
    {
        PayVipDialog vipDialog = new PayVipDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fromuid", touserid);
        // Type "6" marks a VIP purchase started from this page.
        bundle.putString("fromtype", "6");
        vipDialog.setArguments(bundle);
        vipDialog.show(this.getSupportFragmentManager(), "PayVipDialog");
    }

    @Override
    public void setPhotoData(List<PhotoList.ResultBean.ListBean> list)
    {
        // A null or empty list shows the no-data text and hides the list, leaving the old contents
        // of photoList in place.
        if (list != null && list.size() > 0)
        {
            photo_nodata.setVisibility(View.GONE);
            detail_photo_rv.setVisibility(View.VISIBLE);
            photoList.clear();
            photoList.addAll(list);
            // The adapter gets the incoming list while photoList holds a copy, so both have the
            // same items when the click handler reads photoList.
            photoAdapter.setBeanList(list);
        }
        else
        {
            photo_nodata.setVisibility(View.VISIBLE);
            detail_photo_rv.setVisibility(View.GONE);
        }
    }

    @Override
    public void setVideoData(List<VideoList.ResultBean.VideolistBean> videoList)
    {
        if (videoList != null && videoList.size() > 0)
        {
            video_nodata.setVisibility(View.GONE);
            detail_video_rv.setVisibility(View.VISIBLE);
            this.videoList.clear();
            this.videoList.addAll(videoList);
            videoAdapter.setVideoList(this.videoList);
        }
        else
        {
            video_nodata.setVisibility(View.VISIBLE);
            detail_video_rv.setVisibility(View.GONE);
        }
    }


    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_friend_details;
    }

    @Override
    protected boolean isImmerse()
    {
        // Returns false here; setImmerse sets up the status bar itself.
        return false;
    }


    @Override
    public void showLoadingDialog(String msg)
    {
    }

    @Override
    public void dissmissLoadingDialog()
    {
    }

    @Override
    public void showNetError()
    {
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the pendant's countdown so it does not keep running after the screen is gone.
        if (payvip_pendant_layout != null)
        {
            payvip_pendant_layout.stopTime();
        }
        if (friend_lianmai_icon != null)
        {
            friend_lianmai_icon.clearAnimation();
        }
        videoAnimation = null;
        // Detaching keeps late presenter callbacks from reaching this destroyed activity.
        if (presenter != null)
        {
            presenter.detach();
            presenter = null;
        }
        conversation = null;
    }

    @Override
    public void unlock()
    {
        // Called from the photo and video fragments; the empty code opens every feature without
        // starting chat or a call.
        vipunlock("");
    }

    @Override
    public void unlock2()
    {
        vipunlock("");
    }

    /**
     * Delivered on the main thread when a PayBean event is posted; it reloads only the user data
     * so the lock flags show the purchase.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(PayBean payBean)
    {
        presenter.requestUserData(touserid);
    }

	@Override
	public void onBackPressed()
	{
		// Does not call super; it sets the same result as the back icon and then finishes.
		Intent intent = new Intent();
		intent.putExtra("userid", touserid);
		intent.putExtra("isfollowed", isfollow);
		setResult(RESULTCODE, intent);
		finish();
	}
}
