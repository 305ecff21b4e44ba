/*
 * Shows one GiftNum per row as text. Rows are reused through a ViewHolder kept in the view's tag.
 * getItemId returns the position, so ids change when the list changes.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.GiftNum;

import java.util.List;

public class GiftNumAdapter extends BaseAdapter {
    private List<GiftNum> list;
    private Context context;

    public GiftNumAdapter(List<GiftNum> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, and the text view is cached for reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.giftnum_item, null);
            holder.num = convertView.findViewById(R.id.giftnum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Appending "" turns the number into a String, so setText shows it as text instead of
        // reading it as a resource id.
        holder.num.setText(list.get(position).getNum() + "");
        return convertView;
    }

    class ViewHolder {
        private TextView num;
    }
}
