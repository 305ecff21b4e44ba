/*
 * Shows the payment SDKs from ConditionUtil.getPayList and marks one as selected by showing its
 * radio button. onBindViewHolder records each row's radio button in RadioList by position.
 * setRadio uses that list to hide every button, reveal the chosen one and return that row's SDK
 * id. The first row is shown as selected when bound.
 */
package com.fenlatro.hochat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.ArrayList;
import java.util.List;

public class PaySelAdapter extends RecyclerView.Adapter<PaySelAdapter.ViewHolder> {

    /**
     * Radio buttons indexed by row position. The list is rebuilt from scratch each time position 0
     * is bound, and only rows that have been bound are present.
     */
    private ArrayList<RadioButton> RadioList = new ArrayList<>();
    private final List<ConfBean.ResultBean.PaysdklistBean> payList = ConditionUtil.getPayList();

    //选择完更新
    public String setRadio(int position) {

        if (RadioList == null)
            return "";

        // Hides all recorded buttons first, so exactly one is visible afterwards; position must be
        // below the number of bound rows.
        clearRadioSel();
        RadioList.get(position).setVisibility(View.VISIBLE);
        return payList.get(position).getSdkid();
    }

    public void clearRadioSel() {
        for (int i = 0; i < RadioList.size(); i++) {
            RadioList.get(i).setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(
                MyApplication.getContext()).inflate(R.layout.item_pay_list, parent, false));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (position == 0)
            RadioList.clear();

        // The insert index is capped at the current size, so binding positions 0, 1 and 2 in order
        // gives a three-element list whose indexes match the positions.
        RadioList.add(Math.min(position, RadioList.size()), holder.radiobtn);

        // Selection is shown through visibility, not the checked state, and row 0 starts as the
        // visible one.
        if (position == 0) {
            holder.radiobtn.setVisibility(View.VISIBLE);
        } else {
            holder.radiobtn.setVisibility(View.GONE);
        }

        holder.pay_name.setText(payList.get(position).getSdkname());
        ImgLoader.display(payList.get(position).getIcourl(), holder.icon);
    }

    @Override
    public int getItemCount() {
        return payList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView pay_name;
        RadioButton radiobtn;

        public ViewHolder(@NonNull View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            pay_name = view.findViewById(R.id.pay_name);
            radiobtn = view.findViewById(R.id.radiobtn);
        }
    }
}
