/*
 * Supplies rows for an AdapterView from a list of diamond price entries, reusing row views through
 * a ViewHolder stored as each view's tag. Each row gets an optional badge, a price from
 * BillingUtil, a diamond count with an optional bonus, and one of six visual themes. The theme is
 * chosen by position modulo 6, so the styling repeats every six rows. Unlike the RecyclerView
 * adapters, every entry in the list is shown. When the stored language is Arabic or the device
 * locale is right-to-left, the bonus and count swap places inside their row so the bonus comes
 * first.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;

import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.interfaces.OnItemClickListener;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.util.pay.BillingUtil;

import java.util.ArrayList;
import java.util.Locale;

public class DiamondPayAdapter extends BaseAdapter {

    private ArrayList<ConfBean.ResultBean.DiamondpricelistBean> list;
    private LayoutInflater inflater;
    private OnItemClickListener listener;


    public DiamondPayAdapter(Context context, ArrayList<ConfBean.ResultBean.DiamondpricelistBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means there is no row to reuse, so one is inflated, its children are looked
        // up once and the holder is kept in the tag. A recycled view returns its holder from the
        // tag instead. For that reason every setter below must reset all the state the previous
        // entry left behind.
        if (view == null) {
            view = inflater.inflate(R.layout.item_diamond_pay, null);
            holder = new ViewHolder();
            holder.money = view.findViewById(R.id.money_num);
            holder.zhekou = view.findViewById(R.id.zhekou_tv);
            holder.zhekou_fl = view.findViewById(R.id.zhekou_fl);
            holder.diamond = view.findViewById(R.id.diamond_num);
            holder.diamond_give = view.findViewById(R.id.diamond_give);
            holder.diamond_ll = view.findViewById(R.id.diamond_ll);
            holder.diamond_icon = view.findViewById(R.id.diamond_icon);
            holder.root = view.findViewById(R.id.root);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Only an exact empty string hides the badge. GONE, unlike the INVISIBLE used in the
        // dialog adapters, frees the badge's space. The container and its text are hidden and
        // shown together.
        if ("".equals(list.get(i).getExtraGiveTxt())) {
            holder.zhekou_fl.setVisibility(View.GONE);
            holder.zhekou.setVisibility(View.GONE);
        } else {
            holder.zhekou_fl.setVisibility(View.VISIBLE);
            holder.zhekou.setVisibility(View.VISIBLE);
            // The check is case-sensitive and is not preceded by uppercasing. "20% OFF " is shown
            // trimmed as "20% OFF", while "20%" becomes "20%OFF" with no space or line break.
            holder.zhekou.setText((list.get(i)
                    .getExtraGiveTxt()
                    .contains("OFF")) ? list.get(i)
                    .getExtraGiveTxt().trim() : list.get(i).getExtraGiveTxt() + "OFF");
        }

        // Picks one of six themes by position: rows 0 and 6 get the first theme, and row 7 gets
        // the second (7 % 6 = 1). Each branch sets the icon, background, text colours and bonus
        // background, so a reused row always receives a full theme.
        int index = i % 6;
        if (index == 0) {
            // An empty image URL uses the theme's local drawable. Otherwise the URL is loaded
            // through ImgLoader, with the same drawable id passed as its third argument.
            if ("".equals(list.get(i).getImgurl())) {
                Drawable drawable = ContextCompat.getDrawable(MyApplication.getContext(),  R.mipmap.turntable_diamond_1);
                holder.diamond_icon.setImageDrawable(drawable);
            } else {
                ImgLoader.display(list.get(i).getImgurl(), holder.diamond_icon, R.mipmap.turntable_diamond_1);
            }
            holder.root.setBackgroundResource(R.mipmap.pay_diamond_bg1);
            holder.diamond.setTextColor(MyApplication.getContext().getResources().getColor(R.color.pay_diamond_money1));
            holder.diamond_give.setTextColor(MyApplication.getContext().getResources().getColor(R.color.pay_diamond_money1));
            holder.diamond_give.setBackgroundResource(R.drawable.pay_diamond_give1);
        } else if (index == 1) {
            if ("".equals(list.get(i).getImgurl())) {
                Drawable drawable = ContextCompat.getDrawable(MyApplication.getContext(),  R.mipmap.turntable_diamond_2);
                holder.diamond_icon.setImageDrawable(drawable);
            } else {
                ImgLoader.display(list.get(i).getImgurl(), holder.diamond_icon, R.mipmap.turntable_diamond_2);
            }
            holder.root.setBackgroundResource(R.mipmap.pay_diamond_bg2);
            holder.diamond.setTextColor(MyApplication.getContext().getResources().getColor(R.color.pay_diamond_money2));
            holder.diamond_give.setTextColor(MyApplication.getContext().getResources().getColor(R.color.pay_diamond_money2));
            holder.diamond_give.setBackgroundResource(R.drawable.pay_diamond_give2);
        } else if (index == 2) {
            if ("".equals(list.get(i).getImgurl())) {
                Drawable drawable = ContextCompat.getDrawable(MyApplication.getContext(), R.mipmap.turntable_diamond_3);
                holder.diamond_icon.setImageDrawable(drawable);
            } else {
                ImgLoader.display(list.get(i).getImgurl(), holder.diamond_icon, R.mipmap.turntable_diamond_3);
            }
            holder.root.setBackgroundResource(R.mipmap.pay_diamond_bg3);
            holder.diamond.setTextColor(MyApplication.getContext().getResources().getColor(R.color.pay_diamond_money3));
            holder.diamond_give.setTextColor(MyApplication.getContext().getResources().getColor(R.color.pay_diamond_money3));
            holder.diamond_give.setBackgroundResource(R.drawable.pay_diamond_give3);
        } else if (index == 3) {
            if ("".equals(list.get(i).getImgurl())) {
                Drawable drawable = ContextCompat.getDrawable(MyApplication.getContext(),  R.mipmap.turntable_diamond_4);
                holder.diamond_icon.setImageDrawable(drawable);
            } else {
                ImgLoader.display(list.get(i).getImgurl(), holder.diamond_icon, R.mipmap.turntable_diamond_4);
            }
            holder.root.setBackgroundResource(R.mipmap.pay_diamond_bg4);
            holder.diamond.setTextColor(MyApplication.getContext().getResources().getColor(R.color.pay_diamond_money4));
            holder.diamond_give.setTextColor(MyApplication.getContext().getResources().getColor(R.color.pay_diamond_money4));
            holder.diamond_give.setBackgroundResource(R.drawable.pay_diamond_give4);
        } else if (index == 4) {
            if ("".equals(list.get(i).getImgurl())) {
                Drawable drawable = ContextCompat.getDrawable(MyApplication.getContext(),  R.mipmap.turntable_diamond_5);
                holder.diamond_icon.setImageDrawable(drawable);
            } else {
                ImgLoader.display(list.get(i).getImgurl(), holder.diamond_icon, R.mipmap.turntable_diamond_5);
            }
            holder.root.setBackgroundResource(R.mipmap.pay_diamond_bg5);
            holder.diamond.setTextColor(MyApplication.getContext().getResources().getColor(R.color.pay_diamond_money5));
            holder.diamond_give.setTextColor(MyApplication.getContext().getResources().getColor(R.color.pay_diamond_money5));
            holder.diamond_give.setBackgroundResource(R.drawable.pay_diamond_give5);
        } else if (index == 5) {
            if ("".equals(list.get(i).getImgurl())) {
                Drawable drawable = ContextCompat.getDrawable(MyApplication.getContext(),  R.mipmap.turntable_diamond_6);
                holder.diamond_icon.setImageDrawable(drawable);
            } else {
                ImgLoader.display(list.get(i).getImgurl(), holder.diamond_icon, R.mipmap.turntable_diamond_6);
            }
            holder.root.setBackgroundResource(R.mipmap.pay_diamond_bg6);
            holder.diamond.setTextColor(MyApplication.getContext().getResources().getColor(R.color.pay_diamond_money6));
            holder.diamond_give.setTextColor(MyApplication.getContext().getResources().getColor(R.color.pay_diamond_money6));
            holder.diamond_give.setBackgroundResource(R.drawable.pay_diamond_give6);
        }
        // The SKU id and a "$ "-prefixed price string go to BillingUtil, and its result is the
        // price shown.
        holder.money.setText(BillingUtil.getLocalPrice(list.get(i).getPriceskuid(),"$ " + list.get(i).getPrice()));
        holder.diamond.setText(list.get(i).getDiamond());

        // TextUtils.isEmpty treats both null and "" as empty, so the bonus view is hidden in
        // either case and no text is set on it.
        if (!TextUtils.isEmpty(list.get(i).getExtraGiveDiamond())) {
            holder.diamond_give.setVisibility(View.VISIBLE);
            holder.diamond_give.setText(list.get(i).getExtraGiveDiamond());
        }else {
            holder.diamond_give.setVisibility(View.GONE);
        }


        // Captures i from this getView call. The listener must be set before the first tap, since
        // it is called without a check.
        holder.root.setOnClickListener(view1 -> listener.onItemClick(list.get(i), i));

        // Language code saved through SPUtils under Constant.Language, or "" when nothing is
        // stored. Arabic forces the swapped order even when the device locale is left-to-right.
        String language = (String) SPUtils.get(Constant.Language, "");
        if ("ar".equals(language) || TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            // removeAllViews detaches every child of diamond_ll, then the bonus and the count are
            // added back with the bonus first. Any other child of that layout would not return.
            holder.diamond_ll.removeAllViews();
            holder.diamond_ll.addView(holder.diamond_give);
            holder.diamond_ll.addView(holder.diamond);
        }

        return view;
    }

    public void setClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row rather than on every
     * getView.
     */
    class ViewHolder {
        TextView money, zhekou, diamond, diamond_give;
        FrameLayout zhekou_fl;
        ImageView diamond_icon;
        RelativeLayout root;
        LinearLayout diamond_ll;
    }


}
