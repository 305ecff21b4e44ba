/*
 * Feeds a grid with one image cell per expression name in the given list, using the position as
 * the id. Cells are ImageViews reused through convertView, and each name is looked up in LookUtil
 * to pick its drawable; names without a key show an empty cell.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenlatro.hochat.util.LookUtil;

import java.util.List;

/** One page of the emoticon grid: each cell shows the picture of an expression name. */
public class LookAdapter extends BaseAdapter {

    private final List<String> mList;
    private final Context mContext;

    public LookAdapter(List<String> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled view is reused only if it is an ImageView; otherwise a new cell is built, so
        // size and padding are set once per cell rather than on every bind.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            float density = mContext.getResources().getDisplayMetrics().density;
            imageView = new ImageView(mContext);
            // The height is 70 dp in pixels: at density 3 that is 210 px, with 6 dp = 18 px of
            // padding on each side.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (70 * density)));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int pad = (int) (6 * density);
            imageView.setPadding(pad, pad, pad, pad);
        }
        String name = mList.get(position);
        if (LookUtil.isHaveKey(name)) {
            imageView.setImageResource(LookUtil.getResourcesID(name));
        } else {
            // Clearing matters for recycled cells: without it, a name with no key would keep the
            // previous cell's picture.
            imageView.setImageDrawable(null);
        }
        return imageView;
    }
}
