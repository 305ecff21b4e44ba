/*
 * Hosts three child list fragments (recent visitors, followed, followers) in one container and
 * switches between them from a three-tab header. onCreateView binds the tab views first, then
 * initFragment either reuses child fragments already held by the child FragmentManager or adds all
 * three, with only the visitors list visible. A tap on a tab layout goes through onClick to
 * changeTabAndFragment. That method restyles the tabs, shows the chosen child and hides the other
 * two in one transaction, and posts a RefreshUiEvent on the default EventBus. It does nothing
 * until all three child fragment fields are set.
 */
package com.fenlatro.hochat.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.RefreshUiEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 看看
 */
public class LookFragment extends SimpleImmersionFragment implements View.OnClickListener {
    /**
     * Clickable tab areas; onClick maps each one to a tab index.
     */
    private RelativeLayout look_visitors_layout,look_followed_layout,look_followers_layout;
    /**
     * Labels and indicator images are numbered 1 to 3 and belong to tab indexes 0 to 2;
     * changeTabAndFragment restyles them together.
     */
    private TextView look_tab1,look_tab2,look_tab3;
    private ImageView look_img1,look_img2,look_img3;
    /**
     * These references are kept so later show/hide transactions reach the same instances that were
     * added or restored.
     */
    private VisitorsFragment visitorsFragment; //最近访客Fragment
    private FollowedFragment followedFragment; //关注列表Fragment
    private FollowersFragment followersFragment; //粉丝列表Fragment

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_look, container, false);
        initView(view);
        initFragment();
        return view;
    }

    /**
     * After recreation the child FragmentManager may already hold these fragments, so they are
     * looked up first; adding new ones on top would put a second set into look_container.
     */
    private void initFragment(){
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof VisitorsFragment) visitorsFragment = (VisitorsFragment) f;
            else if (f instanceof FollowedFragment) followedFragment = (FollowedFragment) f;
            else if (f instanceof FollowersFragment) followersFragment = (FollowersFragment) f;
        }
        // Reuse happens only when all three are found; if any one is missing, all three fields are
        // replaced by new instances.
        if (visitorsFragment != null && followedFragment != null && followersFragment != null) return;
        visitorsFragment = new VisitorsFragment();
        followedFragment = new FollowedFragment();
        followersFragment = new FollowersFragment();

        // All three go into the same container and two are hidden at once, so a later tab switch
        // only toggles visibility instead of rebuilding views.
        getChildFragmentManager().beginTransaction().
                add(R.id.look_container,visitorsFragment).
                add(R.id.look_container,followedFragment).
                add(R.id.look_container,followersFragment).
                show(visitorsFragment).hide(followedFragment).hide(followersFragment).commit();
    }

    private void initView(View view) {
        look_visitors_layout = view.findViewById(R.id.look_visitors_layout);
        look_followed_layout = view.findViewById(R.id.look_followed_layout);
        look_followers_layout = view.findViewById(R.id.look_followers_layout);
        // All three share this fragment as listener; onClick tells them apart by view id.
        look_visitors_layout.setOnClickListener(this);
        look_followed_layout.setOnClickListener(this);
        look_followers_layout.setOnClickListener(this);

        look_tab1 = view.findViewById(R.id.look_tab1);
        look_tab2 = view.findViewById(R.id.look_tab2);
        look_tab3 = view.findViewById(R.id.look_tab3);
        look_img1 = view.findViewById(R.id.look_img1);
        look_img2 = view.findViewById(R.id.look_img2);
        look_img3 = view.findViewById(R.id.look_img3);

    }

    /**
     * Dark status-bar icons, with R.id.top_view used as the status bar placeholder.
     */
    @Override
    public void initImmersionBar() {
         ImmersionBar.with(this).
                 statusBarDarkFont(true).
                 statusBarView(R.id.top_view).
                 init();
    }

	/**
 	 * @describe 点击处理  0:显示最近访客 1:显示关注列表 2:显示粉丝列表
 	 */ 
    @Override
    public void onClick(View v) {
        // Ids without a case are ignored.
        switch (v.getId()){
            case R.id.look_followed_layout:  //关注列表
                changeTabAndFragment(1);
                break;
            case R.id.look_followers_layout:  //粉丝列表
                changeTabAndFragment(2);
                break;
            case R.id.look_visitors_layout:  //最近访客
                changeTabAndFragment(0);
                break;
        }
    }

	/**
 	 * @describe 切换到指定界面0、1、2
 	 */ 
    public void changeTabAndFragment(int type){
        // If initFragment has not set all three fields yet, the call is a no-op.
        if(visitorsFragment!=null&&followedFragment!=null&&followersFragment!=null){
            FragmentTransaction trasaction = getChildFragmentManager().beginTransaction();
            if (type==0){  //最近访客
                // The selected tab gets 14+20+15 = 49 px text, black (#000000), and its own
                // indicator image. The others get 40 px, grey #999999, and hidden indicators.
                look_tab1.setTextSize(TypedValue.COMPLEX_UNIT_PX,14+20+15);
                look_tab2.setTextSize(TypedValue.COMPLEX_UNIT_PX,40);
                look_tab3.setTextSize(TypedValue.COMPLEX_UNIT_PX,40);
                look_tab1.setTextColor(Color.parseColor("#000000"));
                look_tab2.setTextColor(Color.parseColor("#999999"));
                look_tab3.setTextColor(Color.parseColor("#999999"));
                look_img1.setVisibility(View.VISIBLE);
                look_img2.setVisibility(View.GONE);
                look_img3.setVisibility(View.GONE);
                // Show/hide keeps hidden fragments alive, so their state survives between
                // switches.
                trasaction.show(visitorsFragment).hide(followedFragment).hide(followersFragment);
                // A refresh event goes out on every switch, even when the current tab is tapped
                // again.
                EventBus.getDefault().post(new RefreshUiEvent());
            }else if (type==1){  //关注列表
                look_tab1.setTextSize(TypedValue.COMPLEX_UNIT_PX,40);
                look_tab2.setTextSize(TypedValue.COMPLEX_UNIT_PX,14+20+15);
                look_tab3.setTextSize(TypedValue.COMPLEX_UNIT_PX,40);
                look_tab1.setTextColor(Color.parseColor("#999999"));
                look_tab2.setTextColor(Color.parseColor("#000000"));
                look_tab3.setTextColor(Color.parseColor("#999999"));
                look_img1.setVisibility(View.GONE);
                look_img2.setVisibility(View.VISIBLE);
                look_img3.setVisibility(View.GONE);
                trasaction.show(followedFragment).hide(visitorsFragment).hide(followersFragment);
                EventBus.getDefault().post(new RefreshUiEvent());
            }else {  //粉丝列表
                look_tab1.setTextSize(TypedValue.COMPLEX_UNIT_PX,40);
                look_tab2.setTextSize(TypedValue.COMPLEX_UNIT_PX,40);
                look_tab3.setTextSize(TypedValue.COMPLEX_UNIT_PX,14+20+15);
                look_tab1.setTextColor(Color.parseColor("#999999"));
                look_tab2.setTextColor(Color.parseColor("#999999"));
                look_tab3.setTextColor(Color.parseColor("#000000"));
                look_img1.setVisibility(View.GONE);
                look_img2.setVisibility(View.GONE);
                look_img3.setVisibility(View.VISIBLE);
                trasaction.show(followersFragment).hide(visitorsFragment).hide(followedFragment);
                EventBus.getDefault().post(new RefreshUiEvent());
            }
            // One commit applies the show and both hides together.
            trasaction.commit();
        }
    }

}
