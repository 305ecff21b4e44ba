/*
 * Shows the signed-in user's own profile page. The header is first filled from values cached in
 * SPUtils, then refreshed through PersonnelPresenter, which calls back addPersonnelData with a
 * PersonnelBean. That callback rewrites the header, counters and badges, and writes the same
 * fields back into SPUtils, so the next start and other screens read the latest values. Each
 * resume requests the data again and starts an Umeng page record that onPause ends. Clicks open
 * the settings, fans, follow, diamond, VIP, phone-binding, personal-centre or turntable screens,
 * or the share and account-info dialogs, and several of them report an analytics event first.
 */
package com.fenlatro.hochat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.PersonnelBean;
import com.fenlatro.hochat.presenter.PersonnelPresenter;
import com.fenlatro.hochat.ui.BindPhoneActivity;
import com.fenlatro.hochat.ui.FansActivity;
import com.fenlatro.hochat.ui.FollowActivity;
import com.fenlatro.hochat.ui.PayDiamondActivity;
import com.fenlatro.hochat.ui.PayVipActivity;
import com.fenlatro.hochat.ui.PersonCenterActivity;
import com.fenlatro.hochat.ui.SettingActivity;
import com.fenlatro.hochat.ui.TurntableActivity;
import com.fenlatro.hochat.ui.base.BaseFragment;
import com.fenlatro.hochat.ui.base.BasePresenter;
import com.fenlatro.hochat.util.ConfigUtils;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.view.PersonnelView;

