/*
 * Renders visitor cards through BaseQuickAdapter in two modes chosen by the isvip flag. When the
 * flag is "1", a card shows a sharp avatar, name, sign, age, country flag and video price, and
 * taps on the avatar and video button go to a VisitorListener. In any other case the avatar is
 * blurred, details and the video button are hidden, click handlers are cleared, and only
 * placeholder rows and an online status indicator are shown. setIsvip rebinds every row so that a
 * change of mode shows at once.
 */
package com.fenlatro.hochat.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.VisitorBean;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class VisitorAdapter extends BaseQuickAdapter<VisitorBean.ResultBean.ListBean, BaseViewHolder> {

    /**
     * Compared only against "1"; any other value, including null, selects the locked mode.
     */
    private String isvip;

    public VisitorAdapter(int layoutResId, List<VisitorBean.ResultBean.ListBean> data, String isvip) {
        super(layoutResId, data);
        this.isvip = isvip;
    }

    public void setIsvip(String isvip) {
        this.isvip = isvip;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, VisitorBean.ResultBean.ListBean item) {
        if ("1".equals(isvip)) {
            ImgLoader.displayRound(item.getAvatar(), (ImageView) helper.getView(R.id.visitor_item_img), R.drawable.noimg, 5.0F);
            helper.getView(R.id.visitor_item_name).setVisibility(View.VISIBLE);
            helper.getView(R.id.visitor_item_sign).setVisibility(View.VISIBLE);
            helper.setText(R.id.visitor_item_name, item.getNickname());
            helper.setText(R.id.visitor_item_sign, item.getPersonalsign());

            // The placeholder rows used by the locked mode are hidden here. Because holders are
            // recycled between modes, each view's visibility is set explicitly in both branches.
            helper.getView(R.id.visitor_name_linear).setVisibility(View.GONE);
            helper.getView(R.id.visitor_sign_linear).setVisibility(View.GONE);
            helper.getView(R.id.visitor_online_linear).setVisibility(View.GONE);

            helper.getView(R.id.visitor_info_linear).setVisibility(View.VISIBLE);
            helper.getView(R.id.visitor_price_linear).setVisibility(View.VISIBLE);

            helper.getView(R.id.visitor_item_video).setVisibility(View.VISIBLE);

            helper.getView(R.id.visitor_item_shadow).setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(item.getAge())) {
                helper.getView(R.id.visitor_age_linear).setVisibility(View.VISIBLE);
                helper.setText(R.id.visitor_item_age, item.getAge());
            } else {
                helper.getView(R.id.visitor_age_linear).setVisibility(View.GONE);
            }

            if (item.getNationalflag().equals("")) {
                helper.getView(R.id.visitor_item_country).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.visitor_item_country).setVisibility(View.VISIBLE);
                ImgLoader.displayRound(item.getNationalflag(), (ImageView) helper.getView(R.id.visitor_item_country), 40);
            }
            // This re-checks the price row that was made visible above and hides it again when no
            // video price is given. A price of "30" shows as "30/min".
            if (!TextUtils.isEmpty(item.getVideoprice())) {
                helper.getView(R.id.visitor_price_linear).setVisibility(View.VISIBLE);
                helper.setText(R.id.visitor_item_price, item.getVideoprice() + "/min");
            } else {
                helper.getView(R.id.visitor_price_linear).setVisibility(View.GONE);
            }

            // The lambdas read visitorListener when tapped, not when bound, so a listener set
            // after binding still receives clicks.
            helper.getView(R.id.visitor_item_img).setOnClickListener(view -> {
                if (visitorListener != null) {
                    visitorListener.onDetailClick(item);
                }
            });
            helper.getView(R.id.visitor_item_video).setOnClickListener(view -> {
                if (visitorListener != null) {
                    visitorListener.onVideoClick(item);
                }
            });
        } else {
            ImgLoader.displayRadiusBlur(item.getAvatar(), (ImageView) helper.getView(R.id.visitor_item_img), R.drawable.noimg, 20, 5, 4);
            // Handlers are cleared so that a holder last bound in VIP mode cannot open details or
            // start a video while locked.
            helper.getView(R.id.visitor_item_img).setOnClickListener(null);
            helper.getView(R.id.visitor_item_video).setOnClickListener(null);
            helper.getView(R.id.visitor_item_name).setVisibility(View.GONE);
            helper.getView(R.id.visitor_item_sign).setVisibility(View.GONE);

            helper.getView(R.id.visitor_name_linear).setVisibility(View.VISIBLE);
            helper.getView(R.id.visitor_sign_linear).setVisibility(View.VISIBLE);
            helper.getView(R.id.visitor_online_linear).setVisibility(View.VISIBLE);

            helper.getView(R.id.visitor_item_shadow).setVisibility(View.GONE);
            if (TextUtils.isEmpty(item.getOnlinestatecolor())) {
                helper.getView(R.id.visitor_online_circle).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.visitor_online_circle).setVisibility(View.VISIBLE);
                ImageView onlineCircle = helper.getView(R.id.visitor_online_circle);
                // mutate() gives this view its own drawable state, so recolouring one visitor's
                // status dot does not change the drawable shared by other rows. The background
                // must be a GradientDrawable for the cast to succeed.
                GradientDrawable drawable = (GradientDrawable) onlineCircle.getBackground().mutate();
                // Color.parseColor expects a form such as "#00FF00" and throws
                // IllegalArgumentException on a string it cannot parse.
                drawable.setColor(Color.parseColor(item.getOnlinestatecolor()));//指定颜色
                onlineCircle.setBackground(drawable);
            }
            if (!TextUtils.isEmpty(item.getOnlinestatetxt())) {
                helper.getView(R.id.visitor_online_tv).setVisibility(View.VISIBLE);
                TextView onlineTv = helper.getView(R.id.visitor_online_tv);
                // The status text is always set; its colour only when a colour is present.
                helper.setText(R.id.visitor_online_tv, item.getOnlinestatetxt());
                if (!TextUtils.isEmpty(item.getOnlinestatecolor())) {
                    onlineTv.setTextColor(Color.parseColor(item.getOnlinestatecolor()));//指定颜色
                }
            } else {
                helper.getView(R.id.visitor_online_tv).setVisibility(View.GONE);
            }

            helper.getView(R.id.visitor_info_linear).setVisibility(View.GONE);
            helper.getView(R.id.visitor_price_linear).setVisibility(View.GONE);

            helper.getView(R.id.visitor_item_video).setVisibility(View.GONE);

        }
    }

    /**
     * Public and may be null; every click path checks it before use.
     */
    public VisitorListener visitorListener;

    public void setVisitorListener(VisitorListener visitorListener) {
        this.visitorListener = visitorListener;
    }

    public interface VisitorListener {
        void onDetailClick(VisitorBean.ResultBean.ListBean item);

        void onVideoClick(VisitorBean.ResultBean.ListBean item);
    }
}
