/*
 * Runs a one-to-one chat screen on top of the IM SDK. It loads the peer's name and avatar from a
 * local TimUserData table or from the SDK's profile lookup, binds a ChatAdapter over messageList,
 * and lets a ChatPresenter fetch, send and mark messages while it calls back into the ChatView
 * methods implemented here. Text, voice, image, file and video messages each get offline push
 * settings titled with the own nickname before they go to the presenter. Unread incoming messages
 * whose first text element is "cusmsg_askgift" are not listed; they feed a queue that slides a
 * gift-request banner in and out with two animators. The screen also handles call invitations
 * behind runtime permissions, follow toggling over an encrypted HTTP call, gift, unlock and
 * payment dialogs, and a guide overlay shown until dismissed.
 */
package com.fenlatro.hochat.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.dialog.AskGiftDidlogFragment;
import com.fenlatro.hochat.dialog.PayDiamondDialog;
import com.fenlatro.hochat.dialog.QuitPayboxDialog;
import com.fenlatro.hochat.dialog.ReportDialog;
import com.fenlatro.hochat.dialog.UnlockDialog;
import com.fenlatro.hochat.model.AskGiftMsgEvent;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.model.DanmuBean;
import com.fenlatro.hochat.model.NoreadaskgiftEvent;
import com.fenlatro.hochat.model.OtherDetailsBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.presenter.DanmuPresenter;
import com.fenlatro.hochat.tim.ChatPresenter;
import com.fenlatro.hochat.tim.ChatView;
import com.fenlatro.hochat.tim.adapter.ChatAdapter;
import com.fenlatro.hochat.tim.model.CustomMessage;
import com.fenlatro.hochat.tim.model.FileMessage;
import com.fenlatro.hochat.tim.model.ImageMessage;
import com.fenlatro.hochat.tim.model.Message;
import com.fenlatro.hochat.tim.model.MessageFactory;
import com.fenlatro.hochat.tim.model.TextMessage;
import com.fenlatro.hochat.tim.model.VideoMessage;
import com.fenlatro.hochat.tim.model.VoiceMessage;
import com.fenlatro.hochat.tim.view.ChatInput;
import com.fenlatro.hochat.tim.view.VoiceSendingView;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.ui.fragment.AskGiftFragment;
import com.fenlatro.hochat.ui.fragment.GiftFragment;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.ConfigUtils;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.DbUtil;
import com.fenlatro.hochat.util.FileUtil;
import com.fenlatro.hochat.util.RecorderUtil;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ServiceUtil;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.widget.AnimEndListener;
import com.fenlatro.hochat.widget.BaseTitle;
import com.fenlatro.hochat.widget.CommonDialog;
import com.fenlatro.hochat.widget.MyListView;
import com.fenlatro.hochat.widget.VipBayView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, ChatView, GiftFragment.GiftCallBack, AskGiftDidlogFragment.AskSendGiftCallBack, AskGiftFragment.GiftCallBack {

    /**
     * Created in initData and nulled in onDestroy. It receives the ChatView callbacks below and
     * does the loading, sending, blacklisting and read-marking.
     */
    private ChatPresenter presenter;
    /**
     * Renders messageList. It is built after the cached peer avatar is known so that setData gets
     * it, and getOtherData later updates it through setOtherAvatar.
     */
    private ChatAdapter adapter;
    private ChatInput chatInput;//输入控件
    private MyListView listView;//聊天列表
    //照片存储地址
    private Uri fileUri;

    /**
     * Read from the "type" extra written by navToChat. sending() only emits typing notices when
     * this is C2C.
     */
    private TIMConversationType type;//聊天类型C2C,Group
    /**
     * Peer id from the "identify" extra. The value "100" is handled as the system conversation:
     * chat features and the more button are hidden, the name is "Assistant", text goes through
     * sendMessage, and no guide is shown.
     */
    private String touid;//聊天对象id
    private String tounick = "";//聊天对象昵称
    private String touavatar = "";//聊天对象头像
    private String tougender = "1";//聊天对象性别
    /**
     * "1" means VIP. It is re-read from SPUtils on every onResume and pushed into the adapter.
     */
    private String isvip = "0";
    private String authstate = "";

    /**
     * Own id, nickname, avatar and gender come from SPUtils in initData and are copied into
     * invitation payloads and push titles.
     */
    private String userid;//聊天用户id
    private String nickname;//用户昵称
    private String avatar;//用户头像
    private String gender;//用户性别

    /**
     * Request codes let onActivityResult tell camera, gallery, file picker and image preview
     * apart. They must stay distinct from each other and from Constant.BackPayCode, because the
     * else-if chain takes the first match.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int IMAGE_STORE = 200;
    private static final int FILE_CODE = 300;
    private static final int IMAGE_PREVIEW = 400;
    private static final int VIDEO_RECORD = 500;

    /**
     * Held oldest first and newest last. Single new messages are appended, and history pages are
     * inserted at index 0.
     */
    private List<Message> messageList = new ArrayList<>();

    /**
     * One recorder serves every voice note. Recording starts in startSendVoice and stops in
     * endSendVoice or cancelSendVoice.
     */
    private RecorderUtil recorder = new RecorderUtil();//录音类
    private FrameLayout danmu_layout;//弹幕布局
    private DanmuPresenter mDanmuPresenter;//弹幕显示逻辑
    private CommonDialog dialog;//通用弹窗
    private BaseTitle chat_title;//标题栏
    private ImageView chat_follow, chat_report;//关注用户、举报用户
    /**
     * "1" when the user follows the peer. It is set by initHeadView and after a successful
     * changeFollow.
     */
    private String isfollow = "0";//是否关注
    private TextView piao_ask_num, piao_ask_gift_send;
    private ImageView piao_ask_gift_img;
    private ObjectAnimator piao_into_anim, piao_out_anim;
    /**
     * Off-screen translationX of the gift-request banner. It is captured once in initView after
     * the Arabic sign flip, and both animators move between this value and 0.
     */
    private float mPiao_fromX;
    /**
     * Message ids that were already turned into banner events. A request seen by both a history
     * load and a live message is therefore queued only once.
     */
    private Set<String> mNoReadAskMsgIDs = new HashSet<>();
    /**
     * Gift requests that still wait for an answer. sendPiaoAskGift removes the current one, and
     * the slide-out end then shows the last remaining entry.
     */
    private List<NoreadaskgiftEvent> mNoReadAskMsgs = new ArrayList<>();
    /**
     * The request that the banner currently shows and that its send button answers.
     */
    private NoreadaskgiftEvent mNowNoreadaskgiftEvent;
    /**
     * True from the start of a slide-in until a slide-out ends with mNoReadAskMsgs empty.
     */
    private boolean isShowAskLayout = false;
    private RelativeLayout turntable_layout;
    private LinearLayout piao_ask_gift_layout;
    /**
     * Opened in initData for the cached-profile lookup. The write handle is only opened when a
     * fetched profile has to be stored.
     */
    private SQLiteDatabase mReadableDatabase;
    private SQLiteDatabase mWriteDatabase;
    private View headView;
    private ImageView head_avatar;
    private TextView head_name, head_age;
    private ImageView head_country;
    /**
     * Inflated at most once. After inflate the stub leaves the view hierarchy and getParent()
     * returns null, which showMessage(List) checks before inflating.
     */
    private ViewStub chat_guide;
    private String to_videoprice;
    private String to_voiceprice;
    /**
     * VIP purchase pendant. Its visibility and countdown are set in onResume and its timer is
     * stopped in onDestroy.
     */
    private VipBayView payvip_pendant_layout;//VIP购买按钮
    private VoiceSendingView voiceSendingView;

    /**
     * Rebuilt on every tap of the title's more icon. The item handlers check it before dismissing.
     */
    private PopupWindow popupWindow; //popuwindow实例
    /**
     * Starts this screen. initData reads back the "identify" and "type" extras, so those keys must
     * match.
     */
    public static void navToChat(Context context, String identify, TIMConversationType type) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        // Keeps the keyboard closed when the screen opens. setImmerse sets the same mode again
        // through ImmersionBar.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must exist before initView, because initView hands it the danmu_layout container.
        mDanmuPresenter = new DanmuPresenter(new WeakReference(this));
        // initView runs first because initData writes into chatInput, chat_title, head_avatar,
        // head_name and listView.
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected boolean isImmerse() {
        return false;
    }

    @Override
    public void videoAction() {

    }

    private void setImmerse() {
        // White status bar with dark icons, content fitted to system windows, and the bar library
        // set to react to the keyboard.
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
    }

    private void initData() {
        Intent intent = getIntent();
        touid = intent.getStringExtra("identify");
        type = (TIMConversationType) intent.getSerializableExtra("type");
        // Own profile values default to empty strings when unset, except gender, which defaults to
        // "1".
        nickname = (String) SPUtils.get(Constant.u_nick, "");
        avatar = (String) SPUtils.get(Constant.u_avatar, "");
        userid = (String) SPUtils.get(Constant.u_id, "");
        gender = (String) SPUtils.get(Constant.u_gender, "1");
        presenter = new ChatPresenter(this, touid, type);
        mReadableDatabase = DbUtil.getReadableDatabase();
        // The system conversation hides the input's extra features and the title's more icon, so
        // the report and block popup cannot open there.
        if ("100".equals(touid)) {
            chatInput.setGoneChatFeatures();
            chat_title.hideMoreImg();
        }
        // Looks up a cached row for the peer in TimUserData. Only the first matching row is read.
        Cursor cursor = mReadableDatabase.query("TimUserData", new String[]{"usernick", "useravatar", "usergender"}, "userid=?", new String[]{touid}, null, null, null, null);
        if (cursor.moveToFirst()) {
            Log.e(ChatActivity.class.getName(), "1");
            tounick = cursor.getString(cursor.getColumnIndex("usernick"));
            touavatar = cursor.getString(cursor.getColumnIndex("useravatar"));
            tougender = cursor.getString(cursor.getColumnIndex("usergender"));
            Log.e(ChatActivity.class.getName(), tounick + touavatar + tougender);
            // In each branch that fills the peer's details, they are also mirrored under the chat*
            // SPUtils keys.
            SPUtils.put(Constant.chattouid, touid);
            SPUtils.put(Constant.chattounick, tounick);
            SPUtils.put(Constant.chattouavatar, touavatar);
            SPUtils.put(Constant.chattougender, tougender);
            ImgLoader.displayCircleWhiteBorder(touavatar, head_avatar, R.mipmap.default_avatar_woman);
            head_name.setText(tounick);
        } else {
            // On a cache miss, id "100" gets the fixed Assistant name and an empty avatar without
            // any lookup. Any other id is fetched by getOtherData, whose callback later updates
            // the title and adapter, so the title set below first shows the default empty
            // nickname.
            if (touid.equals("100")) {
                //系统消息
                tounick = "Assistant";
                touavatar = "";
                tougender = "1";
                SPUtils.put(Constant.chattouid, touid);
                SPUtils.put(Constant.chattounick, tounick);
                SPUtils.put(Constant.chattouavatar, touavatar);
                SPUtils.put(Constant.chattougender, tougender);
            } else {
                Log.e(ChatActivity.class.getName(), "2");
                getOtherData();
            }
        }
        cursor.close();
        chat_title.setTitleText(tounick);
        adapter = new ChatAdapter(this, R.layout.item_message, messageList);
        adapter.setData(touid, touavatar, this);
        listView.setAdapter(adapter);
        // With TRANSCRIPT_MODE_NORMAL the list scrolls to the bottom on data changes only when the
        // last item was already in view.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // Touching the list collapses any open input panel. Returning false lets the list still
        // scroll and handle the gesture.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listView.setFocusable(true);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    chatInput.setInputMode(ChatInput.InputMode.NONE);
                }
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Position 0 is the header view, so the next page is requested once scrolling
                // stops with the top fully reached. The oldest listed message is passed as the
                // anchor, or null when nothing is loaded yet.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstItem == 0) {
                    presenter.getMessage(messageList.size() > 0 ? messageList.get(0).getMessage() : null);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstItem, int visibleItemCount, int totalItemCount) {
                this.firstItem = firstItem;
            }
        });
        // Issued last, once the adapter and header views exist for the ChatView callbacks these
        // requests lead to.
        presenter.start();
        presenter.getUser1V1Price(touid);
        presenter.getUserInfo(touid);
    }

    private void initView() {
        chatInput = findViewById(R.id.input_panel);
        // Lets the input panel call the ChatView methods implemented in this activity.
        chatInput.setChatView(this);

        chat_follow = findViewById(R.id.chat_follow);
        chat_report = findViewById(R.id.chat_report);
        danmu_layout = findViewById(R.id.danmu_layout);
        mDanmuPresenter.setDanmuLayout(danmu_layout);
        chat_title = findViewById(R.id.chat_title);
        chat_title.hideBottomLine();

        piao_ask_gift_layout = findViewById(R.id.ask_gift_layout);
        piao_ask_gift_img = findViewById(R.id.piao_ask_gift_img);
        piao_ask_num = findViewById(R.id.piao_ask_num);
        piao_ask_gift_send = findViewById(R.id.piao_ask_gift_send);

        // For Arabic the banner waits off the opposite screen edge. A negative layout offset such
        // as -300 becomes 300, and a positive one stays unchanged.
        if ("ar".equals((String) SPUtils.get(Constant.Language, ""))) {
            piao_ask_gift_layout.setTranslationX(Math.abs(piao_ask_gift_layout.getTranslationX()));
        }

        listView = findViewById(R.id.list);
        // Header row with the peer's avatar, name, age and flag. It occupies list position 0,
        // which the scroll listener and the setSelection offsets rely on.
        headView = LayoutInflater.from(this).inflate(R.layout.layout_chatlist_head, null);
        head_avatar = headView.findViewById(R.id.head_avatar);
        head_name = headView.findViewById(R.id.head_name);
        head_age = headView.findViewById(R.id.head_age);
        head_country = headView.findViewById(R.id.head_country);
        // Tapping the header avatar reports the click and opens the peer's detail screen.
        head_avatar.setOnClickListener(v -> {
            UmHelper.reportClickUser();
            Intent intent = new Intent(this, FriendDetailsActivity.class);
            intent.putExtra("touserid", touid);
            startActivity(intent);
        });


        listView.addHeaderView(headView);
        turntable_layout = findViewById(R.id.turntable_layout);
        voiceSendingView = findViewById(R.id.voice_sending);
        chat_guide = findViewById(R.id.chat_guide);
        payvip_pendant_layout = findViewById(R.id.payvip_pendant_layout);
        payvip_pendant_layout.setOnClickListener(this);

        turntable_layout.setOnClickListener(this);
        piao_ask_gift_send.setOnClickListener(this);
        chat_follow.setOnClickListener(this);
        chat_report.setOnClickListener(this);
        // The more icon opens a popup with report and block entries.
        chat_title.setMoreImgAction((view) -> {
          showPopuWindow(view);
        });
        setImmerse();

        // Read only after the Arabic adjustment, so both animators use the final off-screen
        // position.
        mPiao_fromX = piao_ask_gift_layout.getTranslationX();
        setPiaoAskAnim();
    }

    private void showPopuWindow(View anchorView) {
        // Builds a new popup each time. Each entry first dismisses it; report then opens
        // ComplaintActivity for the peer, and addblack asks for confirmation.
        View popupView = LayoutInflater.from(this).inflate(R.layout.chat_popuwindow, null);
        // 创建PopupWindow对象
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupView.findViewById(R.id.report).setOnClickListener((view)-> {
            // 点击事件处理
            if(popupWindow != null && popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            Intent intent = new Intent(this, ComplaintActivity.class);
            intent.putExtra("touserid", touid);
            startActivity(intent);
        });
        popupView.findViewById(R.id.addblack).setOnClickListener((view)->{
            if(popupWindow != null && popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            showAddBlackListDialog();
        });
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 获取锚点位置
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        popupWindow.setFocusable(true);
        // 透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 外部不可触摸
        popupWindow.setOutsideTouchable(false);
        // 设置窗口显示的位置
        popupWindow.showAsDropDown(anchorView);
    }

    private void showAddBlackListDialog(){
        // Uses its own local CommonDialog, so the shared dialog field is left alone. Only the yes
        // button calls presenter.addBlackList.
        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(R.string.block);
        dialog.setMessage(R.string.addblacklist_tips);
        dialog.setLeftButton(R.string.no, view -> {
            dialog.dismiss();
        });
        dialog.setRightButton(R.string.yes, view -> {
            if (presenter != null) {
                presenter.addBlackList(touid);
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * 获取用户资料
     */
    private void getOtherData() {
        // Wraps the single peer id in the list that getUsersProfile expects.
        List<String> list = new ArrayList<>();
        list.clear();
        list.add(touid);
        TIMFriendshipManager.getInstance().getUsersProfile(list, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {
                // On failure only a toast appears, and the title keeps what initData set.
                ToastUtil.show(R.string.failed_other_data);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                // Each returned profile overwrites the peer fields and the SPUtils mirror and
                // inserts a TimUserData row, so a later visit finds the peer in the cache.
                for (TIMUserProfile timUserProfile : timUserProfiles) {
                    tounick = timUserProfile.getNickName();
                    touavatar = timUserProfile.getFaceUrl();
                    // The gender is stored as its string form, built by concatenating with "".
                    tougender = "" + timUserProfile.getGender();
                    SPUtils.put(Constant.chattouid, touid);
                    SPUtils.put(Constant.chattounick, tounick);
                    SPUtils.put(Constant.chattouavatar, touavatar);
                    SPUtils.put(Constant.chattougender, tougender);
                    mWriteDatabase = DbUtil.getWriteDatabase();
                    ContentValues contentValues = new ContentValues();
                    contentValues.clear();
                    contentValues.put("userid", timUserProfile.getIdentifier());
                    contentValues.put("usernick", timUserProfile.getNickName());
                    contentValues.put("useravatar", timUserProfile.getFaceUrl());
                    contentValues.put("usergender", "" + timUserProfile.getGender());
                    mWriteDatabase.insert("TimUserData", null, contentValues);
                    contentValues.clear();
                }
                // After the loop the title and the adapter's peer avatar are updated and the list
                // redrawn. For an empty result only this redraw happens.
                chat_title.setTitleText(tounick);
                adapter.setOtherAvatar(touavatar);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 请求礼物的消息
     */
    @Subscribe
    public void onEventMainThread(AskGiftMsgEvent event) {
        // Only requests from the current peer open the dialog. The gift fields are passed as
        // string arguments, with an empty svgaurl.
        if (event != null && event.getSender().equals(touid)) {
            AskGiftDidlogFragment askGiftDidlogFragment = new AskGiftDidlogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("giftid", event.getGiftid());
            bundle.putString("giftname", event.getGiftname());
            bundle.putString("gifturl", event.getGiftimg());
            bundle.putString("giftnum", event.getGiftnum());
            bundle.putString("giftcost", event.getGiftcost());
            bundle.putString("svgaurl", "");
            askGiftDidlogFragment.setArguments(bundle);
            askGiftDidlogFragment.show(getSupportFragmentManager(), "AskGiftDidlogFragment");
        }
    }

    /**
     * 飘飘通知的
     */
    private void addPiaoEvent(NoreadaskgiftEvent event) {
        // Accepts an event only when it comes from the current peer and its message id is new. The
        // event then becomes both a queue entry and the current request.
        if (event != null && event.getSender().equals(touid) && !mNoReadAskMsgIDs.contains(event.getMsgid())) {
            Log.e("NoreadaskgiftEvent", event.toString());
            mNoReadAskMsgIDs.add(event.getMsgid());
            mNoReadAskMsgs.add(event);
            mNowNoreadaskgiftEvent = event;
            // When the banner is hidden, a slide-out that is still running is cancelled and the
            // banner snapped back to mPiao_fromX, so the slide-in starts off screen. When it is
            // already showing, only the image and count switch to the newest request.
            if (!isShowAskLayout) {
                if (piao_out_anim.isRunning() || piao_out_anim.isStarted()) {
                    piao_out_anim.cancel();
                    piao_ask_gift_layout.setTranslationX(mPiao_fromX);
                }
                ImgLoader.display(event.getGiftimg(), piao_ask_gift_img);
                // Example: a giftnum of "3" is shown as "x 3".
                piao_ask_num.setText("x " + event.getGiftnum());

                if (piao_into_anim != null) {
                    piao_into_anim.start();
                }
            } else {
                ImgLoader.display(event.getGiftimg(), piao_ask_gift_img);
                piao_ask_num.setText("x " + event.getGiftnum());
            }
        }
    }

    /**
     * 发送飘飘通知的礼物
     */
    public void sendPiaoAskGift(NoreadaskgiftEvent event) {
        // Sends the requested gift with the event's cost, then drops mNowNoreadaskgiftEvent from
        // the queue rather than the event argument. onClick passes that same object.
        presenter.sendGift(touid, event.getGiftname(), event.getGiftimg(), event.getGiftid(), event.getGiftnum(), true, event.getGiftcost());
        Log.e("NoreadaskgiftEvent", "NoreadaskgiftEvent 1 end size=" + mNoReadAskMsgs.size());
        mNoReadAskMsgs.remove(mNowNoreadaskgiftEvent);
        Log.e("NoreadaskgiftEvent", "NoreadaskgiftEvent 2 end size=" + mNoReadAskMsgs.size());
        //发送礼物后结束动画
        if (piao_out_anim != null) {
            piao_out_anim.start();
        }
    }

    /**
     * 初始化飘飘的动画
     */
    private void setPiaoAskAnim() {
        // The slide-in runs for 2000 ms from mPiao_fromX to 0, and the slide-out reverses it. With
        // mPiao_fromX at 300, the banner moves 300→0 on entry and 0→300 on exit.
        piao_into_anim =
                ObjectAnimator.ofFloat(piao_ask_gift_layout, "translationX", mPiao_fromX, 0);
        piao_into_anim.setDuration(2000);

        piao_out_anim =
                ObjectAnimator.ofFloat(piao_ask_gift_layout, "translationX", 0, mPiao_fromX);
        piao_out_anim.setDuration(2000);

        piao_into_anim.addListener(new AnimEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Set at the start rather than the end, so requests that arrive during the
                // slide-in only update the content instead of restarting the animation.
                isShowAskLayout = true;
            }
        });

        piao_out_anim.addListener(new AnimEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After a slide-out, the last entry left in the queue (the most recently added) is
                // loaded and slid in again. With an empty queue the banner stays off screen and is
                // marked hidden.
                if (mNoReadAskMsgs.size() >= 1) {
                    mNowNoreadaskgiftEvent = mNoReadAskMsgs.get(mNoReadAskMsgs.size() - 1);
                    ImgLoader.display(mNowNoreadaskgiftEvent.getGiftimg(), piao_ask_gift_img);
                    piao_ask_num.setText("x " + mNowNoreadaskgiftEvent.getGiftnum());
                    if (piao_into_anim != null) {
                        piao_into_anim.start();
                    }
                } else {
                    isShowAskLayout = false;
                }
            }
        });
    }

    @Override
    public void callVideo() {
        // Video invites are refused with a toast while the floating service runs. Otherwise the
        // click is reported and permissions are checked with type 0, which goInvite treats as
        // video.
        if (ServiceUtil.getFloatingServiceIsStart(getApplicationContext())) {
            ToastUtil.show(R.string.matching_change_tips);
        } else {
            UmHelper.reportClickSendVideoInvite("私聊页");
            checkPermission(0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.payvip_pendant_layout:
                UmHelper.reportClickDiscountVIP();
                // A VIP user tapping the pendant just hides it. Everyone else goes to the VIP
                // purchase screen.
                if ("1".equals((String) SPUtils.get(Constant.isvip, ""))) {
                    payvip_pendant_layout.setVisibility(View.INVISIBLE);
                } else {
                    startActivity(new Intent(this, PayVipBayActivity.class));
                }
                break;
            case R.id.piao_ask_gift_send:
                sendPiaoAskGift(mNowNoreadaskgiftEvent);
                break;
            case R.id.chat_follow:
                // Toggles the follow state: "1" sends "0", and any other value, including the
                // default "0", sends "1".
                changeFollow(touid, "1".equals(isfollow) ? "0" : "1");
                break;
            case R.id.chat_report:
                ReportDialog reportDialog = new ReportDialog();
                Bundle bundle = new Bundle();
                bundle.putString("touid", touid);
                reportDialog.setArguments(bundle);
                reportDialog.show(getSupportFragmentManager(), "ReportDialog");
                break;
            case R.id.turntable_layout:
                // The turntable opens only after its config reports initialised. Otherwise the tap
                // does nothing.
                if (ConfigUtils.getInstance().isTurntableInited()) {
                    UmHelper.reportIntoTurntable("私聊页");
                    startActivity(new Intent(this, TurntableActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // VIP and video-auth state are re-read on each resume, so changes made on payment screens
        // show on return.
        isvip = (String) SPUtils.get(Constant.isvip, "0");
        authstate = (String) SPUtils.get(Constant.videostate, "0");
        if (adapter != null) {
            adapter.setVipState(isvip);
        }
        if (turntable_layout != null) {
            // isshver defaults to "1" here, which hides the turntable entry unless the stored
            // value differs.
            if ("1".equals((String) SPUtils.get(Constant.isshver, "1"))) {
                turntable_layout.setVisibility(View.INVISIBLE);
            } else {
                turntable_layout.setVisibility(View.VISIBLE);
            }
        }
        //控制付费框的显示
        if (((String) SPUtils.get(Constant.ShowVip, "0")).equals("1")) {
            if (!"1".equals(isvip)) {
                payvip_pendant_layout.setVisibility(View.VISIBLE);
                payvip_pendant_layout.setEndTime();
                payvip_pendant_layout.setData();
            }
        }
    }

    /**
     * 飘屏消息的监听
     */
    @Subscribe
    public void onEventMainThread(DanmuBean event) {
        // Forwards each non-null danmu event while the presenter is still alive.
        if (event != null) {
            if (mDanmuPresenter != null) {
                mDanmuPresenter.addBackDriDanmu(event);
            }
        }
    }

    /**
     * 检查权限
     */
    private void checkPermission(final int type) {
        // On API M and above, audio, audio-settings, camera and storage permissions are requested
        // at runtime, and the invite continues only when the emitted Boolean is true. Older
        // versions grant permissions at install, so goInvite runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //这里的话需要根据回调的数据来处理
            mRxPermissions.request(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) {
                        goInvite(type);
                    } else {
                        ToastUtil.show(R.string.lack_permissions_tip);
                    }
                }
            });
        } else {
            goInvite(type);
        }
    }

    /**
     * 邀请
     *
     * @param type 0视频 1语音
     */
    private void goInvite(int type) {
        // Rapid repeat taps are dropped by the fast-click check.
        if (ConditionUtil.isFastClick()) {
            return;
        }
        Intent intent = new Intent(ChatActivity.this, InviteActivity.class);
        intent.putExtra("other_id", touid);
        intent.putExtra("other_nick", tounick);
        intent.putExtra("other_avatar", touavatar);
        // type 0 gives "video_call" and any other value gives "voice_call". The raw int is also
        // sent as callType.
        if (type == 0) {
            intent.putExtra("callMode", "video_call");
        } else {
            intent.putExtra("callMode", "voice_call");
        }
        intent.putExtra("callType", type);
        intent.putExtra("invite_type", 0);
        startActivity(intent);
    }

    /**
     * 设置提示金额
     */
    @Override
    public void setOtherPrice(String to_voice, String to_video) {
        // Keeps the peer's voice and video prices in fields and also stores them in SPUtils under
        // other_voice_price and other_video_price.
        this.to_videoprice = to_video;
        this.to_voiceprice = to_voice;
        SPUtils.put("other_voice_price", to_voice);
        SPUtils.put("other_video_price", to_video);
    }

    /**
     * 邀请弹窗
     */
    @Override
    public void showPostCallDialog(int type, String description) {
        // Reuses the shared dialog and rebinds its title, message and both buttons on every call.
        // On the invite button, type 0 sends a video invite and any other value sends a voice
        // invite.
        if (dialog == null) {
            dialog = new CommonDialog(this);
        }
        dialog.setTitle(R.string.invitation);
        dialog.setMessage(description);
        dialog.setLeftButton(R.string.invitation, (View view) -> {
            if (type == 0) {
                sendVideoInvite();
            } else {
                sendVoiceInvite();
            }
            dialog.dismiss();
        });
        dialog.setRightButton(R.string.cancel, (View view) -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * 发送语音邀请
     */
    private void sendVoiceInvite() {
        // The custom element carries own avatar, id and nickname as JSON, with description
        // "voice_game". The push extension repeats those fields and adds a timer and a pushtype.
        TIMMessage msg = new TIMMessage();

        TIMCustomElem elem = new TIMCustomElem();       //自定义消息
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from_useravatar", avatar);
            jsonObject.put("from_userid", userid);
            jsonObject.put("from_username", nickname);
            elem.setData(jsonObject.toString().getBytes());
            elem.setDesc("voice_game");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TIMMessageOfflinePushSettings m_pushSetting = new TIMMessageOfflinePushSettings();
        m_pushSetting.setEnabled(true);
        m_pushSetting.setTitle(nickname);
        m_pushSetting.setDescr(ResUtils.getString(R.string.msg_voiceinvite));
        JSONObject jsonObjectPush = new JSONObject();
        try {
            jsonObjectPush.put("from_useravatar", avatar);
            jsonObjectPush.put("from_userid", userid);
            jsonObjectPush.put("from_username", nickname);
            // The timer is in whole seconds after integer division: 5,500 ms gives "5".
            jsonObjectPush.put("timer", System.currentTimeMillis() / 1000 + "");
            jsonObjectPush.put("pushtype", "voice_game");//语音邀请
            m_pushSetting.setExt(jsonObjectPush.toString().getBytes("utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        TIMMessageOfflinePushSettings.IOSSettings iosSettings = new TIMMessageOfflinePushSettings.IOSSettings();
        iosSettings.setSound("10.caf");
        m_pushSetting.setIosSettings(iosSettings);

        msg.setOfflinePushSettings(m_pushSetting);

        //将创建的自定义消息添加至消息对象
        if (msg.addElement(elem) != 0) {
            return;
        }
        // After sending, InviteActivity opens with callMode voice_call and invite_type 0 but no
        // callType extra, unlike goInvite.
        presenter.sendOnlineMessage(msg);

        Intent intent = new Intent(ChatActivity.this, InviteActivity.class);
        intent.putExtra("other_id", touid);
        intent.putExtra("other_nick", tounick);
        intent.putExtra("other_avatar", touavatar);
        intent.putExtra("callMode", "voice_call");
        intent.putExtra("invite_type", 0);
        startActivity(intent);
    }

    /**
     * 发送视频邀请
     */
    private void sendVideoInvite() {
        // Follows the same steps as sendVoiceInvite with "video_game" and video wording, behind
        // the fast-click check.
        if (ConditionUtil.isFastClick()) {
            return;
        }
        //创建一个消息
        TIMMessage msg = new TIMMessage();

        TIMCustomElem elem = new TIMCustomElem();       //自定义消息
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from_useravatar", avatar);
            jsonObject.put("from_userid", userid);
            jsonObject.put("from_username", nickname);
            elem.setData(jsonObject.toString().getBytes());
            elem.setDesc("video_game");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TIMMessageOfflinePushSettings m_pushSetting = new TIMMessageOfflinePushSettings();
        m_pushSetting.setEnabled(true);
        m_pushSetting.setTitle(nickname);
        m_pushSetting.setDescr(ResUtils.getString(R.string.msg_videoinvite));
        JSONObject jsonObjectPush = new JSONObject();
        try {
            jsonObjectPush.put("from_useravatar", avatar);
            jsonObjectPush.put("from_userid", userid);
            jsonObjectPush.put("from_username", nickname);
            jsonObjectPush.put("timer", System.currentTimeMillis() / 1000 + "");
            jsonObjectPush.put("pushtype", "video_game");//视频邀请
            m_pushSetting.setExt(jsonObjectPush.toString().getBytes("utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        TIMMessageOfflinePushSettings.IOSSettings iosSettings = new TIMMessageOfflinePushSettings.IOSSettings();
        iosSettings.setSound("10.caf");
        m_pushSetting.setIosSettings(iosSettings);

        msg.setOfflinePushSettings(m_pushSetting);

        //将创建的自定义消息添加至消息对象
        if (msg.addElement(elem) != 0) {
            return;
        }
        presenter.sendOnlineMessage(msg);

        Intent intent = new Intent(ChatActivity.this, InviteActivity.class);
        intent.putExtra("other_id", touid);
        intent.putExtra("other_nick", tounick);
        intent.putExtra("other_avatar", touavatar);
        intent.putExtra("callMode", "video_call");
        intent.putExtra("invite_type", 0);
        startActivity(intent);
    }

    /**
     * 显示消息
     */
    @Override
    public void showMessage(TIMMessage message) {
        // A null message only redraws the list. Messages MessageFactory cannot map, and all custom
        // messages, are dropped here.
        if (message == null) {
            adapter.notifyDataSetChanged();
        } else {
            Message mMessage = MessageFactory.getMessage(message);
            if (mMessage != null && !(mMessage instanceof CustomMessage)) {
                // The first listed message gets null for setHasTime. Later ones get the message
                // currently last in the list, which will sit directly above them.
                if (messageList.size() == 0) {
                    mMessage.setHasTime(null);
                } else {
                    mMessage.setHasTime(messageList.get(messageList.size() - 1).getMessage());
                }

                // An unread incoming message whose first element is the text "cusmsg_askgift" is a
                // gift request. Its second element holds JSON that fills a NoreadaskgiftEvent
                // keyed by the message's unique id, and the method returns without listing it. If
                // parsing fails, the error is printed and the message is still not listed.
                if (!message.isSelf() && !message.isRead()) {
                    TIMElem elem = message.getElement(0);
                    if (TIMElemType.Text == elem.getType() && ((TIMTextElem) message.getElement(0)).getText().equals("cusmsg_askgift")) {
                        try {
                            String data = ((TIMTextElem) mMessage.getMessage().getElement(1)).getText();
                            JSONObject jsonObject = new JSONObject(data);
                            String giftid = jsonObject.getString("giftid");
                            String giftname = jsonObject.getString("giftname");
                            String gifturl = jsonObject.getString("gifturl");
                            String giftnum = jsonObject.getString("giftnum");
                            String giftcost = jsonObject.getString("giftcost");
                            addPiaoEvent(new NoreadaskgiftEvent(String.valueOf(mMessage.getMessage().getMsgUniqueId()), mMessage.getSender(), giftid, giftname, gifturl, giftnum, giftcost, ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }

                // Every other mapped, non-custom message is appended at the end and the adapter
                // redrawn.
                messageList.add(mMessage);
                adapter.notifyDataSetChanged();
                listView.setSelection(adapter.getCount() - 1);
            }
        }
    }

    @Override
    public void showMessage(List<TIMMessage> message) {
        // Handles a page of history. newMsgNum counts the rows actually inserted, which sets the
        // scroll position afterwards.
        int newMsgNum = 0;
        for (int i = 0; i < message.size(); ++i) {
            Message mMessage = MessageFactory.getMessage(message.get(i));
            // Unread incoming ask-gift messages in the page become banner events and are skipped,
            // as in the single-message overload. The id check in addPiaoEvent keeps a request from
            // being queued twice.
            if (mMessage != null && !mMessage.isSelf() && !mMessage.getMessage().isRead()) {
                TIMElem elem = mMessage.getMessage().getElement(0);
                if (TIMElemType.Text == elem.getType() && ((TIMTextElem) mMessage.getMessage().getElement(0)).getText().equals("cusmsg_askgift")) {
                    try {
                        String data = ((TIMTextElem) mMessage.getMessage().getElement(1)).getText();
                        JSONObject jsonObject = new JSONObject(data);
                        String giftid = jsonObject.getString("giftid");
                        String giftname = jsonObject.getString("giftname");
                        String gifturl = jsonObject.getString("gifturl");
                        String giftnum = jsonObject.getString("giftnum");
                        String giftcost = jsonObject.getString("giftcost");
                        addPiaoEvent(new NoreadaskgiftEvent(String.valueOf(mMessage.getMessage().getMsgUniqueId()), mMessage.getSender(), giftid, giftname, gifturl, giftnum, giftcost, ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }
            }
            // Messages marked deleted, typing notices and invalid custom messages are not listed
            // and not counted.
            if (mMessage != null && message.get(i).status() != TIMMessageStatus.HasDeleted) {
                if (mMessage instanceof CustomMessage
                        && (((CustomMessage) mMessage).getType() == CustomMessage.Type.TYPING
                        || ((CustomMessage) mMessage).getType() == CustomMessage.Type.INVALID)) {
                    // 跳过输入状态和无效消息
                } else {
                    ++newMsgNum;
                    // The page is handled newest first: each item goes to index 0, so older items
                    // end up above, and setHasTime receives the next, older item (null for the
                    // oldest). A page [C, B, A] ends as A, B, C ahead of existing rows, with C
                    // given B, B given A and A given null.
                    if (i != message.size() - 1) {
                        mMessage.setHasTime(message.get(i + 1));
                        messageList.add(0, mMessage);
                    } else {
                        mMessage.setHasTime(null);
                        messageList.add(0, mMessage);
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Position 0 is the header, so selecting newMsgNum puts the newest message of the page
            // at the top, with the previous first row just below it. With 20 new rows, position 20
            // is selected.
            listView.setSelection(newMsgNum);
            // The guide appears until chatGuide is "1", never for id "100", and only while the
            // stub is still in the hierarchy.
            if (!"1".equals(SPUtils.get(Constant.chatGuide, "0"))) {
                if (!"100".equals(touid) && chat_guide.getParent() != null) {
                    View inflate = chat_guide.inflate();
                    inflate.setVisibility(View.VISIBLE);
                    LinearLayout chat_guide2 = findViewById(R.id.chat_guide2);
                    TextView send_gift_tips = findViewById(R.id.send_gift_tips);
                    TextView turntable_tips = findViewById(R.id.turntable_tips);
                    // A tap while send_gift_tips is not visible hides chat_guide2 and
                    // turntable_tips and shows send_gift_tips. The next tap hides the overlay and
                    // stores chatGuide "1", so it does not return.
                    inflate.setOnClickListener((v) -> {
                        try {
                            if (send_gift_tips.getVisibility() == View.VISIBLE) {
                                inflate.setVisibility(View.GONE);
                                SPUtils.put(Constant.chatGuide, "1");
                            } else {
                                chat_guide2.setVisibility(View.INVISIBLE);
                                turntable_tips.setVisibility(View.INVISIBLE);
                                send_gift_tips.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void showRevokeMessage(TIMMessageLocator locator) {
        // A match against the locator only redraws the list. The entry stays in messageList.
        for (Message msg : messageList) {
            if (new TIMMessageExt(msg.getMessage()).checkEquals(locator)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void clearAllMessage() {
        // Empties the backing list without notifying the adapter.
        messageList.clear();
    }

    @Override
    public void onSendMessageSuccess(TIMMessage msg) {
        // A sent message goes through showMessage like an incoming one. Its ask-gift check
        // requires !isSelf, so own gift requests are listed normally.
        showMessage(msg);
    }

    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage msg) {
        try {
            // Finds the failed message by unique id, and only code 80001 attaches the
            // chat_content_bad description. Any exception in this lookup is swallowed.
            long uniqueId = msg.getMsgUniqueId();
            for (Message message : messageList) {
                long uniqueId1 = message.getMessage().getMsgUniqueId();
                if (uniqueId1 == uniqueId) {
                    if (code == 80001) {
                        message.setDesc(getString(R.string.chat_content_bad));
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            //忽略异常
        }
    }

    @Override
    public void sendImage() {
        // Picks any image through ACTION_GET_CONTENT. The result is resolved to a path and
        // previewed before sending.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE_STORE);
    }

    @Override
    public void sendPhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A null resolveActivity means no camera app handles the intent, and nothing happens. The
        // photo goes to a temp file whose Uri is kept in fileUri for onActivityResult; if no temp
        // file is created, fileUri keeps its previous value.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File file = FileUtil.getTempFile(FileUtil.FileType.IMG);
            if (file != null) {
                fileUri = Uri.fromFile(file);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    @Override
    public void sendText() {
        // The push description is the typed text itself. Id "100" goes through sendMessage and
        // other peers through sendTextMessage with touid. The input is cleared right after handing
        // off the message.
        TIMMessage message = new TextMessage(chatInput.getText()).getMessage();
        TIMMessageOfflinePushSettings m_pushSetting = new TIMMessageOfflinePushSettings();
        m_pushSetting.setTitle(nickname);
        m_pushSetting.setDescr(chatInput.getText().toString());
        message.setOfflinePushSettings(m_pushSetting);
        if (touid.equals("100")) {
            presenter.sendMessage(message);
        } else {
            presenter.sendTextMessage(message, touid);
        }
        chatInput.setText("");
    }

    @Override
    public void sendLookText(String l_text) {
        // Uses the same routing as sendText for a supplied text, with the generic look_msg push
        // description and the input left untouched.
        TIMMessage message = new TextMessage(l_text).getMessage();
        TIMMessageOfflinePushSettings m_pushSetting = new TIMMessageOfflinePushSettings();
        m_pushSetting.setTitle(nickname);
        m_pushSetting.setDescr(ResUtils.getString(R.string.look_msg));
        message.setOfflinePushSettings(m_pushSetting);
        if (touid.equals("100")) {
            presenter.sendMessage(message);
        } else {
            presenter.sendTextMessage(message, touid);
        }
    }

    @Override
    public void showSendMsgDialog() {
        // Shares the dialog field with showPostCallDialog. Opening VIP uses BackPayCode, so the
        // return runs the QuitPayboxDialog check in onActivityResult.
        if (dialog == null) {
            dialog = new CommonDialog(this);
        }
        dialog.setTitle(R.string.prompt);
        dialog.setMessage("After opening the VIP, you can chat unlimitedly. Is it open?");
        dialog.setLeftButton(R.string.open_vip, (View view) -> {
            Intent intent = new Intent(this, PayVipActivity.class);
            intent.putExtra("fromuid", touid);
            startActivityForResult(intent, Constant.BackPayCode);
            dialog.dismiss();
        });
        dialog.setRightButton(R.string.cancel, (View view) -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public void showDiamondDialog(String type) {
        // diamondsource carries the type supplied by the caller.
        PayDiamondDialog payDiamondDialog = new PayDiamondDialog();
        Bundle bundle = new Bundle();
        bundle.putString("touserid", touid);
        bundle.putString("diamondsource", type);
        payDiamondDialog.setArguments(bundle);
        payDiamondDialog.show(getSupportFragmentManager(), "PayDiamondDialog");
    }

    /**
     * 显示充值弹窗
     */
    @Override
    public void showVipDialog() {
        // Local dialog with an empty message. Confirming opens PayVipActivity with BackPayCode, as
        // showSendMsgDialog does.
        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(R.string.jump_to_vip);
        dialog.setRightButton(R.string.cancel, (View view) -> {
            dialog.dismiss();
        });
        dialog.setMessage("");
        dialog.setLeftButton(R.string.sure, v -> {
            Intent intent = new Intent(this, PayVipActivity.class);
            intent.putExtra("fromuid", touid);
            startActivityForResult(intent, Constant.BackPayCode);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * 私聊解锁
     */
    @Override
    public void showUnlockChatDialog(String touid, String toavatar, String price) {
        // VIP users never see the unlock dialog. The bundle uses the field this.touid rather than
        // the touid parameter and passes price as fromtype; toavatar is not read.
        String isvip = (String) SPUtils.get(Constant.isvip, "");
        if (isvip.equals("1")) {
            return;
        }
        UnlockDialog unlockDialog = new UnlockDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fromuid", this.touid);
        bundle.putString("fromtype", price);
        bundle.putString("show_type", "C2CChat");
        unlockDialog.setArguments(bundle);
        unlockDialog.show(getSupportFragmentManager(), "UnlockDialog");
    }

    /**
     * 语音视频解锁
     */
    @Override
    public void showUnlockLianMaiDialog(String touid, String toavatar, String price) {
        // Builds the same dialog and arguments as showUnlockChatDialog, including show_type
        // "C2CChat".
        String isvip = (String) SPUtils.get(Constant.isvip, "");
        if (isvip.equals("1")) {
            return;
        }
        UnlockDialog unlockDialog = new UnlockDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fromuid", this.touid);
        bundle.putString("fromtype", price);
        bundle.putString("show_type", "C2CChat");
        unlockDialog.setArguments(bundle);
        unlockDialog.show(getSupportFragmentManager(), "UnlockDialog");
    }

    /**
     * 初始化头部信息
     */
    @Override
    public void initHeadView(OtherDetailsBean.ResultBean.UserinfoBean userinfoBean) {
        // A null bean removes the header row entirely. Otherwise the follow icon, avatar and name
        // are set, and age and flag are shown only when they are not blank after trimming.
        if (userinfoBean != null) {
            isfollow = userinfoBean.getIsfollow();
            if ("1".equals(isfollow)) {
                chat_follow.setImageResource(R.mipmap.dynamic_more_like_sel);
            } else {
                chat_follow.setImageResource(R.mipmap.dynamic_more_like_nor);
            }
            ImgLoader.displayCircleWhiteBorder(userinfoBean.getAvatar(), head_avatar, R.mipmap.default_avatar_woman);
            head_name.setText(userinfoBean.getNickname());
            if (!userinfoBean.getAge().trim().isEmpty()) {
                head_age.setText(userinfoBean.getAge());
                head_age.setVisibility(View.VISIBLE);
            } else {
                head_age.setVisibility(View.GONE);
            }
            if (!userinfoBean.getNationalflag().trim().isEmpty()) {
                ImgLoader.displayRound(userinfoBean.getNationalflag(), head_country, 22);
                head_country.setVisibility(View.VISIBLE);
            } else {
                head_country.setVisibility(View.GONE);
            }
        } else {
            listView.removeHeaderView(headView);
        }
    }

    /**
     * 关注
     */
    public void changeFollow(String follow, String type) {
        try {
            // Plain query string, for example touserid=42&type=1, encrypted with DESUtrl before
            // the request. The call runs on the IO scheduler and delivers on the main thread.
            String json = "touserid=" + follow + "&type=" + type;
            String encrypt = DESUtrl.encryptDES(json);
            HttpUtil.getInstance().setFollowList(encrypt)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<CommBean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // The subscription is handed to addDisposable from the base class.
                    ChatActivity.this.addDisposable(d);
                }

                @Override
                public void onNext(CommBean commBean) {
                    // Only code "1" commits the new state and icon. Any other code shows the
                    // server message and leaves isfollow unchanged.
                    if ("1".equals(commBean.getCode())) {
                        isfollow = type;
                        if ("1".equals(isfollow)) {
                            chat_follow.setImageResource(R.mipmap.dynamic_more_like_sel);
                        } else {
                            chat_follow.setImageResource(R.mipmap.dynamic_more_like_nor);
                        }
                    } else {
                        ToastUtil.show(commBean.getMsg());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFile() {
        // Any file type can be picked. The chosen file then goes through sendFile's existence and
        // size checks.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, FILE_CODE);
    }

    @Override
    public void startSendVoice() {
        // The recording indicator is shown before the recorder starts.
        voiceSendingView.setVisibility(View.VISIBLE);
        voiceSendingView.showRecording();
        recorder.startRecording();
    }

    @Override
    public void endSendVoice() {
        voiceSendingView.release();
        voiceSendingView.setVisibility(View.GONE);
        recorder.stopRecording();
        // Checked after stopping: an interval below 1 or above 60 only shows a toast. So 0 is
        // rejected, 1 through 60 are sent, and 61 is rejected.
        if (recorder.getTimeInterval() < 1) {
            ToastUtil.show(getResources().getString(R.string.chat_audio_too_short));
        } else if (recorder.getTimeInterval() > 60) {
            ToastUtil.show(getResources().getString(R.string.chat_audio_too_long));
        } else {
            // Wraps the interval and the recorded file path, with summary_voice as push text.
            VoiceMessage message = new VoiceMessage(recorder.getTimeInterval(), recorder.getFilePath());
            TIMMessage timMessage = message.getMessage();
            TIMMessageOfflinePushSettings m_pushSetting = new TIMMessageOfflinePushSettings();
            m_pushSetting.setTitle(nickname);
            m_pushSetting.setDescr(ResUtils.getString(R.string.summary_voice));
            timMessage.setOfflinePushSettings(m_pushSetting);
            presenter.sendTextMessage(timMessage, touid);
        }
    }

    @Override
    public void sendVideo(String path) {
        // Wraps the video path and sends it with summary_video as push text.
        VideoMessage message = new VideoMessage(path);
        TIMMessage timMessage = message.getMessage();
        TIMMessageOfflinePushSettings m_pushSetting = new TIMMessageOfflinePushSettings();
        m_pushSetting.setTitle(nickname);
        m_pushSetting.setDescr(ResUtils.getString(R.string.summary_video));
        timMessage.setOfflinePushSettings(m_pushSetting);
        presenter.sendTextMessage(timMessage, touid);
    }

    @Override
    public void cancelSendVoice() {
        // Performs the same teardown as endSendVoice, without sending anything.
        voiceSendingView.release();
        voiceSendingView.setVisibility(View.GONE);
        recorder.stopRecording();
    }

    @Override
    public void sending() {
        // Typing notices are only sent in C2C chats. showMessage(List) never lists TYPING
        // messages.
        if (type == TIMConversationType.C2C) {
            Message message = new CustomMessage(CustomMessage.Type.TYPING);
            presenter.sendOnlineMessage(message.getMessage());
        }

    }

    @Override
    public void showDraft(TIMMessageDraft draft) {
        // Appends the draft text to whatever the input already holds.
        chatInput.getText().append(TextMessage.getString(draft.getElems()));
    }

    @Override
    public void showToast(String error) {
        ToastUtil.show(error);
    }

    @Override
    public void showGift() {
        // Opens the gift picker for the peer with channel "0" and show_type "chat".
        GiftFragment giftFragment = new GiftFragment();
        Bundle bundle = new Bundle();
        bundle.putString("touserid", touid);
        bundle.putString("channel", "0");
        bundle.putString("show_type", "chat");
        giftFragment.setArguments(bundle);
        giftFragment.show(getSupportFragmentManager(), "GiftFragment");
    }

    @Override
    public void SendGift(String giftid, String giftname, String gifturl, String num, String needgold, String extra) {
        // Forwards to sendGiftMsg. The extra argument is not passed on.
        presenter.sendGiftMsg(giftid, giftname, gifturl, num, needgold);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result previews the file at fileUri. Gallery and file-picker results resolve
        // the returned Uri to a path; if that path is null, showImagePreview and sendFile return
        // early.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && fileUri != null) {
                showImagePreview(fileUri.getPath());
            }
        } else if (requestCode == IMAGE_STORE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String path = FileUtil.getFilePath(this, data.getData());
                showImagePreview(path);
            }
        } else if (requestCode == FILE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String path = FileUtil.getFilePath(this, data.getData());
                sendFile(path);
            }
        } else if (requestCode == IMAGE_PREVIEW) {
            if (resultCode == Activity.RESULT_OK) {
                // The preview screen returns the chosen path and whether to send the original
                // image.
                boolean isOri = data.getBooleanExtra("isOri", false);
                String path = data.getStringExtra("path");
                File file = new File(path);
                if (file.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inJustDecodeBounds reads only the dimensions, so outWidth stays 0 when the
                    // file is not a decodable image.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    // A file counts as missing only when it is both empty and undecodable.
                    // 10485760 bytes is 10 × 1024 × 1024, so an image of exactly 10 MiB passes and
                    // one byte more is refused.
                    if (file.length() == 0 && options.outWidth == 0) {
                        Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                    } else if (file.length() > 10485760L) {
                        Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
                    } else {
                        ImageMessage message = new ImageMessage(path, isOri);
                        TIMMessage timMessage = message.getMessage();
                        TIMMessageOfflinePushSettings m_pushSetting = new TIMMessageOfflinePushSettings();
                        m_pushSetting.setTitle(nickname);
                        m_pushSetting.setDescr(ResUtils.getString(R.string.summary_image));
                        timMessage.setOfflinePushSettings(m_pushSetting);
                        presenter.sendTextMessage(timMessage, touid);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == VIDEO_RECORD) {

        } else if (requestCode == Constant.BackPayCode) {
            try {
                // Returning from a payment screen may show QuitPayboxDialog when
                // ifShowBackPayDialog allows it. Exceptions are printed and ignored.
                if (ConditionUtil.ifShowBackPayDialog()) {
                    QuitPayboxDialog quitPayboxDialog = new QuitPayboxDialog();
                    quitPayboxDialog.show(getSupportFragmentManager(), "QuitPayboxDialog");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showImagePreview(String path) {
        // A null path does nothing. Otherwise the preview result comes back under IMAGE_PREVIEW.
        if (path == null) return;
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, IMAGE_PREVIEW);
    }

    private void sendFile(String path) {
        // Applies the same 10 MiB limit as images. Files within it are sent as FileMessage with
        // summary_file as push text.
        if (path == null) return;
        File file = new File(path);
        if (file.exists()) {
            if (file.length() > 10485760L) {
                ToastUtil.show(getString(R.string.chat_file_too_large));
            } else {
                FileMessage message = new FileMessage(path);
                TIMMessage timMessage = message.getMessage();
                TIMMessageOfflinePushSettings m_pushSetting = new TIMMessageOfflinePushSettings();
                m_pushSetting.setTitle(nickname);
                m_pushSetting.setDescr(ResUtils.getString(R.string.summary_file));
                timMessage.setOfflinePushSettings(m_pushSetting);
                presenter.sendTextMessage(timMessage, touid);
            }
        } else {
            ToastUtil.show(getString(R.string.chat_file_not_exist));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            // Reports reading on every pause rather than per message.
            presenter.readMessages();
        }
    }

    /**
     * 发送礼物
     */
    @Override
    public void AskSendGift(String giftname, String gifturl, String gid, String num, String gifttype, String isshowLiwu) {
        // Sends the chosen gift to the peer with the true flag. gifttype is not forwarded.
        presenter.sendGift(touid, giftname, gifturl, gid, num, true, isshowLiwu);
    }


    /**
     * 请求礼物
     */
    @Override
    public void AskGift(String giftname, String gifturl, String gid, String num, String totalgift, String uid) {
        // Builds the two-element format that both showMessage overloads look for. The first text
        // element is "cusmsg_askgift", and the second holds JSON with giftid, giftname, gifturl,
        // giftnum, giftcost, a millisecond timer and pushtype. The push extension carries the same
        // JSON.
        TIMMessage message = new TIMMessage();
        TIMTextElem elem1 = new TIMTextElem();       //text消息
        elem1.setText("cusmsg_askgift");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("giftid", gid);
            jsonObject.put("giftname", giftname);
            jsonObject.put("gifturl", gifturl);
            jsonObject.put("giftnum", num);
            jsonObject.put("giftcost", totalgift);
            jsonObject.put("timer", System.currentTimeMillis() + "");
            jsonObject.put("pushtype", "cusmsg_askgift");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonstr = jsonObject.toString();
        TIMTextElem elem2 = new TIMTextElem();       //text消息
        elem2.setText(jsonstr);
        //离线消息通知
        TIMMessageOfflinePushSettings m_pushSetting = new TIMMessageOfflinePushSettings();
        m_pushSetting.setEnabled(true);
        m_pushSetting.setTitle(nickname);
        m_pushSetting.setDescr(ResUtils.getString(R.string.type_msg_gift));
        try {
            m_pushSetting.setExt(jsonObject.toString().getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        message.setOfflinePushSettings(m_pushSetting);
        // Element order matters because receivers read element 0 as the marker and element 1 as
        // the JSON. A failure on either add stops the method before sending.
        if (message.addElement(elem1) != 0) {
            return;
        }
        if (message.addElement(elem2) != 0) {
            return;
        }
        presenter.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        // Releases the presenters, dialog, animators and queues and nulls them. Cancelling a
        // running animator also fires onAnimationEnd, so the slide-out listener can run here. It
        // still finds mNoReadAskMsgs, which is cleared later, and skips the slide-in because
        // piao_into_anim is already null.
        super.onDestroy();
        UmHelper.reportChatBack();
        if (mDanmuPresenter != null) {
            mDanmuPresenter.destroy();
            mDanmuPresenter = null;
        }
        if (presenter != null) {
            presenter.stop();
            presenter = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (messageList != null) {
            messageList.clear();
            messageList = null;
        }
        if (piao_into_anim != null) {
            piao_into_anim.cancel();
            piao_into_anim = null;
        }

        if (piao_out_anim != null) {
            piao_out_anim.cancel();
            piao_out_anim = null;
        }

        if (mNoReadAskMsgs != null) {
            mNoReadAskMsgs.clear();
            mNoReadAskMsgs = null;
        }

        if (mNoReadAskMsgIDs != null) {
            mNoReadAskMsgIDs.clear();
            mNoReadAskMsgIDs = null;
        }
        if (payvip_pendant_layout != null) {
            // Stops the pendant's countdown.
            payvip_pendant_layout.stopTime();
        }
    }
}
