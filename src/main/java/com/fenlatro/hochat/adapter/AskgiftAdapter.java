/*
 * Feeds a gift picker list: each row shows one gift's image, price and name from the list passed
 * in, and rows are recycled through a holder kept in the view's tag, so the three child lookups
 * run once per inflated row.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.GiftList;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

/**
 * 选择礼物
 */
public class AskgiftAdapter extends BaseAdapter {

    private List<GiftList.ResultBean.ListBean> giftList;
    private Context context;

    public AskgiftAdapter(List<GiftList.ResultBean.ListBean> giftList, Context context) {
        this.giftList = giftList;
        this.context = context;
    }

    @Override
    public int getCount() {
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
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder attached with setTag; recycled rows get that same holder back from getTag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_ask_gift, null);
            viewHolder = new ViewHolder();
            viewHolder.mGiftViewImg = convertView.findViewById(R.id.iv_show_gift_img);
            viewHolder.mGiftPrice = convertView.findViewById(R.id.tv_show_gift_price);
            viewHolder.mGiftName = convertView.findViewById(R.id.giftname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GiftList.ResultBean.ListBean listBean = giftList.get(position);

        // All three views are rewritten on every bind, so a recycled row never keeps the previous
        // gift's image, price or name.
        ImgLoader.display(listBean.getGiftimg(), viewHolder.mGiftViewImg);
        viewHolder.mGiftPrice.setText(listBean.getGiftprice());
        viewHolder.mGiftName.setText(listBean.getGiftname());
        return convertView;
    }

    private class ViewHolder {
        public ImageView mGiftViewImg;
        public TextView mGiftPrice;
        public TextView mGiftName;

    }
}
