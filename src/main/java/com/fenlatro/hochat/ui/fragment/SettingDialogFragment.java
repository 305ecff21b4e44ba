/*
 * Full-screen confirmation dialog for turning the no-hi setting on or off. setType "0" shows the
 * enable wording and any other value the disable wording, and the message is chosen by the cached
 * gender. Confirming encrypts "type=" plus setType and sends it through HttpUtil. On a success
 * code it calls openNoHi or closeNoHi on the host SettingActivity and closes the dialog. Tapping
 * the close icon or the background closes it without a request.
 */
package com.fenlatro.hochat.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.SettingActivity;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SettingDialogFragment extends DialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private LinearLayout root;
    private ImageView close;
    private TextView title, context;
    private TextView commit;
    private String setType;// 0代表开启 1代表关闭

    public SettingDialogFragment() {
    }

    /**
     * The type also goes into the arguments, so an instance recreated through the empty
     * constructor gets it back in onCreateDialog.
     */
    public SettingDialogFragment(String setType) {
        this.setType = setType;
        Bundle bundle = new Bundle();
        bundle.putString("setType", setType);
        setArguments(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // A stored argument overrides the field, and the field is only the default when the
            // key is missing; setType must end up non-null, because initView calls equals on it.
            setType = getArguments().getString("setType", setType);
        }
        dialog = new Dialog(getActivity(), R.style.dialog_gift);
        dialog.setContentView(R.layout.fragment_setting_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window fills the screen, so the root layout covers everything and catches taps
        // outside the dialog content.
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // initView runs after setContentView because it looks up its views on the dialog.
        initView();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView() {
        title = dialog.findViewById(R.id.common_title);
        context = dialog.findViewById(R.id.common_context);
        commit = dialog.findViewById(R.id.common_commit);
        commit.setOnClickListener(this);
        close = dialog.findViewById(R.id.common_close);
        close.setOnClickListener(this);

        root = dialog.findViewById(R.id.root);
        root.setOnClickListener(this);

        if (setType.equals("0")) {//显示 开启


            title.setText(getActivity().getResources().getString(R.string.setting_dialog_title_open));
            commit.setText(getActivity().getResources().getString(R.string.setting_dialog_enable));

            // Only a cached gender of "2" picks the women's message; an empty or any other value
            // gets the men's text.
            if ("2".equals(SPUtils.get(Constant.u_gender, ""))) {//女性
                context.setText(getActivity().getResources().getString(R.string.setting_dialog_message_women_open));
            } else {
                context.setText(getActivity().getResources().getString(R.string.setting_dialog_message_man_open));
            }

        } else {//显示关闭

            title.setText(getActivity().getResources().getString(R.string.setting_dialog_title_close));
            commit.setText(getActivity().getResources().getString(R.string.setting_dialog_cancel));
            if ("2".equals(SPUtils.get(Constant.u_gender, ""))) {//女性
                context.setText(getActivity().getResources().getString(R.string.setting_dialog_message_woman_close));
            } else {
                context.setText(getActivity().getResources().getString(R.string.setting_dialog_message_man_close));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_commit://提交
                setNoHiState();
                break;
            case R.id.common_close://关闭弹窗
                dialog.dismiss();
                break;
            case R.id.root://根布局
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SettingDialogFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingDialogFragment");
    }

    //更改关闭状态
    private void setNoHiState() {
        String params = null;
        try {
            // If encryption throws, the stack trace is printed and params stays null, which is
            // still passed to the request.
            params = DESUtrl.encryptDES("type=" + setType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the dialog may be closed before the answer comes; the screen still takes the new state
        SettingActivity activity = (SettingActivity) getActivity();
        // The host must be a SettingActivity for the cast above to succeed; the request runs on an
        // IO thread and its reply is handled on the main thread.
        HttpUtil.getInstance().setNoHiState(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CommBean commBean) {
                        // A code of "0" is treated as failure: its message is shown and the dialog
                        // stays open. Any other code applies the state matching setType to the
                        // activity and then closes the dialog.
                        if (commBean.getCode().equals("0")) {
                            ToastUtil.show(commBean.getMsg());
                        } else {
                            if (setType.equals("0")) {
                                activity.openNoHi();
                            } else {
                                activity.closeNoHi();
                            }
                            dialog.dismiss();
                        }
                    }

                    // Errors are ignored, so a failed request leaves the dialog open and the
                    // activity's state unchanged.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
