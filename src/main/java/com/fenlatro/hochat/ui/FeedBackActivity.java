/*
 * Shows a feedback form where the user types a message and a contact, and must attach one image
 * before sending. Tapping the image slot opens a camera or album chooser. The chooser hands the
 * pick to a headless ChooseImgFragment, whose callback stores the file in mFile and shows it in
 * the slot. Tapping complete checks the three inputs in order and then calls uploadData.
 * uploadData encrypts the text fields into one part, adds the image as a second part, and sends
 * both as a multipart request whose reply is handled on the main thread.
 */
package com.fenlatro.hochat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.headerimg.HeaderImageSelectDialog;
import com.fenlatro.hochat.interfaces.CommonCallback;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.ui.fragment.ChooseImgFragment;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.widget.BaseTitle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private BaseTitle title;
    private ImageView add;
    private TextView chat, complete;
    /**
     * The image picked through the fragment; it stays null until the first pick, and the complete
     * button refuses to send while it is null.
     */
    private File mFile;
    private EditText message, contact;
    private ChooseImgFragment fragment;
    /**
     * Snapshots of the two text fields taken when complete is tapped; uploadData reads these
     * rather than the live EditTexts.
     */
    private String messages, contacts;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        title = findViewById(R.id.feedback_title);
        title.setTitleText(getResources().getString(R.string.feedback_title));
        message=findViewById(R.id.message);
        contact=findViewById(R.id.constact);
        add = findViewById(R.id.add);
        chat = findViewById(R.id.consulting);
        complete = findViewById(R.id.complete);
        add.setOnClickListener(this);
        chat.setOnClickListener(this);
        complete.setOnClickListener(this);
        setFragment();
    }


    /**
     * The fragment is added by tag with no container, so it has no UI and only serves as the
     * camera/album launcher whose result comes back through setOnCompleted.
     */
    private void setFragment() {
        fragment = new ChooseImgFragment();
        fragment.setOnCompleted(new CommonCallback<File>() {
            @Override
            public void callback(File file) {
                // A later pick replaces the earlier file, so only the last chosen image is
                // uploaded.
                mFile = file;
                ImgLoader.display(mFile.getPath(), add);
            }

            @Override
            public void callback_Video(String path) {

            }
        });
        getSupportFragmentManager().beginTransaction()
                .add(fragment, "ChooseImgFragment").commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add:
                showDialog();
                break;
            case R.id.complete:
                messages = message.getText().toString();
                contacts=contact.getText().toString();
                // The checks run in order and stop at the first failure, so an empty message is
                // reported even when the contact and image are also missing.
                if (TextUtils.isEmpty(messages)) {
                    ToastUtil.show(getResources().getString(R.string.feedback_message_empty));
                } else if (TextUtils.isEmpty(contacts)) {
                    ToastUtil.show(getResources().getString(R.string.feedback_contact_empty));
                } else if (mFile == null) {
                    ToastUtil.show(getResources().getString(R.string.feedback_report));
                } else {
                    uploadData();
                }
                break;

        }
    }
    private void showDialog() {
        new HeaderImageSelectDialog(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSelectItem(ResUtils.getString(R.string.take_photo), HeaderImageSelectDialog.SelectItemColor.Blue,
                        (which) -> {
                            // The false argument is passed the same way for camera and album.
                            fragment.forwardCamera(false);
                        })
                .addSelectItem(ResUtils.getString(R.string.album), HeaderImageSelectDialog.SelectItemColor.Blue,
                        (which) -> {
                            fragment.forwardAlumb(false);
                        })
                .show();

    }

    private void uploadData() {
        String content = "";
        Map<String, RequestBody> params = new HashMap<>();
        try {
            // Both fields go into one query-style string before encryption, e.g. message "hi" and
            // contact "123" become "content=hi&contact=123". If encryption throws, the trace is
            // printed and the request is still built with content as it stands.
            content = DESUtrl.encryptDES("content=" + messages+"&contact="+contacts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody contentBody = RequestBody.create(MediaType.parse("text/plain"),content);
            params.put("param", contentBody);


        if (mFile != null) {
            RequestBody reqImg = RequestBody.create(MediaType.parse("image/png"), mFile);
            params.put("img\"; filename=\"" + mFile.getName(), reqImg);
        }


        HttpUtil.getInstance().uploadSuggest(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onNext(CommBean mCommBean) {
                        // A code of "1" means success: the activity shows a toast and closes. Any
                        // other code shows the server's message and keeps the form open, so the
                        // user can retry.
                        if (mCommBean.getCode().equals("1")) {
                            ToastUtil.show(getResources().getString(R.string.success));
                            finish();
                            return;
                        }
                        ToastUtil.show(mCommBean.getMsg());
                    }
                });
    }
}
