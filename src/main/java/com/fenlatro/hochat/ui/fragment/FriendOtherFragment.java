/*
 * Shows another user's id, signature and Facebook value, taken from the fragment arguments, with
 * the Facebook value revealed only to VIP users. onResume reads the stored VIP flag each time the
 * screen returns. It either shows the Facebook value and hides the viewfb button, or blanks the
 * value and shows the button. Tapping the button opens PayVipActivity, so coming back after buying
 * VIP re-runs the check. Page start and end are reported to MobclickAgent.
 */
package com.fenlatro.hochat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.ui.PayVipActivity;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;

public class FriendOtherFragment extends Fragment {


    private String touserid;
    private TextView uid_tv;
    private TextView facebook_tv;
    private TextView personalsign;
    private TextView viewfb;

    private String facebook;
    private String personal_sign;

    public static FriendOtherFragment getInstance() {
        FriendOtherFragment fragment = new FriendOtherFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry "touid", "facebook" and "personalsign"; a fragment created
        // without arguments fails here.
        Bundle bundle = getArguments();
        touserid = bundle.getString("touid");
        facebook = bundle.getString("facebook");
        personal_sign = bundle.getString("personalsign");
        return inflater.inflate(R.layout.fragment_friendother, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
    }

    private void initView(View view) {
        uid_tv = view.findViewById(R.id.uid_tv);
        facebook_tv = view.findViewById(R.id.facebook_tv);
        personalsign = view.findViewById(R.id.personalsign);
        viewfb = view.findViewById(R.id.viewfb);
        viewfb.setOnClickListener(v -> {
            showVipDialog();
        });
        uid_tv.setText("User ID :  " + touserid);

        // Both labels are set only once, when the view is built; the Facebook label is left to
        // onResume because it depends on VIP status.
        personalsign.setText("Signature :  " + personal_sign);

    }

    /**
     * Cached copy of the stored VIP flag; only "1" counts as VIP.
     */
    private String isVip;

    private void showVipDialog() {
        Intent intent = new Intent(getActivity(), PayVipActivity.class);
        intent.putExtra("fromuid", touserid);
        // Started from the fragment with Constant.BackPayCode, so the result is delivered to this
        // fragment.
        startActivityForResult(intent, Constant.BackPayCode);
    }

    @Override
    public void onResume() {
        // Re-read on every resume, not once, so a VIP purchase made in PayVipActivity shows up on
        // return.
        isVip = (String) SPUtils.get(Constant.isvip, "");
        if (isVip.equals("1")) {
            facebook_tv.setText("Facebook :  " + facebook);
            viewfb.setVisibility(View.GONE);
        } else {
            facebook_tv.setText("Facebook :");
            viewfb.setVisibility(View.VISIBLE);
        }
        super.onResume();
        // Paired with onPageEnd in onPause so each visible stretch is logged as one page view.
        MobclickAgent.onPageStart("FriendOtherFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FriendOtherFragment");
    }
}
