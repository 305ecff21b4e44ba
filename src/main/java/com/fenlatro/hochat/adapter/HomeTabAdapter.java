/*
 * Binds language tabs. The tab whose value matches the stored Home_Tab preference gets the
 * 0xFFFF5866 title color and a visible underline; every other tab gets the black9 color and no
 * underline.
 */
package com.fenlatro.hochat.adapter;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.LanguageTabBean;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;

import java.util.List;

public class HomeTabAdapter extends BaseQuickAdapter<LanguageTabBean.ResultBean.TopTabListBean, BaseViewHolder> {
    public HomeTabAdapter(int layoutResId, List<LanguageTabBean.ResultBean.TopTabListBean> data) {
        super(layoutResId,data);
    }
    @Override
    protected void convert(BaseViewHolder helper, LanguageTabBean.ResultBean.TopTabListBean item) {
        helper.setText(R.id.item_tab_name, item.getTabname());
        // The preference is read on every bind, so a newly chosen tab shows only after the rows
        // are bound again; TextUtils.equals also treats two nulls as equal.
        if (TextUtils.equals(item.getTabval(),(String)SPUtils.get(Constant.Home_Tab,""))) {
            helper.setTextColor(R.id.item_tab_name, 0xFFFF5866);
            helper.setGone(R.id.item_tab_di, true);
        }else {
            helper.setTextColor(R.id.item_tab_name, ContextCompat.getColor(helper.itemView.getContext(), R.color.black9));
            helper.setGone(R.id.item_tab_di, false);
        }
    }
}
