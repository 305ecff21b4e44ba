/*
 * Shows a bottom sheet of actions for one post and its author: follow or unfollow the author,
 * block the post, or open a report dialog. The author id, post id, current follow state and list
 * position come from the fragment arguments. Network calls send DES-encrypted query strings
 * through HttpUtil on the io scheduler and handle results on the main thread. Each subscription is
 * collected in a CompositeDisposable that is cleared in onDestroy, and results reach the caller
 * through DynamicMoreEventListener with the stored position.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.BaseBean;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DynamicMoreDialog extends DialogFragment {

    private Dialog dialog;
    private ImageView follow_img, block_img, report_img;
    private String touid;
    private String dynamic_id;
    /**
     * Follow state as a string: "0" means not following, and any other value is treated as
     * following.
     */
    private String isfollow;
    private CompositeDisposable mCompositeDisposable;
    private DynamicMoreEventListener mListener;
    /**
     * List position of the post in the caller; -1 means unknown and suppresses the listener
     * callbacks.
     */
    private int position = -1;

    public interface DynamicMoreEventListener {
        void onFollowStyleChang(String isfollow, int position);

        void onBlockSuccess(int position);
    }

    /**
     * Must be set before the user acts, since results are reported only when a listener is
     * present.
     */
    public void setDynamicMoreEventListener(DynamicMoreEventListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mCompositeDisposable = new CompositeDisposable();
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        dialog.setContentView(R.layout.dialog_dynamic_more);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // getArguments is used without a null check, so the dialog must be created with an
        // arguments bundle.
        Bundle bundle = getArguments();
        touid = bundle.getString("touid", "");
        dynamic_id = bundle.getString("dynamic_id", "");
        isfollow = bundle.getString("isfollow", "0");
        position = bundle.getInt("position", -1);
        initView();
        return dialog;
    }

    private void initView() {
        follow_img = dialog.findViewById(R.id.follow_img);
        block_img = dialog.findViewById(R.id.block_img);
        report_img = dialog.findViewById(R.id.report_img);
        report_img.setOnClickListener(view -> {
            // This local dialog hides the dialog field; only the author id is handed to the report
            // dialog.
            ReportDialog dialog = new ReportDialog();
            Bundle bundle = new Bundle();
            bundle.putString("touid", touid);
            dialog.setArguments(bundle);
            dialog.show(getActivity().getSupportFragmentManager(), "ReportDialog");
        });
        block_img.setOnClickListener(view -> blockDynamic(dynamic_id, touid));
        if ("0".equals(isfollow)) {
            follow_img.setImageResource(R.mipmap.dynamic_more_like_nor);
        } else {
            follow_img.setImageResource(R.mipmap.dynamic_more_like_sel);
        }
        // Requests the opposite state: when isfollow is "0" it asks for "1", otherwise for "0".
        // isfollow changes only after the server confirms.
        follow_img.setOnClickListener(view -> changeFollow("0".equals(isfollow) ? "1" : "0"));
    }

    @Override
    public void show(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * @param dynamicId 动态id
     * @param uid       用户id
     */
    private void blockDynamic(String dynamicId, String uid) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("id=");
            sb.append(dynamicId);
            sb.append("&touid=");
            sb.append(uid);
            // The plain query, e.g. id=12&touid=34, is encrypted before sending; if encryption or
            // the call setup throws, the catch below only logs and nothing is sent.
            String params = DESUtrl.encryptDES(sb.toString());
            HttpUtil.getInstance().blockDynamic(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<BaseBean>() {

                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    addDisposable(d);
                }

                @Override
                public void onNext(@NonNull BaseBean info) {
                    // The server message is shown whatever the result code.
                    ToastUtil.show(info.getMsg());
                    if ("1".equals(info.getCode())) {//屏蔽成功
                        // The dialog dismisses itself only when the listener can be told; without
                        // a listener or a valid position it stays open after a successful block.
                        if (mListener != null && position != -1) {
                            mListener.onBlockSuccess(position);
                            dismissAllowingStateLoss();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关注取关用户
     *
     * @param type
     */
    public void changeFollow(final String type) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("touserid=");
            sb.append(touid);
            sb.append("&type=");
            sb.append(type);
            String params = DESUtrl.encryptDES(sb.toString());
            HttpUtil.getInstance().setFollowList(params).
                    subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new BaseObserver<CommBean>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(@NonNull CommBean info) {
                            // Code "1" means success: the new state is stored, the icon updated
                            // and the caller told. On any other code only the server message is
                            // shown.
                            if ("1".equals(info.getCode())) {
                                isfollow = type;
                                if ("0".equals(isfollow)) {
                                    follow_img.setImageResource(R.mipmap.dynamic_more_like_nor);
                                } else {
                                    follow_img.setImageResource(R.mipmap.dynamic_more_like_sel);
                                }
                                if (mListener != null && position != -1) {
                                    mListener.onFollowStyleChang(isfollow, position);
                                }
                            } else {
                                ToastUtil.show(info.getMsg());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscriptions that arrive after clearDisposable has set the container to null are not
     * tracked.
     */
    private void addDisposable(Disposable disposable) {
        if (mCompositeDisposable != null)
            mCompositeDisposable.add(disposable);
    }

    /**
     * fragment销毁时将自动统一取消所有订阅,防止内存泄漏
     */
    private void clearDisposable() {
        if (mCompositeDisposable != null) {
            // clear disposes every tracked subscription, so pending responses no longer reach
            // onNext after the fragment is destroyed.
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearDisposable();
    }
}
