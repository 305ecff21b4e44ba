/*
 * Binds visitor items into uneven-height cards by giving each card's root a fixed height and side
 * margins chosen from its layout position, then fills in age, nickname, avatar and flag. The
 * heights and margin are converted from dp once, when the class loads, using the application
 * context.
 */
package com.fenlatro.hochat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.VisitorBean;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.widget.DisplayUtil;

import java.util.List;

public class VisitorsAdapter extends BaseQuickAdapter<VisitorBean.ResultBean.ListBean, BaseViewHolder> {

    private static final int MARGIN = DisplayUtil.dip2px(MyApplication.getContext(), 5.0F);
    private static final int MINHEIGHT = DisplayUtil.dip2px(MyApplication.getContext(), 206.0F);
    private static final int MAXHEIGHT = DisplayUtil.dip2px(MyApplication.getContext(), 250.0F);

    public VisitorsAdapter(int layoutResId, List<VisitorBean.ResultBean.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VisitorBean.ResultBean.ListBean item) {
        View view = helper.getView(R.id.home_root);
        int pos = helper.getLayoutPosition();
        // pos % 4 picks the height: remainders 0 and 3 get the short card and 1 and 2 the tall
        // one. For example, position 6 (remainder 2) is tall and position 7 (remainder 3) is
        // short.
        int color = pos % 4;
        if (color == 0 || color == 3) {
            setStaggered(pos, MINHEIGHT, view);
        } else {
            setStaggered(pos, MAXHEIGHT, view);
        }
        // An empty age hides the age view; any other value is shown as given.
        if (item.getAge().equals("")) {
            helper.itemView.findViewById(R.id.age).setVisibility(View.GONE);
        } else {
            helper.itemView.findViewById(R.id.age).setVisibility(View.VISIBLE);
            helper.setText(R.id.age, item.getAge());
        }
        helper.setText(R.id.nick, item.getNickname());

        ImgLoader.display(item.getAvatar(), (ImageView) helper.getView(R.id.avatar), R.mipmap.def_placeholder);

        ImgLoader.displayRound(item.getNationalflag(), (ImageView) helper.getView(R.id.country_img),40);

        helper.setGone(R.id.online, false);
    }

    /**
     * Replaces the root's layout params with new full-width RelativeLayout.LayoutParams of the
     * given height, which suits a RelativeLayout parent.
     */
    private void setStaggered(int pos, int height, View layout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        // even positions get the wider margin on the start side, odd ones on the end side
        if (pos % 4 != 1 && pos % 4 != 3) {
            // Left/right and start/end margins are both set, with start/end matching left/right in
            // a left-to-right layout. For example, position 5 is odd and gets MARGIN at the start
            // and twice that at the end.
            layoutParams.setMargins(2 * MARGIN, MARGIN, MARGIN, MARGIN);
            layoutParams.setMarginStart(2 * MARGIN);
            layoutParams.setMarginEnd(MARGIN);
        } else {
            layoutParams.setMargins(MARGIN, MARGIN, 2 * MARGIN, MARGIN);
            layoutParams.setMarginStart(MARGIN);
            layoutParams.setMarginEnd(2 * MARGIN);
        }
        layout.setLayoutParams(layoutParams);
    }
}
