/*
 * Backs a ListView of countries, building each row in code and reusing it through a ViewHolder
 * tag. A row shows a letter header only when it is the first row with its index letter. getView
 * decides this by mapping the row to its section with getSectionForPosition and back with
 * getPositionForSection. Headers group correctly only when the list is already sorted so that
 * equal letters are adjacent, such as the order CountryComparator produces.
 */
package com.fenlatro.hochat.widget.country;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Country rows "name  +code", with a letter header above the first row of each letter. */
public class CountrySortAdapter extends BaseAdapter implements SectionIndexer {

    private final Context mContext;
    private List<CountrySortModel> mList;

    public CountrySortAdapter(Context context, List<CountrySortModel> list) {
        mContext = context;
        // A null list becomes an empty one, so getCount works before any data arrives.
        mList = list == null ? new ArrayList<>() : list;
    }

    public void updateListView(List<CountrySortModel> list) {
        // The new list is held directly, so later changes to it show at the next refresh.
        mList = list;
        notifyDataSetChanged();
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
        ViewHolder holder;
        // Rows are built once and then recycled; the holder tag saves looking up the three
        // TextViews again.
        if (convertView == null) {
            holder = new ViewHolder();
            float d = mContext.getResources().getDisplayMetrics().density;
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            holder.letter = new TextView(mContext);
            holder.letter.setBackgroundColor(Color.parseColor("#F2F2F2"));
            holder.letter.setTextColor(Color.parseColor("#999999"));
            holder.letter.setPadding((int) (15 * d), (int) (4 * d), 0, (int) (4 * d));
            root.addView(holder.letter);
            LinearLayout row = new LinearLayout(mContext);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding((int) (15 * d), 0, (int) (30 * d), 0);
            row.setMinimumHeight((int) (48 * d));
            holder.name = new TextView(mContext);
            holder.name.setTextColor(Color.parseColor("#333333"));
            holder.name.setTextSize(15);
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.number = new TextView(mContext);
            holder.number.setTextColor(Color.parseColor("#666666"));
            holder.number.setTextSize(14);
            row.addView(holder.number);
            root.addView(row);
            convertView = root;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CountrySortModel model = mList.get(position);
        // Example: rows Albania(0), Algeria(1), Belgium(2) with letters A, A, B. Row 2 maps to
        // 'B', whose first row is 2, so its header shows; row 1 maps to 'A', first found at 0, so
        // its header is hidden.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(model.sortLetters);
        } else {
            // A recycled view may still carry a visible header, so it is hidden explicitly.
            holder.letter.setVisibility(View.GONE);
        }
        holder.name.setText(model.countryName);
        holder.number.setText(model.countryNumber);
        return convertView;
    }

    /** The char of the index letter of the row at position. */
    @Override
    public int getSectionForPosition(int position) {
        String letters = mList.get(position).sortLetters;
        // Returns the first char as an int section id; a missing or empty letter counts as '#'.
        return letters == null || letters.isEmpty() ? '#' : letters.charAt(0);
    }

    /** The first row whose index letter is section, or -1. */
    @Override
    public int getPositionForSection(int section) {
        // Linear scan from the top, so each getView call costs a pass over the rows before the
        // match.
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == section) return i;
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    private static class ViewHolder {
        TextView letter;
        TextView name;
        TextView number;
    }
}
