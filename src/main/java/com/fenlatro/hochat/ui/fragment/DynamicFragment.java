/*
 * Shows a paged feed of posts in a single-column RecyclerView whose data comes from a presenter
 * that calls back into refreshView. Pull-to-refresh asks the presenter for the first page with
 * loadData(true), and the adapter's load-more hook asks for the next page with loadData(false).
 * refreshView clears the shared mList only when page 1 arrives, then maps each entry's type string
 * to an adapter view type. Taps on parts of a row open the profile, call-invite, image-pager or
 * short-video screens, each behind ConditionUtil.isFastClick. A "more" dialog reports follow
 * changes and blocks back to the fragment so the row can be updated in place.
 */
package com.fenlatro.hochat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.DynamicAdapter;
import com.fenlatro.hochat.adapter.DynamicMultipleItem;
import com.fenlatro.hochat.dialog.DynamicMoreDialog;
import com.fenlatro.hochat.model.DynamicBean;
import com.fenlatro.hochat.model.VideoList;
import com.fenlatro.hochat.presenter.DynamicPresenter;
import com.fenlatro.hochat.ui.FriendDetailsActivity;
import com.fenlatro.hochat.ui.ImgpagerActivity;
import com.fenlatro.hochat.ui.InviteActivity;
import com.fenlatro.hochat.ui.SmallVideoActivity;
import com.fenlatro.hochat.ui.base.BaseFragment;
import com.fenlatro.hochat.ui.base.BasePresenter;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.view.DynamicView;
import com.fenlatro.hochat.widget.CustomLoadMoreView;
import com.fenlatro.hochat.widget.GridItemDecoration;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DynamicFragment extends BaseFragment implements DynamicView, SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView dynamic_rvview;
    private SwipeRefreshLayout dynamic_refresh;
    private DynamicPresenter mPresenter;
    private DynamicAdapter mAdapter;
    /**
     * Backing rows for the adapter, which receives this list at construction. refreshView mutates
     * it and then notifies the adapter, and the click handlers read rows from it by adapter
     * position.
     */
    private List<DynamicMultipleItem> mList = new ArrayList<>();

    @Override
    public BasePresenter initPresenter() {
        // Attaches this fragment as the presenter's DynamicView so loaded pages come back through
        // refreshView, and hands the same instance to the base class.
        mPresenter = new DynamicPresenter();
        mPresenter.attach(this);
        return mPresenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dynamic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Loading starts only after initView, because results are written into the refresh layout
        // and adapter created there.
        mPresenter.start();
    }

    private void initView(View view) {
        dynamic_refresh = view.findViewById(R.id.dynamic_refresh);
        dynamic_rvview = view.findViewById(R.id.dynamic_rvview);

        dynamic_refresh.setOnRefreshListener(this);

        // A span count of 1 makes the staggered layout a single vertical column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        //防止gridlayout加载时item顺序错乱
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        // Of the four side flags only the last is true, so each item gets the 15 spacing on that
        // one side only.
        dynamic_rvview.addItemDecoration(new GridItemDecoration(getActivity(), 15, getResources().getColor(R.color.translucent)) {
            @Override
            public boolean[] getItemSidesIsHaveOffsets(int position) {
                return new boolean[]{false, false, false, true};
            }
        });
        dynamic_rvview.setLayoutManager(layoutManager);
        mAdapter = new DynamicAdapter(mList, new WeakReference<>(getActivity()), new DynamicAdapter.DynamicItemChildClickListener() {
            // Shared by the avatar and invite handlers and replaced on each click; the photo
            // handler uses its own local Intent.
            Intent intent;

            @Override
            public void onClickAvatar(int position) {
                if (ConditionUtil.isFastClick()) {
                    return;
                }
                intent = new Intent(getActivity(), FriendDetailsActivity.class);
                intent.putExtra("touserid", mList.get(position).getBean().getUid());
                startActivity(intent);
            }

            @Override
            public void onClickInvite(int position) {
                if (ConditionUtil.isFastClick()) {
                    return;
                }
                intent = new Intent(getActivity(), InviteActivity.class);
                intent.putExtra("other_id", mList.get(position).getBean().getUid());
                intent.putExtra("other_nick", mList.get(position).getBean().getNickname());
                intent.putExtra("other_avatar", mList.get(position).getBean().getAvatar());
                // This entry point always starts a video call, with callType and invite_type both
                // 0.
                intent.putExtra("callMode", "video_call");
                intent.putExtra("callType", 0);
                intent.putExtra("invite_type", 0);
                startActivity(intent);
            }

            @Override
            public void onClickMore(int position) {
                if (ConditionUtil.isFastClick()) {
                    return;
                }
                DynamicMoreDialog dynamicMoreDialog = new DynamicMoreDialog();
                Bundle bundle = new Bundle();
                bundle.putString("touid", mList.get(position).getBean().getUid());
                bundle.putString("dynamic_id", mList.get(position).getBean().getId());
                bundle.putString("isfollow", mList.get(position).getBean().getIsfollow());
                // The position is handed to the dialog so that its callbacks can report which row
                // to update or remove.
                bundle.putInt("position", position);
                dynamicMoreDialog.setDynamicMoreEventListener(new DynamicMoreDialog.DynamicMoreEventListener() {
                    @Override
                    public void onFollowStyleChang(String isFollow, int position) {
                        mList.get(position).getBean().setIsfollow(isFollow);
                        // Payload 2 is passed so the adapter can rebind this row for the changed
                        // follow state instead of a full rebind.
                        mAdapter.notifyItemChanged(position, 2);
                    }

                    @Override
                    public void onBlockSuccess(int position) {
                        // A blocked author's post is dropped from the adapter at the reported
                        // position.
                        mAdapter.remove(position);
                    }
                });
                dynamicMoreDialog.setArguments(bundle);
                dynamicMoreDialog.show(getActivity().getSupportFragmentManager(), "DynamicMoreDialog");
            }

            @Override
            public void onClickPhoto(List<String> photoList, int position) {
                if (ConditionUtil.isFastClick()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), ImgpagerActivity.class);
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("photolist", (ArrayList<String>) photoList);
                startActivity(intent);
            }

            @Override
            public void onClickVideo(List<VideoList.ResultBean.VideolistBean> videolist, String touavatar, String tounick) {
                if (ConditionUtil.isFastClick()) {
                    return;
                }
                Intent mintent = new Intent(getActivity(), SmallVideoActivity.class);
                mintent.putExtra("list", (Serializable) videolist);
                mintent.putExtra("touavatar", touavatar);
                mintent.putExtra("tounick", tounick);
                // The video screen always opens on the first clip of the list.
                mintent.putExtra("position", 0);
                startActivity(mintent);
            }
        });
        mAdapter.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.dynamic_empyt, null));
        dynamic_rvview.setAdapter(mAdapter);
        // Each load-more request asks for the next page; the null check guards against a missing
        // presenter.
        mAdapter.setOnLoadMoreListener(() -> {
            if (mPresenter != null) {
                mPresenter.loadData(false);
            }
        }, dynamic_rvview);
        mAdapter.disableLoadMoreIfNotFullPage();
        mAdapter.setEnableLoadMore(true);
        mAdapter.setUpFetchEnable(false);
        // With a preload number of 1, the next page is requested once the list is one item from
        // its end.
        mAdapter.setPreLoadNumber(1);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setEnableLoadMore(true);
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarView(R.id.top_view)
                .init();
    }

    @Override
    public void onRefresh() {
        if (mPresenter != null) {
            // Refresh always restarts from page 1, so refreshView will clear the list before
            // adding.
            mPresenter.loadData(true);
        }
    }

    @Override
    public void refreshView(int pageindex, DynamicBean mBean) {
        // The spinner is stopped for every result, including a failed one.
        dynamic_refresh.setRefreshing(false);
        // A null bean means the load failed: the adapter shows its retry state and mList is left
        // unchanged.
        if (mBean == null) {
            mAdapter.loadMoreFail();
            return;
        }
        // Page 1 replaces the list; any other page is appended.
        if (1 == pageindex) {
            mList.clear();
        }
        List<DynamicBean.ListEntity> list = mBean.getList();
        // An empty page ends paging via loadMoreEnd; a non-empty page lets load-more continue.
        if (list.size() > 0) {
            // type "0" text, "1" video, "2" images
            for (DynamicBean.ListEntity entity : list) {
                // Type "0" maps to view type 0 and "1" to 4. Type "2" maps to 1 for one image, 2
                // for two to four images, and 3 otherwise, so 3 images give 2, while 7 images or
                // an empty image list give 3. Entries with any other type string are skipped.
                if ("0".equals(entity.getType())) {
                    mList.add(new DynamicMultipleItem(0, entity));
                } else if ("1".equals(entity.getType())) {
                    mList.add(new DynamicMultipleItem(4, entity));
                } else if ("2".equals(entity.getType())) {
                    if (entity.getImglist().size() == 1) {
                        mList.add(new DynamicMultipleItem(1, entity));
                    } else if (entity.getImglist().size() > 1 && entity.getImglist().size() <= 4) {
                        mList.add(new DynamicMultipleItem(2, entity));
                    } else {
                        mList.add(new DynamicMultipleItem(3, entity));
                    }
                }
            }

            mAdapter.loadMoreComplete();
        } else {

            mAdapter.loadMoreEnd();
        }
        // A full refresh is used because a page-1 result may have replaced every row.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // The adapter is released and nulled so the fragment keeps no reference to it after
            // destruction.
            mAdapter.destroy();
            mAdapter = null;
        }
    }
}
