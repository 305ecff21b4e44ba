package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.HomeTabAdapter;
import com.fenlatro.hochat.dialog.QuitPayboxDialog;
import com.fenlatro.hochat.model.LanguageTabBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.ui.fragment.DynamicFragment;
import com.fenlatro.hochat.ui.fragment.HomeFragment;
import com.fenlatro.hochat.ui.fragment.LookFragment;
import com.fenlatro.hochat.ui.fragment.MateFragment;
import com.fenlatro.hochat.ui.fragment.MessageFragment;
import com.fenlatro.hochat.ui.fragment.MineFragment;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.ConfigUtils;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.UmHelper;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the tabs, the unread badge of the message tab, the config fetch, incoming call
 * invitations and the retention offer on back.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, TIMMessageListener,
        MateFragment.onMateStateChangeListener {

    private static final int[] TAB_NAMES = {R.string.tab_home, R.string.tab_dynamic, R.string.tab_mate,
            R.string.tab_look, R.string.tab_message, R.string.tab_mine};

    private final Fragment[] fragments = new Fragment[TAB_NAMES.length];
    private final View[] tabs = new View[TAB_NAMES.length];
    private int current = -1;
    private TextView unreadView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isImmerse() {
        return false;
    }

    @Override
    protected void main(Bundle bundle) {
        ViewGroup bar = findViewById(R.id.main_tabs);
        for (int i = 0; i < TAB_NAMES.length; i++) {
            tabs[i] = LayoutInflater.from(this).inflate(R.layout.item_main_tab, bar, false);
            ((TextView) tabs[i].findViewById(R.id.main_tab_name)).setText(TAB_NAMES[i]);
            tabs[i].setTag(i);
            tabs[i].setOnClickListener(this);
            bar.addView(tabs[i]);
            if (TAB_NAMES[i] == R.string.tab_message) {
                unreadView = tabs[i].findViewById(R.id.main_tab_unread);
            }
        }
        initHomeTabs();
        selectTab(0);
        ConfigUtils.getInstance().rquestDefConfig(new WeakReference<>(this));
        TIMManager.getInstance().addMessageListener(this);
    }

    /**
     * The Home tab's language tabs: a click keeps the tab in Constant.Home_Tab and reloads the card list.
     */
    private void initHomeTabs() {
        RecyclerView rv = findViewById(R.id.home_tab_rv);
        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        HomeTabAdapter adapter = new HomeTabAdapter(R.layout.item_home_tab, new ArrayList<>());
        adapter.setOnItemClickListener((a, v, position) -> {
            SPUtils.put(Constant.Home_Tab, adapter.getData().get(position).getTabval());
            adapter.notifyDataSetChanged();
            Fragment old = fragments[0];
            fragments[0] = new HomeFragment();
            getSupportFragmentManager().beginTransaction().remove(old).add(R.id.main_container, fragments[0]).commitAllowingStateLoss();
        });
        rv.setAdapter(adapter);
        String param = "";
        try {
            param = DESUtrl.encryptDES("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getTopTabList(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LanguageTabBean>() {
                    @Override
                    public void onNext(LanguageTabBean bean) {
                        if ("1".equals(bean.getCode())) {
                            adapter.setNewData(bean.getResult().getToptablist());
                        }
                    }
                });
    }

    private Fragment createFragment(int name) {
        switch (name) {
            case R.string.tab_home:
                return new HomeFragment();
            case R.string.tab_dynamic:
                return new DynamicFragment();
            case R.string.tab_mate:
                return new MateFragment();
            case R.string.tab_look:
                return new LookFragment();
            case R.string.tab_message:
                return new MessageFragment();
            case R.string.tab_mine:
                return new MineFragment();
            default:
                return null;
        }
    }

    private void selectTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(fragments[current]);
            tabs[current].setSelected(false);
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(TAB_NAMES[index]);
            ft.add(R.id.main_container, fragments[index]);
        } else {
            ft.show(fragments[index]);
        }
        ft.commitAllowingStateLoss();
        tabs[index].setSelected(true);
        findViewById(R.id.home_tab_rv).setVisibility(TAB_NAMES[index] == R.string.tab_home ? View.VISIBLE : View.GONE);
        current = index;
        reportTab(TAB_NAMES[index]);
    }

    private void reportTab(int name) {
        if (name == R.string.tab_mate) {
            UmHelper.reportShowMateTba();
        } else if (name == R.string.tab_look) {
            UmHelper.reportClickVisitors();
        } else if (name == R.string.tab_message) {
            UmHelper.reportShowMsgTba();
        } else if (name == R.string.tab_mine) {
            UmHelper.reportShowMeTba();
        }
    }

    @Override
    public void onClick(View v) {
        selectTab((Integer) v.getTag());
    }

    /**
     * The Match tab shows itself active while a match is being searched.
     */
    @Override
    public void MateStateChanged() {
        tabs[2].setActivated(MateFragment.MateState == 1);
    }

    /**
     * Counts the unread IM messages of all conversations into the message tab's badge.
     */
    public void getTotalUnreadNum() {
        long unread = 0;
        List<TIMConversation> list = TIMManagerExt.getInstance().getConversationList();
        for (TIMConversation conversation : list) {
            unread += new TIMConversationExt(conversation).getUnreadMessageNum();
        }
        unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Updates the badge; a peer's "video_game" or "voice_game" invitation opens the incoming call screen.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        getTotalUnreadNum();
        for (TIMMessage message : list) {
            if (message.isSelf() || message.getElementCount() == 0
                    || message.getElement(0).getType() != TIMElemType.Custom) {
                continue;
            }
            TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
            String desc = elem.getDesc();
            if (!"video_game".equals(desc) && !"voice_game".equals(desc)) {
                continue;
            }
            try {
                JSONObject data = new JSONObject(new String(elem.getData()));
                Intent intent = new Intent(this, ReceiveInviteActivity.class);
                intent.putExtra("otherid", data.getString("from_userid"));
                intent.putExtra("othernick", data.getString("from_username"));
                intent.putExtra("otheravatar", data.getString("from_useravatar"));
                intent.putExtra("isgroup", "0");
                intent.putExtra("type", "video_game".equals(desc) ? 0 : 1);
                intent.putExtra("from_type", 0);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (ConditionUtil.ifShowBackPayDialog()) {
            new QuitPayboxDialog().show(getSupportFragmentManager(), "QuitPayboxDialog");
        } else {
            super.onBackPressed();
        }
    }

    /** On start, and back from a chat: its messages are read now. */
    @Override
    protected void onResume() {
        super.onResume();
        getTotalUnreadNum();
    }

    @Override
    protected void onDestroy() {
        TIMManager.getInstance().removeMessageListener(this);
        super.onDestroy();
    }
}
