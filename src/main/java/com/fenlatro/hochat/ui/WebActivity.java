/*
 * Opens the URL from the "url" extra in an embedded WebView under the "Title" extra. When the
 * "sysbrowser" extra is "0", a WebViewClient keeps navigation inside the view and watches for two
 * URL prefixes that report payment: success shows a toast, posts a PaySuccessEvent and closes, and
 * failure shows a toast and closes. Otherwise the WebView keeps Android's default handling of
 * links. onDestroy blanks, stops and destroys the WebView.
 */
package com.fenlatro.hochat.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.PaySuccessEvent;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.widget.BaseTitle;
import com.fenlatro.hochat.widget.LoadingView;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述  浏览器
 */

public class WebActivity extends BaseActivity {

    private String url;
    private BaseTitle title;
    private WebView mWebView;
    private String mTitle;
    private LoadingView loadingDialog;
    /**
     * main overwrites the "0" default with the extra, which is null when the caller does not pass
     * one; null fails the "0".equals check.
     */
    private String sysbrowser = "0";

    @Override
    protected void main(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
        sysbrowser = getIntent().getStringExtra("sysbrowser");
        mTitle = getIntent().getStringExtra("Title");
        initView();
        setWebView(url);
    }

    private void showLoadingDialog() {
        // Built once and reused; back and taps outside cannot dismiss it, so it closes only
        // through dismiss in onPageFinished.
        if (loadingDialog == null) {
            loadingDialog = new LoadingView(this, R.style.CustomDialog);
            loadingDialog.setCancelable(false);// 不可以用“返回键”取消
            loadingDialog.setCanceledOnTouchOutside(false);// 不可以点击外部取消
        }
        loadingDialog.show();
    }

    private void initView() {
        title = findViewById(R.id.web_title);
        title.setTitleText(mTitle);
        mWebView = findViewById(R.id.web);
    }

    private void setWebView(String url) {

        WebSettings webSettings = mWebView.getSettings();

        // 设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //提高渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        //设置应用缓存位置
        String appCachePath = getFilesDir().getAbsolutePath() + "cache/";
        webSettings.setAppCachePath(appCachePath);
        //设置应用缓存最大空间
        webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
        //开启应用缓存功能
        webSettings.setAppCacheEnabled(true);
        //开启数据库存储API
        webSettings.setDatabaseEnabled(true);
        // Only "0" installs the client; any other value, or null, leaves link handling to the
        // WebView's defaults.
        if ("0".equals(sysbrowser)) {
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // startsWith lets anything after the prefix match; returning true stops the
                    // WebView from loading the custom scheme itself.
                    if (url.startsWith("ruruapp://webjs/payok"))//支付完成
                    {
                        ToastUtil.show("Pay success!");
                        EventBus.getDefault().post(new PaySuccessEvent());
                        WebActivity.this.finish();
                        return true;
                    }
                    if (url.startsWith("ruruapp://webjs/payfail"))//支付失败
                    {
                        ToastUtil.show("Failure to pay!");
                        WebActivity.this.finish();
                        return true;
                    }
                    // Every other URL is loaded in this same view, and true is returned because
                    // loadUrl has already handled it.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The dialog exists only if showLoadingDialog has been called, hence the null
                    // check.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog = null;
        }
        if (mWebView != null) {
            // The page is blanked, loading stopped, JavaScript turned off and history cleared
            // before destroy, so no page content is left running while the view is torn down.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }
}
