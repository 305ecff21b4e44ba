/*
 * Shows a full-screen, cancelable dialog of share targets and routes taps on them. onCreateDialog
 * builds the window and then calls initView, which finds the views inside the dialog and sets this
 * fragment as their click listener. onClick sends WhatsApp through the static ShareUtil.showShare
 * and Instagram through a ShareUtil instance, and close or root dismisses the dialog. The static
 * showShare builds an OnekeyShare request from text, image, title and URL values stored in
 * SPUtils.
 */
package com.fenlatro.hochat.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.whatsapp.WhatsApp;

import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ShareUtil;

/**
 * 分享
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Created in onCreateDialog and read later by initView and onClick, so neither may run before
     * onCreateDialog.
     */
    private Dialog dialog;

    private ImageView close;
    private LinearLayout facebook, whats, twitter, messenger, instagram;
    private RelativeLayout root, parent;
    private ImageView share_img;
    private ShareUtil shareUtil;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The content view is set here, before initView runs, because initView looks up every view
        // through dialog.findViewById.
        dialog = new Dialog(getActivity(), R.style.dialog_gift);
        dialog.setContentView(R.layout.fragment_share_dialog);
        //设置dialog是否能够被取消
        dialog.setCancelable(true);
        //点击屏幕是否被Cancel
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        //参数 表示: 设置Dialog的放置位置
        window.setGravity(Gravity.CENTER);
        //设置动画效果
        window.setWindowAnimations(R.style.DialogAnimation);

        // Making the window match the parent in both directions lets the root view fill the
        // screen, so a tap on root dismisses the dialog through onClick.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        initView();
        return dialog;
    }

    private void initView() {
        root = dialog.findViewById(R.id.root);
        root.setOnClickListener(this);
        parent = dialog.findViewById(R.id.parent);
        // The white card with rounded corners is drawn in code, replacing any background of
        // parent; setCornerRadius takes pixels, so 10 is 10 px at every screen density.
        GradientDrawable gd = new GradientDrawable(); //创建drawable
        gd.setCornerRadius(10);
        gd.setColor(ContextCompat.getColor(getActivity(), R.color.white));
        parent.setBackground(gd);
        share_img = dialog.findViewById(R.id.share_img);
        close = dialog.findViewById(R.id.close);
        close.setOnClickListener(this);
        facebook = dialog.findViewById(R.id.facebook);
        facebook.setOnClickListener(this);
        whats = dialog.findViewById(R.id.whats);
        whats.setOnClickListener(this);
        twitter = dialog.findViewById(R.id.twitter);
        twitter.setOnClickListener(this);
        messenger = dialog.findViewById(R.id.messenger);
        messenger.setOnClickListener(this);
        instagram = dialog.findViewById(R.id.instagram);
        instagram.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShareDialogFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShareDialogFragment");
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.whats) {
            ShareUtil.showShare(WhatsApp.NAME, getActivity());

        } else if (i == R.id.instagram) {
            // The instance is created on the first Instagram tap and reused for later taps until
            // onDestroy drops it.
            if (shareUtil == null) {
                shareUtil = new ShareUtil();
            }
            // The image for Instagram comes from the share_img view in the dialog, not from the
            // stored share values.
            shareUtil.InstagramShareImage(getActivity(), share_img);

        } else if (i == R.id.close || i == R.id.root) {
            dialog.dismiss();

        }
    }

    /**
     * Reads four strings from SPUtils, each defaulting to "" when unset. The title URL and site
     * URL both reuse the share URL, and the comment reuses the text. When platname is null, no
     * platform is set on the request.
     */
    public static void showShare(String platname, Context context) {
        String text = (String) SPUtils.get(Constant.Share_Content, "");
        String image = (String) SPUtils.get(Constant.Share_Img, "");
        String title = (String) SPUtils.get(Constant.Share_Title, "");
        String url = (String) SPUtils.get(Constant.Share_Url, "");
        String titleUrl = url;
        String comment = text;
        String site = "uking";
        String siteUrl = url;
        OnekeyShare oks = new OnekeyShare();
        if (platname != null) {              //指定平台时直接分享到该平台，不显示九宫格
            oks.setPlatform(platname);
        }

        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(titleUrl);
        oks.setText(text);
        oks.setImageUrl(image);
        oks.setUrl(url);
        oks.setComment(comment);
        oks.setSite(site);
        oks.setSiteUrl(siteUrl);

        // show must come last, because the request uses whatever the setters above have filled in.
        oks.show(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the instance means a new ShareUtil is built if another Instagram tap ever
        // reaches onClick.
        if (shareUtil != null) {
            shareUtil = null;
        }
    }



}
