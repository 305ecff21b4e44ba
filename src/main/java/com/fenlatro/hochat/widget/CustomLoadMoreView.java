package com.fenlatro.hochat.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.fenlatro.hochat.R;

/** Load-more footer: a spinner while loading, a retry text on failure, an end text when done. */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_custom_load_more;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    public int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
