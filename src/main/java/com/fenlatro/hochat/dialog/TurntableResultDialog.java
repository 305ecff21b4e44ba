/*
 * Shows the awards from a turntable spin in a centered list while a light image spins behind it.
 * initData reads the "result" Parcelable for the award list and the "type" argument (0 by
 * default), which tells TurntableResultAdapter which turntable produced them. It then builds the
 * views and starts the rotation. The animator is kept in a field so that onDestroy can cancel it.
 */
package com.fenlatro.hochat.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.TurntableResultAdapter;
import com.fenlatro.hochat.model.StartTurntableBean;
import com.fenlatro.hochat.widget.GridItemDecoration;

import java.lang.ref.WeakReference;
import java.util.List;

//大转盘转动结果
public class TurntableResultDialog extends DialogFragment {
    private Dialog dialog;
    private List<StartTurntableBean.ResultBean.AwardlistBean> mlist;
    private RecyclerView turntable_result_rv;
    private TurntableResultAdapter adapter;
    private int mTurntableType=0;//0钻 1币
    private ImageView turntable_guang;//光
    private ObjectAnimator mRotationAnim;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        dialog.setContentView(R.layout.layout_turntable_result);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DialogAnimation);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width =WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        initData();
        return dialog;
    }
    private void initData() {
        Bundle bundle = getArguments();
        mTurntableType = bundle.getInt("type",0);
        // Needs both an arguments Bundle and a "result" parcel; if either is missing, this throws
        // before any view is built.
        StartTurntableBean.ResultBean result = bundle.getParcelable("result");
        mlist = result.getAwardlist();
        initView();
    }
    private void initView() {
        // The close button dismisses the dialog; taps outside and back also close it, because it
        // is cancelable.
        dialog.findViewById(R.id.close).setOnClickListener(v -> dismissAllowingStateLoss());
        turntable_result_rv=dialog.findViewById(R.id.turntable_result_rv);
        turntable_result_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        int color = getResources().getColor(R.color.translucent);
        // Spacing of 8 in a transparent color, with only the second side flag set, leaves gaps
        // between award rows without drawing a visible line.
        turntable_result_rv.addItemDecoration(new GridItemDecoration(getContext(), 8, color) {
            @Override
            public boolean[] getItemSidesIsHaveOffsets(int position) {
                return new boolean[]{false, true, false, false};//四周是否偏移
            }
        });
        // Passes the activity through a WeakReference. The cast assumes the host is an
        // AppCompatActivity.
        adapter=new TurntableResultAdapter(new WeakReference<>((AppCompatActivity) getActivity()),mlist,mTurntableType);
        turntable_result_rv.setAdapter(adapter);
        turntable_guang = dialog.findViewById(R.id.turntable_guang);
        setAnim();
    }
    private void setAnim() {
        Log.e("startTurntable","roatePan()");
        // Each cycle turns the light one full circle, from 0 to 360 degrees.
        mRotationAnim = ObjectAnimator.ofFloat(turntable_guang, "rotation", 0.0f, 360f);
        if (mRotationAnim != null){
            mRotationAnim.setInterpolator(new LinearInterpolator());//不停顿
            // With a 10000 ms cycle and 2000 repeats, the animation runs 2001 cycles, about 20010
            // s or roughly 5.6 hours, unless it is cancelled.
            mRotationAnim.setRepeatCount(2000);//设置动画重复次数
            mRotationAnim.setDuration(10000);//动画时间
            mRotationAnim.start();
        }
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the animator from updating the view after the fragment is destroyed.
        if(null != mRotationAnim){
            mRotationAnim.cancel();
            mRotationAnim = null;
        }
    }
}
