/*
 * Shows a centered dialog where the user picks one of four report reasons and types details, then
 * posts an encrypted report about the user id given in the "touid" argument. Tapping a row stores
 * its index in selectPosition and its text in summary. The nested adapter reads selectPosition on
 * every redraw and checks only that row's radio button. The post button needs both a selection and
 * non-blank details before requestReport encrypts the fields with DESUtrl and sends them through
 * HttpUtil. A reply code of "1" closes the dialog; any other reply leaves it open.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.widget.MyListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles both the close and post buttons, and onClick tells them apart by view id.
 */
public class ReportDialog extends DialogFragment implements View.OnClickListener{

    private Dialog dialog;
    private ImageView mReport_close;
    private MyListView mReport_lv;
    private EditText mReport_et;
    private Button mReport_post;
    private ReportAdapter mAdapter;
    /**
     * -1 means no reason has been picked yet: onClick will not post while it is -1, and the
     * adapter checks no row.
     */
    private int selectPosition = -1;

    private String touid;//	被举报用户id
    private String summary;//	所选举报简介
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        dialog.setContentView(R.layout.dialog_report);
        dialog.setCancelable(true);
        // Back still closes the dialog because it is cancelable, but a stray tap outside does not
        // throw away typed details.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DialogAnimation);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Needs an arguments Bundle; if none was set, getArguments() returns null and this line
        // throws before any view is built.
        touid = getArguments().getString("touid");
        initView();
        return dialog;
    }
    private void initView() {
        mReport_close = dialog.findViewById(R.id.report_close);
        mReport_lv = dialog.findViewById(R.id.report_lv);
        mReport_et = dialog.findViewById(R.id.report_et);
        mReport_post = dialog.findViewById(R.id.report_post);
        mReport_close.setOnClickListener(this);
        mReport_post.setOnClickListener(this);
        // The order of these four strings sets the positions that selectPosition stores.
        List<String> list = new ArrayList<>();
        list.add(ResUtils.getString(R.string.report_type_1));
        list.add(ResUtils.getString(R.string.report_type_2));
        list.add(ResUtils.getString(R.string.report_type_3));
        list.add(ResUtils.getString(R.string.report_type_4));
        mAdapter = new ReportAdapter(getActivity(), list);
        mReport_lv.setAdapter(mAdapter);
        // Each tap stores the index for the adapter and redraws every row so the previous radio is
        // unchecked. It also keeps the reason text for the request. For example, tapping the third
        // row sets selectPosition to 2 and summary to the report_type_3 text.
        mReport_lv.setOnItemClickListener((parent, view, position, id) -> {
            selectPosition = position;
            mAdapter.notifyDataSetChanged();
            summary = list.get(position);
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.report_close:
                dismissAllowingStateLoss();
                break;
            case R.id.report_post:
                // A missing selection and blank details both show the same report_hint toast.
                if (selectPosition != -1){
                    // Only this check trims the text; requestReport receives the untrimmed text,
                    // spaces included.
                    if (!"".equals(mReport_et.getText().toString().trim())){
                        requestReport(mReport_et.getText().toString());
                    }else {
                        ToastUtil.show(R.string.report_hint);
                    }
                }else {
                    ToastUtil.show(R.string.report_hint);
                }
                break;
        }
    }
    private void requestReport(String details){
        // If encryption throws, the trace is printed, encpost stays the empty string and
        // postReport is still called with it.
        String encpost = "";
        try {
            // Joins the fields into one key=value string, such as
            // "touid=42&summary=<reason>&details=<text>", and encrypts it as a single value.
            encpost = DESUtrl.encryptDES("touid="+touid+"&summary="+summary+"&details="+details);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // subscribeOn runs the request on an IO thread, and observeOn brings the callbacks back to
        // the main thread, where the toasts and the dismiss run.
        HttpUtil.getInstance().postReport(encpost).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<CommBean>() {
            @Override
            public void onNext(CommBean commBean) {
                super.onNext(commBean);
                if (commBean != null){
                    // Only the code string "1" counts as success and closes the dialog. Other
                    // codes show the server's msg and keep the dialog open for another try.
                    if (commBean.getCode().equals("1")){
                        ToastUtil.show(R.string.report_success_tips);
                        dismissAllowingStateLoss();
                    }else {
                        ToastUtil.show(commBean.getMsg());
                    }
                }else {
                    ToastUtil.show(R.string.submit_failure);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Network or parse errors show the generic submit_failure toast and leave the
                // dialog open.
                super.onError(e);
                ToastUtil.show(R.string.submit_failure);
            }
        });
    }
    /********************************** AdapterView **********************/
    public class ViewHolder{
        TextView name;
        RadioButton select;
    }

    /**
     * A non-static inner class, because getView reads the outer dialog's selectPosition. Checked
     * state is worked out on every call, not stored per row.
     */
    class ReportAdapter extends BaseAdapter {
        private Context context;
        private List<String> list;

        public ReportAdapter(Context context, List<String> list){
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only new rows inflate and look up their views; a recycled row brings its holder in
            // its tag.
            if (convertView == null){
                convertView = View.inflate(context, R.layout.report_checkitem, null);
                holder = new ViewHolder();
                holder.name = convertView.findViewById(R.id.id_name);
                holder.select = convertView.findViewById(R.id.id_select);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position));
            // Both branches are needed because a recycled row's radio keeps whatever checked state
            // it last had.
            if (selectPosition == position){
                holder.select.setChecked(true);
            }else {
                holder.select.setChecked(false);
            }
            return convertView;
        }
    }

}
