/*
 * Shows and edits the signed-in user's profile. Values come from SharedPreferences through SPUtils
 * and from the launching intent, fill the text views, and each tappable row opens a dialog or
 * picker. Every text, gender or date edit goes through updateData. It sends one encrypted
 * "name=value" pair to the server and, on a success code, writes the value into the matching field
 * and TextView, chosen by the dialog title string. Avatar changes take another path: a headless
 * ChooseImgFragment hands the picked file to mFile, and the next onResume uploads it as multipart
 * and clears it.
 */
package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.headerimg.HeaderImageSelectDialog;
import com.fenlatro.hochat.interfaces.CommonCallback;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.ui.fragment.ChangeGenderDialog;
import com.fenlatro.hochat.ui.fragment.ChooseImgFragment;
import com.fenlatro.hochat.ui.fragment.CommonInputDialog;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.widget.BaseTitle;
import com.fenlatro.hochat.widget.LoadingView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Handles clicks on the editable profile rows itself; onClick routes by view id, while the photo,
 * video and recording rows use their own lambdas.
 */
public class PersonCenterActivity extends BaseActivity implements View.OnClickListener {
    private BaseTitle title;
    /**
     * Avatar file handed back by the chooser fragment; non-null means an upload is still pending
     * for the next onResume.
     */
    private File mFile;
    private ImageView avatar,shoot;
    private TextView nickTv,idTv,genderTv,birthdayTv,signatureTv,facebookTv,heightTv;
    private TextView weightTv,googleTv,countryTv;
    /**
     * Gender code: "1" is man, "2" is woman, "0" or "" is unset; initView turns any other stored
     * value into "0", and only an unset gender can be edited.
     */
    private String gender = "";
    /**
     * Choice made inside the open gender dialog, reset to "" each time it opens, so submitting
     * without a pick is rejected.
     */
    private String change_gender;
    private String height,weight,google,country;
    private String signature;
    private String nick;
    private String id;
    private String birthday;
    private TimePickerView pvTime1;
    private String facebook;
    /**
     * Kept as a field so showDialog can forward camera and album requests to the same instance
     * that setFragment registered.
     */
    private ChooseImgFragment fragment;
    @Override
    protected boolean isImmerse() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_center;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        // These four come only from the intent, and initView calls isEmpty on each, so the
        // launching screen must supply every one of them.
        height = getIntent().getStringExtra("height");
        weight = getIntent().getStringExtra("weight");
        google = getIntent().getStringExtra("google");
        country = getIntent().getStringExtra("country");
        // Defaults: nick falls back to "guest", gender to "0", and the rest to empty, so the
        // isEmpty checks below leave the layout's own text in place.
        nick = (String) SPUtils.get(Constant.u_nick,"guest");
        id = (String) SPUtils.get(Constant.u_id,"");
        facebook = (String) SPUtils.get(Constant.facebook,"");
        gender = (String) SPUtils.get(Constant.u_gender,"0");
        birthday = (String) SPUtils.get(Constant.birthday,"");
        signature = (String) SPUtils.get(Constant.psersonalsign,"");
        initView();
    }

    private void initView() {
        title = findViewById(R.id.persencenter_title);
        title.setTitleText(getResources().getString(R.string.center_title));
        avatar = findViewById(R.id.avatar);
        shoot = findViewById(R.id.shoot);
        nickTv = findViewById(R.id.nick_tv);
        idTv = findViewById(R.id.id_tv);
        genderTv = findViewById(R.id.gender_tv);
        birthdayTv = findViewById(R.id.birthday_tv);
        facebookTv = findViewById(R.id.facebook_tv);
        heightTv = findViewById(R.id.height_tv);
        weightTv = findViewById(R.id.weight_tv);
        googleTv = findViewById(R.id.google_tv);
        countryTv = findViewById(R.id.country_tv);
        signatureTv = findViewById(R.id.signature_tv);
        if (!signature.isEmpty()){
            signatureTv.setText(signature);
        }
        if (!height.isEmpty()){
            heightTv.setText(height);
        }
        if (!weight.isEmpty()){
            weightTv.setText(weight);
        }
        if (!google.isEmpty()){
            googleTv.setText(google);
        }
        if (!country.isEmpty()){
            countryTv.setText(country);
        }
        if (gender.equals("1")){
            genderTv.setText(getResources().getString(R.string.center_man));
        }else if (gender.equals("2")){
            genderTv.setText(getResources().getString(R.string.center_woman));
        }else {
            // Normalising here lets onClick treat any unknown stored code as unset and offer the
            // gender dialog.
            gender = "0";
        }
        if (!birthday.isEmpty()){
            birthdayTv.setText(birthday);
        }
        if (!facebook.isEmpty()){
            facebookTv.setText(facebook);
        }
        nickTv.setText(nick);
        idTv.setText("ID:"+id);
        heightTv.setOnClickListener(this);
        weightTv.setOnClickListener(this);
        googleTv.setOnClickListener(this);
        // The listener only toggles the camera badge: it is shown when loading fails and hidden
        // once the image arrives. Returning false in both cases lets Glide still apply the result
        // or fallback image to the view.
        ImgLoader.displayCircleWhiteBorder((String) SPUtils.get(Constant.u_avatar,""),avatar,R.mipmap.default_avatar, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                //做失败后的逻辑
                shoot.setVisibility(View.VISIBLE);
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                //做成功后的逻辑
                shoot.setVisibility(View.GONE);
                return false;
            }
        });
        avatar.setOnClickListener(this);
        nickTv.setOnClickListener(this);
        idTv.setOnClickListener(this);
        birthdayTv.setOnClickListener(this);
        genderTv.setOnClickListener(this);
        signatureTv.setOnClickListener(this);
        facebookTv.setOnClickListener(this);
        // Only the recording screen is started for a result, under request code 1, which
        // onActivityResult checks.
        findViewById(R.id.photos_tv).setOnClickListener(v -> startActivity(new Intent(this, UploadActivity.class)));
        findViewById(R.id.videos_tv).setOnClickListener(v -> startActivity(new Intent(this, UploadVideoActivity.class)));
        findViewById(R.id.record_tv).setOnClickListener(v -> startActivityForResult(new Intent(this, RecordingActivity.class), 1));
        setFragment();
    }
    /**
     * Adds ChooseImgFragment without a container, so it has no UI of its own and only runs the
     * camera or album flow and reports the chosen file back.
     */
    private void setFragment(){
        fragment = new ChooseImgFragment();
        fragment.setOnCompleted(new CommonCallback<File>() {
            @Override
            public void callback(File result) {
                // Preview the picked image at once; the actual upload waits for onResume.
                mFile = result;
                ImgLoader.displayCircleWhiteBorder(mFile.getPath(),avatar);
                shoot.setVisibility(View.GONE);
            }

            @Override
            public void callback_Video(String path) {

            }
        });
        getSupportFragmentManager().beginTransaction().add(fragment,"ChooseImgFragment").commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.avatar:
               showDialog();
                break;
            // Tapping the ID row opens the same nickname editor as the nickname row.
            case R.id.id_tv:
            case R.id.nick_tv:
                showInputDialog(getResources().getString(R.string.center_nick), (String) SPUtils.get(Constant.u_nick,"guest"));
                break;
            case R.id.birthday_tv:
                ageSelect();
                break;
            case R.id.gender_tv:
                // Once gender is "1" or "2", the row ignores taps, so gender can be set only once
                // from this screen.
                if (gender.equals("")||gender.equals("0")){
                    showGenderDialog(getResources().getString(R.string.chooser_gender));
                }
                break;
            case R.id.signature_tv:
                showInputDialog(getResources().getString(R.string.center_signature), (String) SPUtils.get(Constant.psersonalsign,""));
                break;
            case R.id.facebook_tv:
                showInputDialog(getResources().getString(R.string.center_facebook),(String) SPUtils.get(Constant.facebook,""));
                break;
            case R.id.height_tv:
                // Height, weight and Google use literal titles and prefill from the fields rather
                // than SPUtils; each literal must match the branches in showInputDialog and
                // updateData.
                showInputDialog("Height",height);
                break;
            case R.id.weight_tv:
                showInputDialog("Weight",weight);
                break;
            case R.id.google_tv:
                showInputDialog("Google",google);
                break;
        }
    }

    /**
     * The title acts as the field key: the submit handler acts only for the chooser_gender title,
     * and updateData later uses the same string to pick its gender branch.
     */
    private void showGenderDialog(final String title) {
        change_gender = "";
        final ChangeGenderDialog dialog = new ChangeGenderDialog(this);
        // Not cancelable, so the dialog closes only after a valid pick is submitted.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(title);
        dialog.selectMan(() -> change_gender = "1");
        dialog.selectWoman(() -> change_gender = "2");
        dialog.setRightButton(getResources().getString(R.string.submit), v -> {
            if (getResources().getString(R.string.chooser_gender).equals(title)) {
                if (change_gender.equals("")||change_gender.equals("0")) {
                    ToastUtil.show(R.string.pgender_enter);
                    return;
                }
                updateData("gender",change_gender,title);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The right button compares the title against each known field and sends the matching server
     * parameter. For example, title "Height" with input 180 calls updateData("height", "180",
     * "Height"). Empty input shows a toast and returns early, keeping the dialog open.
     */
    private void showInputDialog(final String title, final String content) {
        final CommonInputDialog dialog = new CommonInputDialog(this);
        dialog.setTitle(title);
        dialog.setEditContent(content);
        dialog.setLeftButton(getResources().getString(R.string.cancel), v -> dialog.dismiss());
        dialog.setRightButton(getResources().getString(R.string.submit), v -> {
            if (getResources().getString(R.string.center_nick).equals(title)) {
                if (dialog.getQqAndPhone().equals("")||dialog.getQqAndPhone()==null) {
                    ToastUtil.show(getResources().getString(R.string.enter_text));
                    return;
                }
                updateData("nickname",dialog.getQqAndPhone(),title);
            }else if (getResources().getString(R.string.center_signature).equals(title)) {
                if (dialog.getQqAndPhone().equals("")||dialog.getQqAndPhone()==null) {
                    ToastUtil.show(getResources().getString(R.string.enter_text));
                    return;
                }
                updateData("personalsign",dialog.getQqAndPhone(),title);
            }else if (getResources().getString(R.string.center_facebook).equals(title)) {
                if (dialog.getQqAndPhone().equals("")||dialog.getQqAndPhone()==null) {
                    ToastUtil.show(getResources().getString(R.string.enter_text));
                    return;
                }
                updateData("fbaccount",dialog.getQqAndPhone(),title);
            }else if ("Height".equals(title)) {
                if (dialog.getQqAndPhone().equals("")||dialog.getQqAndPhone()==null) {
                    ToastUtil.show(getResources().getString(R.string.enter_text));
                    return;
                }
                updateData("height",dialog.getQqAndPhone(),title);
            }else if ("Weight".equals(title)) {
                if (dialog.getQqAndPhone().equals("")||dialog.getQqAndPhone()==null) {
                    ToastUtil.show(getResources().getString(R.string.enter_text));
                    return;
                }
                updateData("bodyweight",dialog.getQqAndPhone(),title);
            }else if ("Google".equals(title)) {
                if (dialog.getQqAndPhone().equals("")||dialog.getQqAndPhone()==null) {
                    ToastUtil.show(getResources().getString(R.string.enter_text));
                    return;
                }
                updateData("googleaccount",dialog.getQqAndPhone(),title);
            }else if ("Country".equals(title)) {
                if (dialog.getQqAndPhone().equals("")||dialog.getQqAndPhone()==null) {
                    ToastUtil.show(getResources().getString(R.string.enter_text));
                    return;
                }
                updateData("city",dialog.getQqAndPhone(),title);
            }
            // Reached after a request is sent or when the title matches no branch; the dialog
            // closes before the server replies, so a rejected edit shows only as the toast from
            // updateData.
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Encrypts one "param=value" string, posts it, and on code "1" updates the field and view
     * chosen by title. Any unmatched title, such as the picker's "birthday", lands in the last
     * else and sets the birthday. Other codes show the server message and change nothing. Nothing
     * is written back to SPUtils here.
     */
    private void updateData(String param, final String value, final String title) {
        String temp = "";
        try {
            // If encryption throws, temp stays empty and the request is still sent with it.
            temp = DESUtrl.encryptDES_nogender(param+"="+value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Network work runs on the IO scheduler and the result is observed on the main thread,
        // since onNext updates views.
        HttpUtil.getInstance().saveMyinfo(temp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onNext(CommBean comm) {
                        if (comm.getCode().equals("1")){
                            if (title.equals(getResources().getString(R.string.center_nick))){
                                nick = value;
                                nickTv.setText(value);
                            }else if (title.equals(getResources().getString(R.string.center_signature))){
                                signature = value;
                                signatureTv.setText(value);
                            }else if (title.equals(getResources().getString(R.string.chooser_gender))){
                                gender = value;
                                if (gender.equals("1")){
                                    genderTv.setText(getResources().getString(R.string.center_man));
                                }else if (gender.equals("2")){
                                    genderTv.setText(getResources().getString(R.string.center_woman));
                                }
                            }else if (title.equals(getResources().getString(R.string.center_facebook))){
                                facebook = value;
                                facebookTv.setText(value);
                            }else if (title.equals("Height")){
                                height = value;
                                heightTv.setText(value);
                            }else if (title.equals("Weight")){
                                weight = value;
                                weightTv.setText(value);
                            }else if (title.equals("Google")){
                                google = value;
                                googleTv.setText(value);
                            }else if (title.equals("Country")){
                                country = value;
                                countryTv.setText(value);
                            }else if (title.equals(getResources().getString(R.string.center_facebook))){
                                facebook = value;
                                facebookTv.setText(value);
                            }else {
                                birthday = value;
                                birthdayTv.setText(value);
                            }

                        }else {
                            ToastUtil.show(comm.getMsg());
                        }
                    }
                });
    }

    /**
     * Both entries pass true to the fragment; the chosen file comes back through the callback set
     * in setFragment.
     */
    private void showDialog() {
        new HeaderImageSelectDialog(this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSelectItem(ResUtils.getString(R.string.take_photo), HeaderImageSelectDialog.SelectItemColor.Blue, index -> fragment.forwardCamera(true))
                .addSelectItem(ResUtils.getString(R.string.album), HeaderImageSelectDialog.SelectItemColor.Blue, index -> fragment.forwardAlumb(true))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the recording screen; its video_path result is passed on under the
        // girlsvideo extra.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            startActivity(new Intent(this, PostVideoActivity.class).putExtra("girlsvideo", data.getStringExtra("video_path")));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing mFile right after starting the upload keeps later resumes from sending the same
        // file again.
        if (mFile!=null&&!mFile.toString().equals("")){
            uploadData();
            mFile = null;
        }
    }
    /**
     * Created lazily on first use and reused for every later upload.
     */
    private LoadingView loadingDialog;
    private void showloadDialog() {
        // Posted to the UI thread so the dialog is created and shown on the main thread, whichever
        // thread calls this.
        runOnUiThread(() -> {
            if (loadingDialog == null) {
                loadingDialog = new LoadingView(this, R.style.CustomDialog);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            loadingDialog.show();
        });
    }

    private void dismissloadDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds a multipart map: a text part named param holding the encrypted empty payload, plus
     * the image part when mFile is set.
     */
    private void uploadData() {
        Map<String, RequestBody> map = new HashMap<>();
        String temp = "";
        try {
            temp = DESUtrl.encryptDES("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody data = RequestBody.create(MediaType.parse("text/plain"), temp);
        map.put("param", data);
        RequestBody body = null;
        if (mFile != null){
            File cursor = new File(mFile.toString());
            body = RequestBody.create(MediaType.parse("image/png"),cursor );
            // The key carries a filename attribute, so once it is quoted into the part's form-data
            // header the server sees a file part named avatar with mFile's file name.
            map.put("avatar\"; filename=\"" + mFile.getName(), body);
        }
        HttpUtil.getInstance().uploadAvatar(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    // onSubscribe runs as the request starts, so the spinner covers the whole
                    // upload; onNext and onError each dismiss it.
                    @Override
                    public void onSubscribe(Disposable d) {
                        showloadDialog();
                    }

                    @Override
                    public void onNext(CommBean comm) {
                        if (comm.getCode().equals("1")){
                            ToastUtil.show(getResources().getString(R.string.success));
                            shoot.setVisibility(View.GONE);
                        }else {
                            ToastUtil.show(comm.getMsg());
                        }
                        dismissloadDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissloadDialog();
                    }
                });
    }

    /**
     * //时间选择器
     */
    private void ageSelect() {
        //时间选择器
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so the 1 here selects the second month of each bound
        // year; the picker cannot go outside this range.
        startDate.set(1940, 1, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2019, 1, 1);
        // On confirm, the formatted date goes out as the birthday parameter. The title "birthday"
        // matches no named branch in updateData, so on success it falls to the else branch and
        // sets the birthday.
        new TimePickerBuilder(this, (date, v) -> updateData("birthday", getTime(date),"birthday"))
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.submit))
                .setSubCalSize(15)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .build()
                .show();
    }

    /**
     * Formats the date as a four-digit year, month and day joined by hyphens; Locale.ENGLISH keeps
     * the digits the same whatever the device locale.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String data = format.format(date);
        return data;
    }

}
