/*
 * Lets the user report another user: pick one of four reasons from a single-choice list, type
 * details, attach one picture from the album, then send it all as one multipart request. The
 * reported user's id comes from the launching intent, and the stored user id and password are read
 * from SPUtils once in main. The chosen reason lives in summary and selectPosition, and the
 * picture lands in mFile when ChooseImgFragment calls back. The typed text is copied into details
 * only when commit is tapped, and requestData reads all of these fields, so it must run after that
 * click handler. A response with code "1" closes the screen.
 */
package com.fenlatro.hochat.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.interfaces.CommonCallback;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.HttpInterface;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.ui.fragment.ChooseImgFragment;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.widget.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ComplaintActivity extends BaseActivity implements View.OnClickListener {
    private EditText report_etview;
    /**
     * Caches the two child views of one report_checkitem row so getView does not look them up
     * again on each rebind.
     */
    public class ViewHolder {
        TextView name;
        RadioButton select;
    }
    private View mHeaderTitle;
    private MyListView report_lv;
    private ReportAdapter mAdapter;

    private ChooseImgFragment mFragment;

    private TextView commit;
    private ImageView add_photo;
    private File mFile;
    /**
     * Starts empty rather than null, so the equals check in onClick and the text part in
     * requestData work before any reason is picked.
     */
    private String summary= "";
    /**
     * Index of the checked reason row. -1 means no row is checked, so every radio button stays off
     * until the user taps one.
     */
    private int selectPosition = -1;
    private String details;
    private String touserid;
    private String userID;
    private String userPWD;
    @Override
    protected void main(Bundle savedInstanceState) {

        // Reads the reported user's id and the stored login before building views; requestData
        // later puts all three into the request body.
        touserid = getIntent().getStringExtra("touserid");
        userID = (String) SPUtils.get(Constant.u_id, "");
        userPWD = (String) SPUtils.get(Constant.u_pwd, "");

        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_complaint;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }


    /**
     * 初始化View
     */
    private void initView(){
        // Runs first so the headless picker fragment is attached before add_photo can be tapped
        // and call forwardAlumb on it.
        setCatFragment();
        mHeaderTitle = findViewById(R.id.report_title);
        report_lv = findViewById(R.id.report_lv);
        add_photo = findViewById(R.id.add_photo);
        report_etview = findViewById(R.id.report_etview);
        List<String> list = new ArrayList<>();
        list.add(ResUtils.getString(R.string.report_type_1));
        list.add(ResUtils.getString(R.string.report_type_2));
        list.add(ResUtils.getString(R.string.report_type_3));
        list.add(ResUtils.getString(R.string.report_type_4));
        mAdapter = new ReportAdapter(this, list);
        report_lv.setAdapter(mAdapter);

        // Single choice: storing the tapped index and refreshing the adapter makes getView check
        // only that row, and summary takes the matching reason text. For example, tapping the
        // third row gives index 2 and the text of report_type_3.
        report_lv.setOnItemClickListener((parent, view, position, id) -> {
                selectPosition = position;
                mAdapter.notifyDataSetChanged();
                summary = list.get(position);
        });

        commit = findViewById(R.id.commit);
        commit.setOnClickListener(this);
        add_photo.setOnClickListener(this);

    }
    /**
     * 获取从相册选择图片的Fragment实例
     */
    private void setCatFragment() {
        // Added by tag with no container, so it has no view of its own and only hands the chosen
        // file back through setOnCompleted.
        mFragment = new ChooseImgFragment();
        mFragment.setOnCompleted(new CommonCallback<File>() {
            @Override
            public void callback(File path) {
                // Keeps the chosen file for requestData and for the null check that gates
                // submitting.
                mFile = path;
                // 显示选中的图片
                ImgLoader.display(mFile.getPath(), add_photo);
                Glide.with(ComplaintActivity.this).load(mFile.getPath()).into(add_photo);

            }
            @Override
            public void callback_Video(String imgPath) {

            }
        });
        getSupportFragmentManager().beginTransaction().add(mFragment, "ChooseImgFragment").commit();
    }
    class ReportAdapter extends BaseAdapter {
        private List<String> list;
        private Context context;
        public ReportAdapter(Context context, List<String> list) {
            this.context = context;
            this.list = list;
        }
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in a recycled row's tag. The radio state is set on both
            // branches because a recycled row may still show an earlier check.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.report_checkitem, null);
                holder = new ViewHolder();
                holder.name = convertView.findViewById(R.id.id_name);
                holder.select = convertView.findViewById(R.id.id_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position));
            if (selectPosition == position) {
                holder.select.setChecked(true);
            } else {
                holder.select.setChecked(false);
            }
            return convertView;
        }
    }
    public void requestData() {
        Map<String, RequestBody> params = new HashMap<>();
        // Each text field is its own text/plain part, so the map can go out as multipart parts
        // next to the picture.
        RequestBody userid = RequestBody.create(MediaType.parse("text/plain"), userID);
        RequestBody userpwd = RequestBody.create(MediaType.parse("text/plain"), userPWD);
        RequestBody touid = RequestBody.create(MediaType.parse("text/plain"), touserid);
        RequestBody summary_req = RequestBody.create(MediaType.parse("text/plain"), summary);
        RequestBody details_req = RequestBody.create(MediaType.parse("text/plain"), details);
        params.put("userid", userid);
        params.put("userpwd", userpwd);
        params.put("touid", touid);
        params.put("summary", summary_req);
        params.put("details", details_req);
        if (mFile != null){
            RequestBody image = RequestBody.create(MediaType.parse("image/jpg"), mFile);
            params.put("pic\"; filename=\"" + mFile.getName(), image);
        }
        // A new Retrofit instance is built on each submit, with Gson turning the response body
        // into CommBean.
        Retrofit retrofit = new Retrofit.Builder()

                .baseUrl(Constant.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        HttpInterface service = retrofit.create(HttpInterface.class);
        Call<CommBean> call = service.postReport(params);
        call.enqueue(new Callback<CommBean>() {
            @Override
            public void onResponse(Call<CommBean> call, Response<CommBean> response) {
                CommBean loginBean = response.body();
                if (loginBean != null){
                    // Code "1" means accepted: show the success toast and close the screen unless
                    // it is already finishing. Any other code shows the server's message and keeps
                    // the form open for another try.
                    if (loginBean.getCode().equals("1")){
                        ToastUtil.show(R.string.report_success_tips);
                        if (!isFinishing()) {
                            finish();
                        }
                    }else {
                        ToastUtil.show(loginBean.getMsg());
                    }
                }else {

                    // A null body is shown to the user the same way as a network failure.
                    ToastUtil.show(R.string.submit_failure);

                }
            }
            @Override
            public void onFailure(Call<CommBean> call, Throwable t) {
                // 请求失败
                ToastUtil.show(R.string.submit_failure);
            }
        });


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.add_photo:
                mFragment.forwardAlumb(false);
                break;

            case R.id.commit:
                // Captured here because requestData uses the details field rather than reading the
                // text box itself.
                details = report_etview.getText().toString();

                // Blocks only when both reason and details are empty, so either one alone passes.
                // A picture is still required before requestData runs.
                if (summary.equals("") && TextUtils.isEmpty(details)){
                    ToastUtil.show(R.string.report_tips1);
                }else{
                    if (mFile == null){
                        ToastUtil.show(R.string.report_tips2);
                    }else {
                        requestData();
                    }
                }
                break;
        }
    }
}
