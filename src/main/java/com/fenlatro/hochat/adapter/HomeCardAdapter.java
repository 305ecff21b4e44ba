/*
 * Supplies card views for an AdapterView-based widget from a list of profile beans. home_card_item
 * is inflated only when no recycled view is passed in, and its children are cached in a ViewHolder
 * stored as the view's tag. setBeanList swaps the list and asks the widget to redraw.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.HomeListBean;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class HomeCardAdapter extends BaseAdapter {
    private List<HomeListBean.ResultBean.ListBean> beanList;
    private Context context;

    public HomeCardAdapter(Context context, List<HomeListBean.ResultBean.ListBean> beanList) {
        super();
        this.context = context;
        this.beanList=beanList;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so the caller's later edits to that
     * list appear on the next redraw.
     */
    public void setBeanList(List<HomeListBean.ResultBean.ListBean> beanList){
        this.beanList=beanList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView index the list directly and assume a
        // position below getCount.
        return beanList == null ? 0 : beanList.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return beanList.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {
        // Ids are positions, so the same id can belong to a different bean after the list changes.
        return paramInt;
    }

    @Override
    public View getView(int paramInt, View convertView, ViewGroup paramViewGroup) {
        ViewHolder holder;
        // Only a fresh view is inflated and searched; a recycled view brings back its ViewHolder
        // through the tag, so each check below sets visibility in both branches.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.home_card_item, null);
            holder = new ViewHolder();
            holder.home_item_img = convertView.findViewById(R.id.home_item_img);
            holder.home_item_name = convertView.findViewById(R.id.home_item_name);
            holder.home_item_age = convertView.findViewById(R.id.home_item_age);
            holder.home_item_country = convertView.findViewById(R.id.home_item_country);
            holder.home_price_linear = convertView.findViewById(R.id.home_price_linear);
            holder.home_age_linear = convertView.findViewById(R.id.home_age_linear);
            holder.home_item_price = convertView.findViewById(R.id.home_item_price);
            holder.home_item_sign = convertView.findViewById(R.id.home_item_sign);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImgLoader.display(beanList.get(paramInt).getAvatar(), holder.home_item_img, R.mipmap.default_avatar_square_woman);
        holder.home_item_name.setText(beanList.get(paramInt).getNickname());
        // Age uses GONE so its row collapses, while an empty flag below uses INVISIBLE and keeps
        // its space.
        if (!TextUtils.isEmpty(beanList.get(paramInt).getAge())) {
            holder.home_age_linear.setVisibility(View.VISIBLE);
            holder.home_item_age.setText(beanList.get(paramInt).getAge());
        } else {
            holder.home_age_linear.setVisibility(View.GONE);
        }
        if (beanList.get(paramInt).getNationalflag().equals("")) {
            holder.home_item_country.setVisibility(View.INVISIBLE);
        } else {
            holder.home_item_country.setVisibility(View.VISIBLE);
            ImgLoader.displayRound(beanList.get(paramInt).getNationalflag(), holder.home_item_country,40);
        }
        // A price of "30" shows as 30/min; a null or empty price hides the price row.
        if (!TextUtils.isEmpty(beanList.get(paramInt).getVideoprice())) {
            holder.home_price_linear.setVisibility(View.VISIBLE);
            holder.home_item_price.setText(beanList.get(paramInt).getVideoprice() + "/min");
        } else {
            holder.home_price_linear.setVisibility(View.GONE);
        }
        holder.home_item_sign.setText(beanList.get(paramInt).getPersonalsign());
        return convertView;
    }

    public class ViewHolder {
        public ImageView home_item_img;
        public ImageView home_item_country;
        public TextView home_item_name;
        public TextView home_item_age;
        public LinearLayout home_price_linear, home_age_linear;
        public TextView home_item_price, home_item_sign;
    }
}
