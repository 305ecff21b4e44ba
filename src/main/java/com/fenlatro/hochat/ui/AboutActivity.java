/*
 * Shows an about screen in an immersive layout, setting verson_tv to the fixed text "1.0.5" once
 * the view is created.
 */
package com.fenlatro.hochat.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.ui.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    private TextView verson_tv;

    @Override
    protected void main(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        verson_tv = findViewById(R.id.verson_tv);
        verson_tv.setText("1.0.5");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }
}
