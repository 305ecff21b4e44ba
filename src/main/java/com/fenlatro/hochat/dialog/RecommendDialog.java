/*
 * Shows a grid of recommended users, passed in as a parcelable RecommendBean under "recommend".
 * Tapping one starts InviteActivity for a video call to that user. The host context must implement
 * onCloseListener, since onAttach casts it, and close() is called on back, on the close button and
 * after a tap. Each close path also reports through UmHelper, and onDismiss clears the list.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.VideoRecommendAdapter;
import com.fenlatro.hochat.model.RecommendBean;
import com.fenlatro.hochat.ui.InviteActivity;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.widget.GridItemDecoration;
import com.fenlatro.hochat.widget.RecyclerViewClickListener;

import java.util.List;

public class RecommendDialog extends DialogFragment {
    private Dialog dialog;
    private ImageView close;
    private RecyclerView recommend_rv;
    private TextView title;

    private String title_msg;
    private onCloseListener callback;
    private RecommendBean recommend;
    private List<RecommendBean.ResultBean.RecommendlistBean> recommendlist;
    private VideoRecommendAdapter adapter;

    public interface onCloseListener {
        void close();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement onCloseListener makes this cast throw ClassCastException,
        // so the dialog can only be attached to such hosts.
        callback = (onCloseListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        dialog.setContentView(R.layout.layout_recommend);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // Acts only on ACTION_DOWN, so the callback and report fire once per back press. Returning
        // false leaves the key to the Dialog's default back handling.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (callback != null) {
                    callback.close();
                }
                UmHelper.reportCloseRecommendDialog();
                dismissAllowingStateLoss();
            }
            return false;
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);  //此处可以设置dialog显示的位置为居中
        window.setWindowAnimations(R.style.DialogAnimation);  //添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        // Arguments carrying a "recommend" parcelable are required; a missing bundle or bean
        // throws here.
        Bundle bundle = getArguments();
        recommend = bundle.getParcelable("recommend");
        // The list object is shared with the adapter and later cleared in onDismiss.
        recommendlist = recommend.getResult().getRecommendlist();
        title_msg = bundle.getString("title_msg");
        initView();
        return dialog;
    }

    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss(); // 可选，防止状态丢失
    }

    private void initView() {
        title = dialog.findViewById(R.id.title);

        recommend_rv = dialog.findViewById(R.id.recommend_rv);
        close = dialog.findViewById(R.id.close);
        int spanCount;
        // A single user gets one column so the card spans the width. Any other count, zero
        // included, uses two columns.
        if (recommendlist.size() == 1) {
            spanCount = 1;
        } else  {
            spanCount = 2;
        }
        recommend_rv.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        adapter = new VideoRecommendAdapter(getContext(), recommendlist);
        recommend_rv.setAdapter(adapter);


        close.setOnClickListener(v -> {
            if (callback != null) {
                callback.close();
            }
            UmHelper.reportCloseRecommendDialog();
            dismissAllowingStateLoss();
        });


        //列表图片间隔及背景
        recommend_rv.addItemDecoration(new GridItemDecoration(getContext(), 5, getResources().getColor(R.color.white)) {
            @Override
            public boolean[] getItemSidesIsHaveOffsets(int pos) {
                return new boolean[]{true, true, true, true};
            }
        });

        //rv的点击事件
        RecyclerViewClickListener itemClickListener = new RecyclerViewClickListener(getContext(), recommend_rv, new RecyclerViewClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Drops the tap when ConditionUtil.isFastClick() reports a rapid repeat, so a
                // double tap does not start two calls.
                if (ConditionUtil.isFastClick())
                    return;
                UmHelper.reportRecommendClickInvite();
                Intent intent = new Intent(getContext(), InviteActivity.class);
                // The position indexes recommendlist directly, so it relies on the adapter showing
                // the list in the same order.
                intent.putExtra("other_id", recommendlist.get(position).getUid());
                intent.putExtra("other_nick", recommendlist.get(position).getNickname());
                intent.putExtra("other_avatar", recommendlist.get(position).getAvatar());
                intent.putExtra("callMode", "video_call");
                intent.putExtra("callType", 0);
                intent.putExtra("invite_type", 0);
                // NEW_TASK lets the activity start from the fragment's context regardless of which
                // context is attached.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // The dialog is dismissed before the host is told to close.
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.close();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        //设置点击事件
        recommend_rv.addOnItemTouchListener(itemClickListener);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing after dismissal empties the shared list the adapter was built on, so the grid
        // data does not outlive the dialog.
        if (recommendlist != null) {
            recommendlist.clear();
            recommendlist = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }

}
