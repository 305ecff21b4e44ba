/*
 * Shows a searchable, letter-indexed list of countries and returns the picked country's dial code
 * to the caller as the countryNumber extra with RESULT_OK. main wires the views, creates an empty
 * list with its adapter and attaches listeners. It then fills the list from a string-array
 * resource, sorts it with CountryComparator and pushes it to the adapter. Typing swaps the adapter
 * to the result of GetCountryNameSort.search, and the side bar jumps to the first row under the
 * touched letter.
 */
package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.widget.SideBar;
import com.fenlatro.hochat.widget.country.CharacterParserUtil;
import com.fenlatro.hochat.widget.country.CountryComparator;
import com.fenlatro.hochat.widget.country.CountrySortAdapter;
import com.fenlatro.hochat.widget.country.CountrySortModel;
import com.fenlatro.hochat.widget.country.GetCountryNameSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryActivity extends BaseActivity {

    /**
     * 类名
     */
    private final String TAG = CountryActivity.class.getName();
    /**
     * 搜索框
     */
    private EditText country_edt_search;
    /**
     * 删除搜索内容
     */
    private ImageView country_iv_clearText;
    /**
     * 国家列表
     */
    private ListView country_lv_countryList;
    /**
     * 右边字母
     */
    private SideBar sideBar;
    /**
     * 显示当前选中字母
     */
    private TextView dialog;
    /**
     * 国家适配器
     */
    private CountrySortAdapter adapter;
    /**
     * 实体类集合
     */
    private List<CountrySortModel> mAllCountryList;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private CountryComparator pinyinComparator;
    /**
     * 改变国家为拼音类
     */
    private GetCountryNameSort countryChangeUtil;
    /**
     * 获取第一个汉字拼音的首字母类
     */
    private CharacterParserUtil characterParserUtil;
    @Override
    protected void main(Bundle savedInstanceState) {
        initView();
        initData();
        setListener();
        getCountryList();
    }

    /**
     * 初始化View
     */
    private void initView(){
        country_edt_search = findViewById(R.id.search_edit);
        country_iv_clearText = findViewById(R.id.country_iv_cleartext);
        country_lv_countryList = findViewById(R.id.country_lv_list);
        dialog = findViewById(R.id.country_dialog);
        sideBar = findViewById(R.id.country_sidebar);
        // The side bar shows the letter currently being touched in this overlay text view.
        sideBar.setTextView(dialog);
    }

    /**
     * 初始化数据
     */
    private void initData(){
        mAllCountryList = new ArrayList<>();
        pinyinComparator = new CountryComparator();
        countryChangeUtil = new GetCountryNameSort();
        characterParserUtil = new CharacterParserUtil();
        // The list is still empty here; getCountryList later fills it, sorts it and pushes it to
        // the adapter once the listeners are set.
        Collections.sort(mAllCountryList, pinyinComparator);
        adapter = new CountrySortAdapter(this, mAllCountryList);
        country_lv_countryList.setAdapter(adapter);
    }

    /**
     * 设置监听
     */
    private void setListener(){
        // 清除搜索框内容
        country_iv_clearText.setOnClickListener(view -> {
                // Setting empty text also fires afterTextChanged, which restores the full list;
                // the sort and update here then apply the same full list.
                country_edt_search.setText("");
                Collections.sort(mAllCountryList, pinyinComparator);
                adapter.updateListView(mAllCountryList);
        });

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(s -> {

                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // getPositionForSection gives -1 when no country falls under the touched letter,
                // and then the list stays where it is.
                if (position != -1) {
                    country_lv_countryList.setSelection(position);
                }
        });

        country_lv_countryList.setOnItemClickListener((adapterView, view, position, l) -> {
                String input_ret=country_edt_search.getText().toString();
                String countryName;
                String countryNumber;
                // While a search is active the visible rows come from a filtered list, so the
                // search is run again to map the clicked position onto that list. This depends on
                // search returning the same order the adapter was given.
                if(input_ret.length()>0){
                    ArrayList<CountrySortModel> searchlist= (ArrayList<CountrySortModel>) countryChangeUtil.search(input_ret,  mAllCountryList);
                    countryName=searchlist.get(position).countryName;
                    countryNumber=searchlist.get(position).countryNumber;
                }else {
                    countryName=mAllCountryList.get(position).countryName;
                    countryNumber=mAllCountryList.get(position).countryNumber;
                }
                // Only the dial code goes back to the caller; the result intent carries no name.
                Intent intent = new Intent();
                intent.putExtra("countryNumber", countryNumber);
                setResult(RESULT_OK, intent);
                finish();
        });
        country_edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String input_ret = country_edt_search.getText().toString();
                if(input_ret.equals("")){
                    country_iv_clearText.setVisibility(View.INVISIBLE);
                }else {
                    country_iv_clearText.setVisibility(View.VISIBLE);
                }
                // Non-empty text shows only the matches and empty text restores the full list.
                // Either way the list then scrolls back to the top so the first row is visible.
                if (input_ret.length() > 0) {
                    ArrayList<CountrySortModel> fi = (ArrayList<CountrySortModel>) countryChangeUtil.search(input_ret, mAllCountryList);
                    adapter.updateListView(fi);
                } else {
                    adapter.updateListView(mAllCountryList);
                }
                country_lv_countryList.setSelection(0);
            }

        });
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_country;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }

    /**
     * 获取国家列表
     */
    private void getCountryList(){
        // Each entry holds a name and a code split on '*', e.g. "Name*123" gives countryName
        // "Name" and code "123".
        String[] allCountryList = getResources().getStringArray(R.array.country_code_list_en);
        for (String s : allCountryList) {
            String[] country = s.split("\\*");
            String countryName = country[0];
            String code = country[1];
            // The converted spelling of the name is stored in the model and used to pick the index
            // letter.
            String foreignerStr = characterParserUtil.getSelling(countryName);
            // 国家类
            CountrySortModel resultBanks = new CountrySortModel(countryName, code, foreignerStr);
            String sortLetters = countryChangeUtil.getSortLetterBySortKey(foreignerStr);
            // If no letter can be taken from the converted spelling, the raw country name is tried
            // instead.
            if (sortLetters == null)
                sortLetters = countryChangeUtil.getSortLetterBySortKey(countryName);
            resultBanks.sortLetters = sortLetters;
            mAllCountryList.add(resultBanks);
        }
        // Sorting once all entries are in keeps rows grouped by letter, which the side bar's jump
        // through getPositionForSection depends on.
        Collections.sort(mAllCountryList, pinyinComparator);
        adapter.updateListView(mAllCountryList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the list and adapter references on teardown lets them be collected along with
        // the activity.
        if (mAllCountryList != null) {
            mAllCountryList.clear();
            mAllCountryList = null;
        }
        adapter = null;
    }
}
