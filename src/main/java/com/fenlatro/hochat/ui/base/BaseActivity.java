/*
 * Abstract base for activities that runs a fixed setup sequence in onCreate and tears it down in
 * onDestroy. The shared state is a set of Rx subscriptions, a permission helper and an EventBus
 * registration. Subclasses supply the layout, the main body and whether the white status bar is
 * applied. A "ForceOffline" event clears the login flag, signs out and shows a blocking dialog.
 * From that dialog the user can only close every tracked activity and restart at StartActivity. A
 * permission request stores its listener, asks the system only for permissions not yet granted,
 * and reports the result through that listener.
 */
package com.fenlatro.hochat.ui.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.interfaces.PermissionListener;
import com.fenlatro.hochat.model.EventState;
import com.fenlatro.hochat.ui.StartActivity;
import com.fenlatro.hochat.util.AppManager;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.TimHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUESTCODE = 100;
    private AlertDialog.Builder conflictBuilder;
    private AlertDialog dialog;
    private CompositeDisposable mCompositeDisposable;
    private PermissionListener mListener;
    protected RxPermissions mRxPermissions;

    protected abstract int getLayoutId();

    protected abstract boolean isImmerse();

    protected abstract void main(Bundle bundle);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The disposable set is created before main runs, so subclasses can call addDisposable
        // from main.
        this.mCompositeDisposable = new CompositeDisposable();
        getWindow().setBackgroundDrawable(null);
        setContentView(getLayoutId());
        AppManager.getInstance().addActivity(this);
        EventBus.getDefault().register(this);
        this.mRxPermissions = new RxPermissions(this);
        // main runs after the layout is set and the RxPermissions helper exists, so subclass code
        // can look up views and request permissions.
        main(savedInstanceState);
        if (isImmerse()) {
            initImmersionBar();
        }
    }

    private void initImmersionBar() {
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).fitsSystemWindows(true).init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Empty hook that subclasses may override.
     */
    protected void requestPermissions() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The annotation sets no thread mode, so EventBus calls this on whichever thread posts the
     * event.
     */
    @Subscribe
    public void onEventMainThread(EventState mBus) {
        if (mBus != null && mBus.getState().equals("ForceOffline")) {
            showLoginOutDialog();
        }
    }

    private void showLoginOutDialog() {
        // The login flag is cleared and the session ended before the dialog is built, so this
        // happens even if the dialog cannot be shown.
        SPUtils.put(Constant.isLogin, "0");
        TimHelper.loginOut();
        try {
            if (this.conflictBuilder == null) {
                this.conflictBuilder = new AlertDialog.Builder(this);
            }
            View view = View.inflate(this, R.layout.dialog_loginout, null);
            // The dialog cannot be cancelled, so the user can only leave through the ok button.
            this.conflictBuilder.setCancelable(false);
            this.conflictBuilder.setView(view);
            this.dialog = this.conflictBuilder.create();
            view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the builder makes the next forced-offline event build a fresh one.
                    BaseActivity.this.conflictBuilder = null;
                    AppManager.getInstance().finishAllActivity();
                    BaseActivity.this.startActivity(new Intent(MyApplication.mContext, StartActivity.class));
                    if (BaseActivity.this.dialog != null) {
                        BaseActivity.this.dialog.dismiss();
                    }
                }
            });
            this.dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing once onDestroy has nulled the set.
     */
    protected void addDisposable(Disposable disposable) {
        if (this.mCompositeDisposable != null) {
            this.mCompositeDisposable.add(disposable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mCompositeDisposable != null) {
            // clear disposes every added subscription; nulling the field turns later addDisposable
            // calls into no-ops.
            this.mCompositeDisposable.clear();
            this.mCompositeDisposable = null;
        }
        EventBus.getDefault().unregister(this);
        this.mRxPermissions = null;
        AppManager.getInstance().finishActivity(this);
    }

    /**
     * A null listener makes this return without asking for anything. Each call replaces the stored
     * listener, so a later call takes over the result of an earlier one that is still pending.
     */
    public void requestRunPermisssion(String[] permissions, PermissionListener listener) {
        this.mListener = listener;
        if (listener != null) {
            List<String> permissionList = new ArrayList<>();
            for (String permission : permissions) {
                // 0 is PackageManager.PERMISSION_GRANTED, so only permissions not yet held are
                // collected. If camera is held and storage is not, only storage is requested.
                if (ContextCompat.checkSelfPermission(this, permission) != 0) {
                    permissionList.add(permission);
                }
            }
            if (!permissionList.isEmpty()) {
                ActivityCompat.requestPermissions(this, (String[]) permissionList.toArray(new String[permissionList.size()]), 100);
            } else {
                // With nothing to ask for, the listener hears onGranted at once, inside this call.
                this.mListener.onGranted();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the code passed by requestRunPermisssion. An empty result array, returned when
        // the request is interrupted, produces no callback at all.
        if (requestCode == 100 && grantResults.length > 0) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                String permission = permissions[i];
                if (grantResult != 0) {
                    deniedPermissions.add(permission);
                }
            }
            if (this.mListener != null) {
                if (deniedPermissions.isEmpty()) {
                    this.mListener.onGranted();
                } else {
                    this.mListener.onDenied(deniedPermissions);
                }
            }
        }
    }
}
