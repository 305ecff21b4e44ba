package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.AppManager;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.LanguageUtil;
import com.fenlatro.hochat.util.SPUtils;

import java.util.Arrays;

/**
 * Language picker: stores the choice in Constant.Language and restarts the app at StartActivity,
 * which applies it.
 */
public class LanguageActivity extends BaseActivity {

    private static final String[] CODES = {"en", "ar", "fr", "hi", "zh"};
    private static final String[] NAMES = {"English", "العربية", "Français", "हिन्दी", "中文"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_language;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }

    @Override
    protected void main(Bundle bundle) {
        ListView list = findViewById(R.id.language_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, NAMES));
        list.setItemChecked(Arrays.asList(CODES).indexOf(LanguageUtil.getLanguageDM()), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            SPUtils.put(Constant.Language, CODES[position]);
            LanguageUtil.getInstance(this).saveLanguage(position);
            AppManager.getInstance().finishAllActivity();
            startActivity(new Intent(this, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });
    }
}
