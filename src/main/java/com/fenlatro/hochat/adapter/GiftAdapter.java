/*
 * Adapter for a list or grid of gifts. Rows are reused through a ViewHolder kept in the view's
 * tag. Each cell shows the gift image and name, plus a flag when the gift's svgaurl is non-empty.
 * The type picks the number shown: 0 shows the price with a diamond icon, and any other value
 * shows the gift count and hides the icon. setGiftList replaces the list and redraws.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.GiftList;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class GiftAdapter extends BaseAdapter {

    private List<GiftList.ResultBean.ListBean> giftList;
    private Context context;
    /**
     * Stays 0 unless the three-argument constructor sets it, so the two-argument constructor shows
     * prices.
     */
    private int type;

    /**
     * Stores the caller's list itself, not a copy, and redraws at once. Changes the caller makes
     * to that list later show up on the next redraw.
     */
    public void setGiftList(List<GiftList.ResultBean.ListBean> giftList) {
        this.giftList = giftList;
        notifyDataSetChanged();
    }

    public GiftAdapter(List<GiftList.ResultBean.ListBean> giftList, Context context) {
        this.giftList = giftList;
        this.context = context;
    }

    public GiftAdapter(List<GiftList.ResultBean.ListBean> giftList, Context context, int type) {
        this.giftList = giftList;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        // Needs a non-null list; neither the constructors nor setGiftList check for null.
        return giftList.size();
    }

    @Override
    public Object getItem(int position) {
        return giftList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The row is inflated without a parent, and its child views are cached in the holder so
        // later binds skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_show_gift, null);
            viewHolder = new ViewHolder();
            viewHolder.mGiftViewImg = convertView.findViewById(R.id.iv_show_gift_img);
            viewHolder.mGiftPrice = convertView.findViewById(R.id.tv_show_gift_price);
            viewHolder.mGiftName = convertView.findViewById(R.id.giftname);
            viewHolder.diamone_icon = convertView.findViewById(R.id.diamone_icon);
            viewHolder.gift_flag = convertView.findViewById(R.id.gift_flag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GiftList.ResultBean.ListBean listBean = giftList.get(position);

        ImgLoader.display(listBean.getGiftimg(), viewHolder.mGiftViewImg);


        // A null or empty URL hides the flag. Both branches set visibility because the row may be
        // reused.
        if (TextUtils.isEmpty(listBean.getSvgaurl())) {
            viewHolder.gift_flag.setVisibility(View.GONE);
        } else {
            viewHolder.gift_flag.setVisibility(View.VISIBLE);
        }

        // For example, the same gift shows its price next to the diamond with type 0, and its
        // count with no diamond with type 1.
        if (type == 0) {
            viewHolder.mGiftPrice.setText(listBean.getGiftprice());
            viewHolder.mGiftName.setText(listBean.getGiftname());
            viewHolder.diamone_icon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mGiftPrice.setText(listBean.getGiftnum());
            viewHolder.mGiftName.setText(listBean.getGiftname());
            viewHolder.diamone_icon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Child views cached once per inflated row.
     */
    private class ViewHolder {
        public ImageView mGiftViewImg;
        public TextView mGiftPrice;
        public TextView mGiftName;
        public ImageView diamone_icon;
        public ImageView gift_flag;
    }
}
