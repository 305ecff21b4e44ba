/*
 * Shows a web page in a full-width dialog at the bottom of the screen, with its height scaled from
 * the display width, and keeps a LoadingView up until the page reports it has finished.
 * onCreateDialog reads the "url", "sysbrowser" and "Title" arguments. When "sysbrowser" is "0", a
 * WebViewClient keeps navigation inside the WebView and catches the payment success and failure
 * URLs; otherwise a WebChromeClient only tracks load progress. isLoadEnd, set by either client,
 * stops onResume from showing the loading view again. onDestroy dismisses the loading view and
 * tears down the WebView.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.PaySuccessEvent;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.widget.LoadingView;

import me.jessyan.autosize.AutoSize;

import org.greenrobot.eventbus.EventBus;

public class WebViewDialog extends DialogFragment {


    private Dialog dialog;
    private LoadingView loadingDialog;
    private WebView mWebView;
    private ImageView mLoad_animImage;
    private String url;
    private AnimationDrawable anim;
    private String mTitle;
    private boolean isLoadEnd = false;
    private String sysbrowser;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Arguments must be present and carry a non-null "sysbrowser", since setWebView calls
        // equals on it.
        Bundle arguments = getArguments();
        url = arguments.getString("url");
        sysbrowser = arguments.getString("sysbrowser");
        mTitle = arguments.getString("Title");
        dialog = new Dialog(getContext(), R.style.dialog_gift2);
        dialog.setContentView(R.layout.fragment_web);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Keeps a 500:375 ratio to the display width, e.g. 750 px wide gives 500 * 750 / 375 =
        // 1000 px; multiplying first avoids losing precision in integer division.
        layoutParams.height = 500 * Constant.Display_Width / 375;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        AutoSize.autoConvertDensityOfGlobal(getActivity());
        initView();
        // Must follow initView, which finds the WebView this configures.
        setWebView(url);
        return dialog;
    }



    private void initView() {
        mLoad_animImage = dialog.findViewById(R.id.Load_animImage);
        mWebView = dialog.findViewById(R.id.webview);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the loading view on each resume until a client marks the page as loaded.
        if (!isLoadEnd) {
            showLoadingDialog();
        }
    }

    /**
     * Show LoadingDialog
     */
    private void showLoadingDialog() {
        // Created once and reused, so repeated resumes show the same loading view.
        if (loadingDialog == null) {
            loadingDialog = new LoadingView(getActivity(), R.style.CustomDialog);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    /**
     * set WebView
     */
    private void setWebView(String url) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//Enable JS function
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // Improve rendering priority
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //Set cache path
        webSettings.setAppCachePath(getActivity().getFilesDir().getAbsolutePath() + "cache/");
        webSettings.setAppCacheMaxSize(20 * 1024 * 1024);//Set the maximum cache 20M
        webSettings.setAppCacheEnabled(true); //Enable cache
        webSettings.setDatabaseEnabled(true);  // Enable database
        if (sysbrowser.equals("0")) {
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // On the success URL it posts PaySuccessEvent, closes the loading view and the
                    // dialog, and returns true so the WebView does not try to open the
                    // custom-scheme URL.
                    if (url.contains("ruruapp://webjs/payok")) {    // Payment Success
                        ToastUtil.show("Pay success！");
                        EventBus.getDefault().post(new PaySuccessEvent());
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        dismissAllowingStateLoss();
                        return true;
                    }
                    if (url.contains("ruruapp://webjs/payfail")) {    // Payment failed
                        ToastUtil.show("Failure to pay！");
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        dismissAllowingStateLoss();
                        return true;
                    }
                    // Every other URL is loaded in this same WebView instead of an outside
                    // browser.
                    view.loadUrl(url);
                    return true;
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    isLoadEnd = true;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // Only a full 100 progress counts as loaded in this mode.
                    if (newProgress == 100) {
                        isLoadEnd = true;
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                }
            });
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (mWebView != null) {
            // Loads an empty page, then stops loading and turns JavaScript off, before clearing
            // history and destroying the view.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }

    }

}
