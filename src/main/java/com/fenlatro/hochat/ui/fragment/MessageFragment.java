/*
 * Shows the chat conversation list under a fixed header row, keeps it in step with the IM SDK, and
 * plays danmu overlays posted through EventBus. onViewCreated registers for events and builds the
 * danmu presenter, then initView wires the list, swipe-to-delete and SDK listeners and asks
 * ConversationListPensenter for the first load, which comes back through initView(List). Later SDK
 * callbacks, mainly onRefreshConversation, merge updates into mList, re-sort it and redraw. The
 * adapter, the click handler and the swipe handler all read the same mList. Listeners and the
 * presenter are released in onDestroyView, EventBus and the danmu presenter in onDestroy.
 */
package com.fenlatro.hochat.ui.fragment;

import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.DanmuBean;
import com.fenlatro.hochat.model.HomeListBean;
import com.fenlatro.hochat.presenter.DanmuPresenter;
import com.fenlatro.hochat.tim.ConversationListPensenter;
import com.fenlatro.hochat.tim.adapter.ConversationAdapter;
import com.fenlatro.hochat.tim.model.NomalConversation;
import com.fenlatro.hochat.ui.ChatActivity;
import com.fenlatro.hochat.ui.MainActivity;
import com.fenlatro.hochat.util.PushUtil;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.view.ConversationView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageFragment extends SimpleImmersionFragment implements View.OnClickListener, ConversationView, TIMMessageListener, TIMRefreshListener {

    private View top_view;
    private TextView title_tv;
    private RecyclerView conversation_list;
    private LinearLayoutManager layoutManager;
    private FrameLayout danmu_layout;
    private DanmuPresenter mDanmuPresenter;
    private ConversationAdapter adapter;
    /**
     * The adapter is built over this exact list object, so every update clears or edits it in
     * place; assigning a new list here would leave the adapter drawing the old one.
     */
    private List<NomalConversation> mList = new ArrayList<>();
    private ConversationListPensenter pensenter;

    private String TAG = "MessageFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_msg, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus throws if one subscriber registers twice, and the view can be recreated on the
        // same fragment instance, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The cast requires the host activity to be an AppCompatActivity; the presenter holds it
        // only weakly.
        mDanmuPresenter = new DanmuPresenter(new WeakReference<AppCompatActivity>((AppCompatActivity) getActivity()));
        initView(view);
    }

    private void initView(View view) {
        danmu_layout = view.findViewById(R.id.danmu_layout);
        mDanmuPresenter.setDanmuLayout(danmu_layout);
        top_view = view.findViewById(R.id.top_view);
        title_tv = view.findViewById(R.id.title);
        conversation_list = view.findViewById(R.id.conversation_list);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        conversation_list.setLayoutManager(layoutManager);
        adapter = new ConversationAdapter(R.layout.item_conversation, mList);
        // These SDK listeners are attached before the first load is requested, so refresh
        // callbacks may arrive before initView(List) has filled mList; they are removed in
        // onDestroyView.
        TIMManager.getInstance().addMessageListener(this);
        TIMManager.getInstance().getUserConfig().setRefreshListener(this);
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            UmHelper.reportClickMsgRecording();
            // The position is used directly as an index into mList; the header row is not routed
            // here because it has its own click listener.
            ChatActivity.navToChat(getContext(), mList.get(position).getIdentify(), mList.get(position).getType());
        });
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        // Swiping needs both the attached ItemTouchHelper and enableSwipeItem; without either,
        // onItemSwipeListener is never called.
        itemTouchHelper.attachToRecyclerView(conversation_list);
        adapter.enableSwipeItem();
        adapter.setOnItemSwipeListener(onItemSwipeListener);

        View kefuView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_kefu, null);
        ImgLoader.displayCircle(R.mipmap.ic_launcher, ((ImageView) kefuView.findViewById(R.id.kefu_img)));
        kefuView.setOnClickListener(v -> {
            //客服
            ChatActivity.navToChat(getContext(), "100", TIMConversationType.C2C);
        });
        // Added before setAdapter, the header is drawn above every conversation row.
        adapter.addHeaderView(kefuView);
        conversation_list.setAdapter(adapter);
        pensenter = new ConversationListPensenter();
        pensenter.attach(this);
        // The result arrives asynchronously through initView(List), which replaces the contents of
        // mList.
        pensenter.getConversation();
    }

    //侧滑删除会话
    OnItemSwipeListener onItemSwipeListener = new OnItemSwipeListener() {
        @Override
        public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public void clearView(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            // The conversation is looked up in mList by the index the swipe callback passes, and
            // is deleted on the SDK side by its type and peer id.
            TIMManagerExt.getInstance().deleteConversation(mList.get(i).getType(),
                    mList.get(i).getIdentify());
        }

        @Override
        public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float v, float v1, boolean b) {

        }
    };

    /**
     * Reads a cached JSON list under the key "randomJson" and shows the first five avatars blurred
     * in five icons. An empty cache leaves the icons untouched, and a non-empty one must hold at
     * least five entries because indices 0 to 4 are read unconditionally.
     */
    private void initHeaderView(View headerView) {
        ImageView icon1 = headerView.findViewById(R.id.conversation_icon1);
        ImageView icon2 = headerView.findViewById(R.id.conversation_icon2);
        ImageView icon3 = headerView.findViewById(R.id.conversation_icon3);
        ImageView icon4 = headerView.findViewById(R.id.conversation_icon4);
        ImageView icon5 = headerView.findViewById(R.id.conversation_icon5);
        String string = (String) SPUtils.get("randomJson", "");
        if (!TextUtils.isEmpty(string)) {
            final List<HomeListBean.ResultBean.ListBean> list =
                    new Gson().fromJson(string, new TypeToken<List<HomeListBean.ResultBean.ListBean>>() {
                    }.getType());
            if (list != null) {
                ImgLoader.displayRoundBlur(list.get(0).getAvatar(), icon1, R.mipmap.conversation_icon, getResources().getColor(R.color.white), 1);
                ImgLoader.displayRoundBlur(list.get(1).getAvatar(), icon2, R.mipmap.conversation_icon, getResources().getColor(R.color.white), 1);
                ImgLoader.displayRoundBlur(list.get(2).getAvatar(), icon3, R.mipmap.conversation_icon, getResources().getColor(R.color.white), 1);
                ImgLoader.displayRoundBlur(list.get(3).getAvatar(), icon4, R.mipmap.conversation_icon, getResources().getColor(R.color.white), 1);
                ImgLoader.displayRoundBlur(list.get(4).getAvatar(), icon5, R.mipmap.conversation_icon, getResources().getColor(R.color.white), 1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PushUtil.getInstance().reset();
        if (adapter != null) {
            // Re-sorts on return because conversation order, which comes from NomalConversation's
            // natural ordering, can change while the page is paused.
            Collections.sort(mList);
            adapter.notifyDataSetChanged();
        }

        MobclickAgent.onPageStart(TAG);
    }

    @Subscribe
    public void onEventMainThread(DanmuBean danmuBean) {
        // The presenter is set to null in onDestroy before EventBus is unregistered, so the null
        // check covers events delivered in between.
        if (null != danmuBean && null != mDanmuPresenter) {
            mDanmuPresenter.addBackDriDanmu(danmuBean);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void initView(List<TIMConversation> conversationList) {
        //更新UI
        mList.clear();
        for (TIMConversation conversation : conversationList) {
            mList.add(new NomalConversation(conversation));
        }
        Collections.sort(mList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        // Only redraws the existing rows; mList is neither rebuilt nor re-sorted here.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mDanmuPresenter) {
            mDanmuPresenter.destroy();
            mDanmuPresenter = null;
        }
        EventBus.getDefault().unregister(this);
        TIMManager.getInstance().removeMessageListener(this);
    }

    @Override
    public synchronized void onRefresh() {
        adapter.notifyDataSetChanged();
        // Recounting the total unread number happens only when the host is MainActivity; any other
        // host just gets the redraw.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).getTotalUnreadNum();
    }

    @Override
    public synchronized void onRefreshConversation(List<TIMConversation> conversations) {
        try {
            // Merge example: with mList [A, B] and an update [B', "100"], B' equals B, so the
            // existing wrapper B is taken out and re-added; "100" is skipped; the list is then
            // sorted, giving [A, B] in its new order.
            for (int i = 0; i < conversations.size(); i++) {
                if (!conversations.get(i).getPeer().equals("100")) {
                    NomalConversation conversation = new NomalConversation(conversations.get(i));
                    Iterator<NomalConversation> iterator = mList.iterator();
                    while (iterator.hasNext()) {
                        NomalConversation c = iterator.next();
                        // Matching uses NomalConversation.equals, and the existing wrapper object
                        // is kept rather than the new one.
                        if (conversation.equals(c)) {
                            conversation = c;
                            iterator.remove();
                            break;
                        }
                    }
                    // Only C2C conversations are put back, so a matched conversation of any other
                    // type ends up removed from mList.
                    if (conversation.getType() == TIMConversationType.C2C) {
                        mList.add(conversation);
                    }
                }

            }
            Collections.sort(mList);
            adapter.notifyDataSetChanged();
        }catch (Exception e){

        }

    }

    @Override
    public void showLoadingDialog(String str) {

    }

    @Override
    public void dissmissLoadingDialog() {

    }

    @Override
    public void showNetError() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TIMManager.getInstance().removeMessageListener(this);
        TIMManager.getInstance().getUserConfig().setRefreshListener(null);
        // Detaching stops the presenter from calling back into a view that no longer exists; it is
        // set to null because a new view builds a new presenter in initView.
        pensenter.detach();
        pensenter = null;
    }

    @Override
    public void initImmersionBar() {
        // top_view acts as the status-bar placeholder so the content starts below the bar, and
        // dark icons are used on the light bar.
        ImmersionBar.with(this)
                .statusBarView(top_view)
                .statusBarDarkFont(true)
                .init();
    }

}
