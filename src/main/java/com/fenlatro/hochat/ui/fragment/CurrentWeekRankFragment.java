/*
 * Shows this week's star ranking in a three-column grid and opens a user's details page when their
 * cell is tapped. onViewCreated reads the current user id, builds the grid, shows a blocking
 * loading dialog and asks CurrentRankPresenter for data. The presenter answers through addRankData
 * or showNetError, and both of these close the dialog. The list passed to addRankData feeds the
 * adapter and is also what the tap handler reads. The presenter is attached before the request and
 * detached in onDestroy.
 */
package com.fenlatro.hochat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.CurrentRankingAdapter;
import com.fenlatro.hochat.model.LiveWeekStarRankBean;
import com.fenlatro.hochat.presenter.CurrentRankPresenter;
import com.fenlatro.hochat.ui.FriendDetailsActivity;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.view.CurrentRankView;
import com.fenlatro.hochat.widget.LoadingView;
import com.fenlatro.hochat.widget.RecyclerViewClickListener;

import java.util.List;

/**
 * 周星榜(本周榜)
 */
public class CurrentWeekRankFragment extends Fragment implements CurrentRankView {
    private RecyclerView recyclerView ;
    private GridLayoutManager gridLayoutManager ;
    private Intent intent ;
    private String userid ;
    private LoadingView loadingDialog;

    private CurrentRankingAdapter adapter ;
    private CurrentRankPresenter presenter ;
    /**
     * Null until addRankData runs, so the click handler depends on data having arrived first.
     */
    private List<LiveWeekStarRankBean.ResultBean.ThisweekrecvlistBean> list ;

    public CurrentWeekRankFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_current_week_rank, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to "" when no id is stored. Taps on a cell whose user id matches this value
        // do nothing, so users are never sent to their own details page.
        userid = (String) SPUtils.get(Constant.u_id,"");

        initView(view) ;

        // The grid is built before the request goes out, so recyclerView already exists when
        // addRankData sets the adapter.
        showLoadingDialog("");
        presenter = new CurrentRankPresenter() ;
        // Attached before getRankData so the presenter has a view to call back.
        presenter.attach(this);
        presenter.getRankData() ;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the page is counted only while it is on screen.
        MobclickAgent.onPageStart("CurrentWeekRankFragment"); //统计页面

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CurrentWeekRankFragment");
    }

    private void initView(View view){
        recyclerView = view.findViewById(R.id.recycler) ;
        // Three columns, filled row by row from top to bottom.
        gridLayoutManager = new GridLayoutManager(getActivity(),3,OrientationHelper.VERTICAL,false) ;

        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.addOnItemTouchListener(new RecyclerViewClickListener(getActivity(), recyclerView, new RecyclerViewClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The first row is laid out as a podium, so grid position and list index differ
                // there. Position 0 opens list[1] and position 1 opens list[0]. Each size check
                // covers short lists: with one entry, tapping position 0 does nothing.
                if(position == 0){//第二
                    if(list.size() > 1){
                        if(!list.get(1).getUserid().equals(userid)){
                            intent = new Intent(getActivity(),FriendDetailsActivity.class) ;
                            intent.putExtra("touserid",list.get(1).getUserid()) ;
                            startActivity(intent);
                        }
                    }
                }else if(position == 1){//第一
                    if(list.size() > 0){
                        if(!list.get(0).getUserid().equals(userid)){
                            intent = new Intent(getActivity(),FriendDetailsActivity.class) ;
                            intent.putExtra("touserid",list.get(0).getUserid()) ;
                            startActivity(intent);
                        }
                    }
                }else if(position == 2){//第三
                    if(list.size() > 2){
                        if(!list.get(2).getUserid().equals(userid)){
                            intent = new Intent(getActivity(),FriendDetailsActivity.class) ;
                            intent.putExtra("touserid",list.get(2).getUserid()) ;
                            startActivity(intent);
                        }
                    }
                }else{//其余名次
                    // Past the first row, the grid position is used directly as the list index.
                    if(!list.get(position).getUserid().equals(userid)){
                        intent = new Intent(getActivity(),FriendDetailsActivity.class) ;
                        intent.putExtra("touserid",list.get(position).getUserid()) ;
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
    public void showLoadingDialog(String msg) {
        // Created once and then reused. It cannot be cancelled, so it stays up until a presenter
        // callback dismisses it.
        if(loadingDialog == null){
            loadingDialog = new LoadingView(getActivity(), R.style.CustomDialog);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();

    }

    @Override
    public void dissmissLoadingDialog() {
        // Relies on showLoadingDialog having run first; otherwise loadingDialog is null.
        loadingDialog.dismiss();
    }

    @Override
    public void showNetError() {
        ToastUtil.show("Network error");
        dissmissLoadingDialog();
    }

    @Override
    public void addRankData(List<LiveWeekStarRankBean.ResultBean.ThisweekrecvlistBean> list) {
        this.list = list ;
        // Each call gets an adapter on its own list, so the grid shows the list that the click
        // handler reads, also when the view is made again.
        adapter = new CurrentRankingAdapter(list,getActivity()) ;

        recyclerView.setAdapter(adapter);
        // Asks the grid to redraw every row from the new list.
        adapter.notifyDataSetChanged();

        dissmissLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the presenter's link to this fragment. presenter is non-null here only if
        // onViewCreated ran.
        presenter.detach();
    }
}