public class PersonnelFragment extends BaseFragment implements View.OnClickListener, PersonnelView {
    /**
     * Assigned only in initPresenter and cleared in onDestroy; onViewCreated and onResume use it
     * without a null check, so initPresenter must have run before either of them.
     */
    private PersonnelPresenter presenter;
    private TextView nick, userId, fansNumTv, wealthNumTv, focusNumView, ageTv;
    private ImageView setting, countryIv;
    private LinearLayout focus, fans, wealth;
    private RelativeLayout diamond, vip, share, info, bind;
    private ImageView avatar;
    private Intent intent;
    private LinearLayout age_country;
    /**
     * Kept from the latest addPersonnelData call so the avatar click can hand them to
     * PersonCenterActivity; they stay null until the first response arrives.
     */
    private String height, weight, google, country;
    /**
     * mobile starts as an empty string and is overwritten by each response before it is stored
     * under Constant.mobile.
     */
    private String gender, isguest, mobile = "";
    private ImageView vip_Iv;
    private View top_view;
    private View persen_turntable;
    /**
     * Coin balance text from the last response, shown in the wealth counter.
     */
    private String diamondnum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the presenter is attached and before onResume requests data,
        // because addPersonnelData writes to them without null checks.
        initView(view);
        presenter.attach(this);
    }

    private void initView(View view) {
        wealth = view.findViewById(R.id.wealth);
        wealth.setOnClickListener(this);
        vip_Iv = view.findViewById(R.id.user_vip);
        countryIv = view.findViewById(R.id.country);
        avatar = view.findViewById(R.id.avatar);
        top_view = view.findViewById(R.id.top_view);
        avatar.setOnClickListener(this);
        nick = view.findViewById(R.id.nick);
        userId = view.findViewById(R.id.userid);
        vip = view.findViewById(R.id.vip);
        vip.setOnClickListener(this);
        share = view.findViewById(R.id.share);
        share.setOnClickListener(this);
        setting = view.findViewById(R.id.setting);
        setting.setOnClickListener(this);
        info = view.findViewById(R.id.info);
        info.setOnClickListener(this);
        focus = view.findViewById(R.id.focus);
        focus.setOnClickListener(this);
        fans = view.findViewById(R.id.fans);
        age_country = view.findViewById(R.id.age_country);
        fans.setOnClickListener(this);
        diamond = view.findViewById(R.id.diamond);
        bind = view.findViewById(R.id.bind);
        bind.setOnClickListener(this);
        focusNumView = view.findViewById(R.id.focus_num);
        fansNumTv = view.findViewById(R.id.fans_num);
        wealthNumTv = view.findViewById(R.id.wealth_num);
        ageTv = view.findViewById(R.id.age);
        // The diamond row and the wealth counter share one click case, so both open
        // PayDiamondActivity.
        diamond.setOnClickListener(this);
        persen_turntable = view.findViewById(R.id.persen_turntable);
        persen_turntable.setOnClickListener(this);
        // Cached values fill the header at once, before any response; with nothing stored each
        // reads "", leaving an empty nick and just "ID:".
        String user_head = (String) SPUtils.get(Constant.u_avatar, "");
        String user_nick = (String) SPUtils.get(Constant.u_nick, "");
        String user_id = (String) SPUtils.get(Constant.u_id, "");

        ImgLoader.displayCircleBorder(user_head, avatar, R.mipmap.default_avatar, 0x88FFFFFF,3);
        nick.setText(user_nick);
        userId.setText("ID:" + user_id);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (persen_turntable != null) {
            // The default "1" means the turntable entry stays hidden when no value was ever
            // stored; only another stored value shows it. The null check covers a resume before
            // the view is bound.
            boolean isshver = "1".equals(SPUtils.get(Constant.isshver, "1"));
            persen_turntable.setVisibility(isshver ? View.GONE : View.VISIBLE);
        }
        // Requested on every resume, so counters and balance refresh after returning from the pay,
        // follow or fans screens.
        presenter.requestData();
        MobclickAgent.onPageStart("PersonnelFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PersonnelFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting:
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.share:
                ShareDialogFragment fragment = new ShareDialogFragment();
                fragment.show(getFragmentManager(), "ShareDialogFragment");
                break;
            case R.id.fans:
                UmHelper.reportPersClickFans();
                intent = new Intent(getActivity(), FansActivity.class);
                startActivity(intent);

                break;
            case R.id.focus:
                UmHelper.reportPersClickFollowd();
                intent = new Intent(getActivity(), FollowActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.diamond:
            case R.id.wealth:
                UmHelper.reportPersClickDiamond();
                intent = new Intent(getActivity(), PayDiamondActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.vip:
                UmHelper.reportPersClickVIP();
                intent = new Intent(getActivity(), PayVipActivity.class);
                // fromuid is sent as an empty string when VIP purchase starts from this page.
                intent.putExtra("fromuid", "");
                startActivity(intent);
                break;
            case R.id.info:
                AccountInfoDialogFragment fragmentInfo = new AccountInfoDialogFragment();
                fragmentInfo.show(getFragmentManager(), "AccountInfoDialogFragment");
                break;
            case R.id.avatar:
                intent = new Intent(getActivity(), PersonCenterActivity.class);
                // Before the first response these fields are null, so each is replaced with "" to
                // keep every extra non-null.
                intent.putExtra("height", height == null ? "" : height);
                intent.putExtra("weight", weight == null ? "" : weight);
                intent.putExtra("google", google == null ? "" : google);
                intent.putExtra("country", country == null ? "" : country);
                startActivity(intent);
                break;
            case R.id.bind:
                intent = new Intent(getActivity(), BindPhoneActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.persen_turntable:
                // Until ConfigUtils reports the turntable as initialised, this click does nothing.
                if (ConfigUtils.getInstance().isTurntableInited()) {
                    UmHelper.reportIntoTurntable("个人中心");
                    intent = new Intent(getActivity(), TurntableActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
        }

    }

    @Override
    public BasePresenter initPresenter() {
        presenter = new PersonnelPresenter();
        return presenter;
    }

    @Override
    public void initImmersionBar() {
        // top_view acts as the status-bar spacer, and status bar icons are drawn dark to suit a
        // light header.
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarView(top_view).init();
    }

    @Override
    public void addPersonnelData(PersonnelBean bean) {
        // Every read goes through bean.getResult().getUserinfo() with no null checks, so a
        // response must carry both levels; getIsvip must also be non-null because equals is called
        // on it.
        height = bean.getResult().getUserinfo().getHeight();
        weight = bean.getResult().getUserinfo().getBodyweight();
        google = bean.getResult().getUserinfo().getGoogleaccount();
        country = bean.getResult().getUserinfo().getCountry();
        mobile = bean.getResult().getUserinfo().getMobile();
        isguest = bean.getResult().getUserinfo().getIsguest();

        ImgLoader.displayCircleWhiteBorder(bean.getResult().getUserinfo().getAvatar(), avatar, R.mipmap.default_avatar);
        nick.setText(bean.getResult().getUserinfo().getNickname());
        userId.setText("ID:" + bean.getResult().getUserinfo().getUserid());
        diamondnum = bean.getResult().getUserinfo().getCoins();
        gender = bean.getResult().getUserinfo().getGender();
        String age = bean.getResult().getUserinfo().getAge();
        // Only the exact string "1" shows the VIP badge; otherwise it becomes INVISIBLE rather
        // than GONE, so it keeps its place in the layout.
        if (bean.getResult().getUserinfo().getIsvip().equals("1")) {
            vip_Iv.setVisibility(View.VISIBLE);
        } else {
            vip_Iv.setVisibility(View.INVISIBLE);
        }
        gender = bean.getResult().getUserinfo().getGender();
        fansNumTv.setText(bean.getResult().getUserinfo().getFanscount());
        focusNumView.setText(bean.getResult().getUserinfo().getFollowcount());
        wealthNumTv.setText(diamondnum);

        //加载国家icon
        ImgLoader.display(country, countryIv);
        // The row is reset to visible on every response before the checks below, so a hide from an
        // earlier response does not stick.
        age_country.setVisibility(View.VISIBLE);

        //如果 年龄为空,则默认隐藏
        if (TextUtils.isEmpty(age)) {
            ageTv.setVisibility(View.GONE);

            // The whole age-and-country row hides only when both are empty; for example, an empty
            // age with a country value keeps the row visible with just the flag.
            if (TextUtils.isEmpty(country)) {
                age_country.setVisibility(View.GONE);
            }
        } else {
            ageTv.setVisibility(View.VISIBLE);
            ageTv.setText(age);
        }
        // Storing the response lets initView show these values on the next start and lets other
        // screens read gender, VIP state, balance and counts; isLogin is set to "1" whenever a
        // profile arrives.
        SPUtils.put(Constant.isguest, isguest);
        SPUtils.put(Constant.u_id, bean.getResult().getUserinfo().getUserid());
        SPUtils.put(Constant.u_avatar, bean.getResult().getUserinfo().getAvatar());
        SPUtils.put(Constant.u_gender, gender);
        SPUtils.put(Constant.isguest, bean.getResult().getUserinfo().getIsguest());
        SPUtils.put(Constant.age, bean.getResult().getUserinfo().getAge());
        SPUtils.put(Constant.birthday, bean.getResult().getUserinfo().getBirthday());
        SPUtils.put(Constant.psersonalsign, bean.getResult().getUserinfo().getPsersonalsign());
        SPUtils.put(Constant.followcount, bean.getResult().getUserinfo().getFollowcount());
        SPUtils.put(Constant.fanscount, bean.getResult().getUserinfo().getFanscount());
        SPUtils.put(Constant.isvip, bean.getResult().getUserinfo().getIsvip());
        SPUtils.put(Constant.coins, bean.getResult().getUserinfo().getCoins());
        SPUtils.put(Constant.cash, bean.getResult().getUserinfo().getCash());
        SPUtils.put(Constant.authstate, bean.getResult().getUserinfo().getAuthstate());
        SPUtils.put(Constant.videostate, bean.getResult().getUserinfo().getVideoauthstate());
        SPUtils.put(Constant.u_nick, bean.getResult().getUserinfo().getNickname());
        SPUtils.put(Constant.isLogin, "1");
        SPUtils.put(Constant.nohistate, bean.getResult().getUserinfo().getNohistate());
        SPUtils.put(Constant.facebook, bean.getResult().getUserinfo().getFbaccount());
        SPUtils.put(Constant.mobile, mobile);

    }

    /**
     * The loading and network-error callbacks do nothing, so a failed refresh leaves the last
     * shown or cached values on screen.
     */
    @Override
    public void showLoadingDialog(String msg) {

    }

    @Override
    public void dissmissLoadingDialog() {

    }

    @Override
    public void showNetError() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching lets the presenter stop calling back into this fragment; the null check covers
        // a destroy when no presenter was ever set.
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
    }
}
