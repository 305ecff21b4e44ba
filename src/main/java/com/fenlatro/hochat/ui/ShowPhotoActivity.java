/*
 * Shows one photo loaded from the "photoUrl" extra and lets the user delete it on the server using
 * the "photoId" extra. A successful delete returns RESULT_OK to the caller and closes the screen;
 * any other response shows the server message and keeps the screen open.
 */
package com.fenlatro.hochat.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.img.ImgLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ShowPhotoActivity extends BaseActivity {
    private ImageView delete;
    private ImageView photo;
    private String photoId;
    private String photoUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_photo;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        photoId = getIntent().getStringExtra("photoId");
        photoUrl = getIntent().getStringExtra("photoUrl");
        initView();

    }

    private void initView() {
        delete = findViewById(R.id.delete);
        photo = findViewById(R.id.photo);
        ImgLoader.display(photoUrl, photo);


        delete.setOnClickListener((v->{delPhoto();}));
    }

    private void delPhoto() {
        String param = "";
        try {
            // The id is sent as "photoid=<id>" encrypted with DESUtrl; if encryption throws, param
            // stays the empty string and the request is still sent.
            param = DESUtrl.encryptDES("photoid="+photoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().delPhoto(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onNext(CommBean commBean) {
                        // Putting the literal first means a null code is treated as failure
                        // instead of throwing.
                        if ("1".equals(commBean.getCode())){
                            setResult(RESULT_OK);
                            finish();
                        }else {
                            ToastUtil.show(commBean.getMsg());
                        }
                    }
                });
    }
}
