/*
 * Shows last week's ranking in a three-column grid. LastRankPresenter loads it once, when the view
 * is created, and hands it back through addRankData. Tapping an entry opens that user's details,
 * except for the signed-in user's own entry, whose id is read from SPUtils. The first three grid
 * cells map to the list out of order, and later cells map straight to their index.
 */
package com.fenlatro.hochat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.LastRankingAdapter;
import com.fenlatro.hochat.model.LiveWeekStarRankBean;
import com.fenlatro.hochat.presenter.LastRankPresenter;
import com.fenlatro.hochat.ui.FriendDetailsActivity;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.view.LastRankView;
import com.fenlatro.hochat.widget.RecyclerViewClickListener;

import java.util.List;

public class LastWeekRankFragment extends Fragment implements LastRankView{

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;

    private LastRankingAdapter adapter;
    private LastRankPresenter presenter;

    private String userid; //用户自己的id

    private Intent intent;

    /**
     * Null until addRankData runs and replaced by each call; the click handler reads it at tap
     * time.
     */
    private List<LiveWeekStarRankBean.ResultBean.LastweekrecvlistBean> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_last_week_rank,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user's own id; taps on entries with this id open nothing.
        userid = (String) SPUtils.get(Constant.u_id, "");
        initView(view);
        presenter = new LastRankPresenter();
        presenter.attach(this);
        presenter.getRankData();
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LastWeekRankFragment"); //统计页面
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LastWeekRankFragment");
    }

    private void initView(View view){
        recyclerView = view.findViewById(R.id.recycler);
        // Three columns, so the first three entries fill the top row.
        gridLayoutManager = new GridLayoutManager(getActivity(),3, GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);

        //recycerView添加点击事件
        recyclerView.addOnItemTouchListener(new RecyclerViewClickListener(getActivity(), recyclerView, new RecyclerViewClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //前三个位置与列表下标的对应: 0->1, 1->0, 2->2
                if (position == 0){
                    // Each of the first three cells checks that its mapped index exists. For
                    // example, with a 2-entry list, tapping cell 2 does nothing because
                    // list.size() > 2 fails.
                    if (list.size() > 1 && !list.get(1).getUserid().equals(userid)) {
                        intent = new Intent(getActivity(), FriendDetailsActivity.class);
                        intent.putExtra("touserid", list.get(1).getUserid());
                        startActivity(intent);
                    }
                }else if (position == 1){
                    if (list.size() > 0 && !list.get(0).getUserid().equals(userid)) {
                        intent = new Intent(getActivity(), FriendDetailsActivity.class);
                        intent.putExtra("touserid", list.get(0).getUserid());
                        startActivity(intent);

                    }
                }else if (position == 2){
                    if (list.size() > 2 && !list.get(2).getUserid().equals(userid)) {
                        intent = new Intent(getActivity(), FriendDetailsActivity.class);
                        intent.putExtra("touserid", list.get(2).getUserid());
                        startActivity(intent);
                    }
                }else{
                    // From position 3 on, the grid position is used directly as the list index.
                    if (!list.get(position).getUserid().equals(userid)) {
                        intent = new Intent(getActivity(), FriendDetailsActivity.class);
                        intent.putExtra("touserid", list.get(position).getUserid());
                        startActivity(intent);
                    }

                }


            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

    }

    @Override
    public void addRankData(List<LiveWeekStarRankBean.ResultBean.LastweekrecvlistBean> datalist) {
        // A new adapter is built on each delivery, so the grid and the click handler use the same
        // list.
        this.list = datalist;
        adapter = new LastRankingAdapter(list,getActivity());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * Loading and network-error callbacks from LastRankView do nothing here.
     */
    @Override
    public void dissmissLoadingDialog() {

    }

    @Override
    public void showLoadingDialog(String msg) {

    }

    @Override
    public void showNetError() {

    }
}
