/*
 * Shows a full-screen dialog where the user writes one automatic reply, as typed text or as a
 * recorded voice clip, and saves it to the server. onCreateDialog builds the window, reads the
 * "type" argument, wires the views in initView and creates the wake lock in setUpView. replyType
 * is flipped by setModeVoice and setModeKeyboard, and it decides whether the post button sends the
 * text or the file at voicePath. PressToSpeakListenr drives VoiceRecorder through press, slide and
 * release, and it stores voicePath when a recording has length. A successful save posts "success"
 * on the default EventBus and closes the dialog, and mp holds the single playback player.
 */
package com.fenlatro.hochat.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.CommonUtils;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.VoiceRecorder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Dialog fragment for adding one auto-reply, which the server files under the category given by
 * the "type" argument. Its view fields are looked up from the dialog's own content view, not from
 * a fragment view, so they are only valid after onCreateDialog has run.
 */
public class AddMoreReplyFragment extends DialogFragment implements View.OnClickListener {
    private Dialog dialog;
    private ImageView addmore_close;
    private EditText mEditTextContent;
    private Button reply_post;
    private RelativeLayout edittext_layout;
    private Button buttonSetModeKeyboard;
    private Button buttonSetModeVoice;
    private LinearLayout buttonPressToSpeak;
    private RelativeLayout recordingContainer;
    private TextView recordingHint;
    /**
     * Created in setUpView and held only while the record button is pressed. Every path that ends
     * a press releases it after checking isHeld.
     */
    private PowerManager.WakeLock wakeLock;
    private VoiceRecorder voiceRecorder;
    private ImageView micImage;
    private Drawable[] micImages;
    /**
     * Set only when a release yields a recording longer than zero. The post button sends it in
     * voice mode and the play button reads it.
     */
    private String voicePath;
    private ImageView reply_voice;
    /**
     * The single playback player. It is replaced on each play click and nulled on release, so at
     * most one clip plays at a time.
     */
    private MediaPlayer mp;
    /**
     * Overwritten in onCreateDialog from the arguments and sent unchanged as the type field of
     * both the text and the voice save.
     */
    private String type = "0";
    private String replyType = "0";//文本还是语音 0文本 1语音


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift);
        // The exit and enter animation is set on the window attributes before the content view and
        // layout params are applied.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        dialog.setContentView(R.layout.fragment_add_more_reply);
        //设置window参数
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // With MATCH_PARENT in both directions the dialog covers the whole screen, and the layout
        // positions its own content.
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        // Precondition: the fragment must be created with arguments that contain a "type" string,
        // because getArguments() is dereferenced directly.
        type = getArguments().getString("type");

        // initView must run before setUpView and before the dialog is returned, because the
        // listeners and the recorder it sets up are used as soon as the dialog is shown.
        initView();
        setUpView();
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AddMoreReplyFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddMoreReplyFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player may still be playing when the dialog goes away, so it is released here to
        // free the media resources.
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    private void setUpView() {
        // 录音时保持屏幕亮起
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // The lock is only created here. PressToSpeakListenr acquires it on press so the screen
        // stays on while recording.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");

    }

    private void initView() {
        addmore_close = dialog.findViewById(R.id.addmore_close);
        mEditTextContent = dialog.findViewById(R.id.et_sendmessage);
        reply_post = dialog.findViewById(R.id.reply_post);
        edittext_layout = dialog.findViewById(R.id.edittext_layout);
        buttonSetModeKeyboard = dialog.findViewById(R.id.btn_set_mode_keyboard);
        buttonSetModeVoice = dialog.findViewById(R.id.btn_set_mode_voice);
        buttonPressToSpeak = dialog.findViewById(R.id.btn_press_to_speak);
        recordingContainer = dialog.findViewById(R.id.recording_container);
        recordingHint = dialog.findViewById(R.id.recording_hint);
        micImage = dialog.findViewById(R.id.mic_image);
        reply_voice = dialog.findViewById(R.id.reply_voice);

        addmore_close.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // Voice mode shows the recording container together with the press-to-speak button.
        buttonSetModeVoice.setOnClickListener(v -> {
            recordingContainer.setVisibility(View.VISIBLE);
            setModeVoice(v);
        });
        buttonSetModeKeyboard.setOnClickListener(v -> {
            // Keyboard mode hides the recording container and the play button but leaves voicePath
            // as it is.
            recordingContainer.setVisibility(View.GONE);
            reply_voice.setVisibility(View.INVISIBLE);
            setModeKeyboard(v);
        });
        // There are fourteen frames, so micImageHandler can only accept msg.what values from 0 to
        // 13. Any other value would index outside this array.
        micImages = new Drawable[]{
                getResources().getDrawable(R.mipmap.record_animate_01),
                getResources().getDrawable(R.mipmap.record_animate_02),
                getResources().getDrawable(R.mipmap.record_animate_03),
                getResources().getDrawable(R.mipmap.record_animate_04),
                getResources().getDrawable(R.mipmap.record_animate_05),
                getResources().getDrawable(R.mipmap.record_animate_06),
                getResources().getDrawable(R.mipmap.record_animate_07),
                getResources().getDrawable(R.mipmap.record_animate_08),
                getResources().getDrawable(R.mipmap.record_animate_09),
                getResources().getDrawable(R.mipmap.record_animate_10),
                getResources().getDrawable(R.mipmap.record_animate_11),
                getResources().getDrawable(R.mipmap.record_animate_12),
                getResources().getDrawable(R.mipmap.record_animate_13),
                getResources().getDrawable(R.mipmap.record_animate_14)};
        // The recorder gets the handler, and the handler's messages switch the mic image while
        // recording is in progress.
        voiceRecorder = new VoiceRecorder(micImageHandler);
        buttonPressToSpeak.setOnTouchListener(new PressToSpeakListenr());//语音

        reply_post.setOnClickListener(v -> {
            // The text is trimmed, so input made only of spaces counts as empty and shows the
            // enter-text toast.
            String s = mEditTextContent.getText().toString().trim();
            if (replyType.equals("0")) {//文字信息
                if (!s.equals("")) {
                    saveTextReply(s);
                } else {
                    ToastUtil.show(getString(R.string.enter_text));
                }
            } else {
                // In voice mode the typed text is ignored. Nothing is sent until a recording has
                // set voicePath.
                if (voicePath != null) {
                    sendVoiceReply(voicePath);
                } else {
                    ToastUtil.show(getString(R.string.record_voice));
                }
            }
        });
        //播放录音
        reply_voice.setOnClickListener(new View.OnClickListener() {
            // Kept as a field of the listener so the completion callback can stop the same
            // animation that onClick started.
            AnimationDrawable voiceAnimation;

            @Override
            public void onClick(View view) {
                try {
                    reply_voice.setImageResource(R.drawable.voice_from_reply);
                    voiceAnimation = (AnimationDrawable) reply_voice.getDrawable();
                    voiceAnimation.start();

                    // Any earlier player is released before a new one is made, so clicking again
                    // restarts playback instead of playing two clips at once.
                    if (mp != null) {
                        mp.release();
                        mp = null;
                    }
                    mp = new MediaPlayer();
                    mp.setDataSource(voicePath);//录音的路径
                    mp.prepare();
                    mp.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a failed setDataSource or prepare, the icon goes back to its idle image
                    // and the half-built player is freed, so no listener is attached.
                    if (voiceAnimation != null)
                        voiceAnimation.stop();
                    reply_voice.setImageResource(R.mipmap.reply_voice_playing);
                    if (mp != null) {
                        mp.release();
                        mp = null;
                    }
                    return;
                }

                mp.setOnCompletionListener(mediaPlayer -> {
                    voiceAnimation.stop();
                    reply_voice.setImageResource(R.mipmap.reply_voice_playing);

                    mediaPlayer.stop();
                    mediaPlayer.release();
                    // A later click may already have replaced mp with a new player. Only the field
                    // that still points to this finished player is cleared.
                    if (mp == mediaPlayer)
                        mp = null;
                });
            }
        });

    }

    /**
     * 保存文字自动回复
     */
    private void saveTextReply(String text) {
        try {
            // Builds a query-style string that is then encrypted. For example, with type "2" and
            // text "hi" it becomes "type=2&contenttype=0&content=hi". The text is appended as it
            // is, with no encoding.
            String param = "type=" + type + "&contenttype=0&content=" + text;
            HttpUtil.getInstance().saveAutoMsg(DESUtrl.encryptDES(param)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<CommBean>() {
                @Override
                public void onNext(CommBean commBean) {
                    // A code of "1" means the save worked: listeners receive the string event and
                    // the dialog closes. Any other code shows the server's msg and keeps the
                    // dialog open.
                    if (commBean.getCode().equals("1")) {
                        EventBus.getDefault().post("success");
                        dialog.dismiss();
                    } else {
                        ToastUtil.show(commBean.getMsg());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 验证录音权限
    private boolean voicePermission() {
        // Checked against the application context. This method only reports the permission state
        // and never asks for it.
        if ((ContextCompat.checkSelfPermission(MyApplication.getContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED)) {//检查是否获取麦克风权限
            return true;
        } else {
            return false;
        }
    }

    /**
     * 发送语音回复
     */
    private void sendVoiceReply(String path) {
        try {
            File file = new File(path);
            Map<String, RequestBody> params = new HashMap<>();
            // The voice save sends contenttype=1 and no content field, because the audio travels
            // as a separate part.
            String param = "type=" + type + "&contenttype=1";
            params.put("param", RequestBody.create(MediaType.parse("text/plain"), DESUtrl.encryptDES(param)));
            RequestBody audio = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The key closes the name's quote and appends a filename attribute. If a header is
            // written as name="key", it reads as the name content plus the file's own name as
            // filename.
            params.put("content\"; filename=\"" + file.getName(), audio);

            HttpUtil.getInstance().saveAutoMsgVoice(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<CommBean>() {
                @Override
                public void onNext(CommBean commBean) {
                    if (commBean.getCode().equals("1")) {
                        EventBus.getDefault().post("success");
                        dialog.dismiss();
                    } else {
                        ToastUtil.show(commBean.getMsg());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 语音Handler
    @SuppressLint("HandlerLeak")
    private Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 根据msg切换图片
            micImage.setImageDrawable(micImages[msg.what]);
        }
    };

    @Override
    public void onClick(View view) {

    }

    /**
     * 点击录音时的回调
     *
     * @param view 默认文本状态的按钮
     */
    public void setModeVoice(View view) {
        // "1" makes the post button send the recorded file instead of the text. The tapped voice
        // button hides itself and the keyboard button takes its place.
        replyType = "1";
        edittext_layout.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        buttonSetModeKeyboard.setVisibility(View.VISIBLE);
        buttonPressToSpeak.setVisibility(View.VISIBLE);
    }

    /**
     * 点击键盘时的回调
     *
     * @param view 默认语音状态的按钮
     */
    public void setModeKeyboard(View view) {
        // "0" returns the post button to text mode. The press-to-speak button is hidden so no new
        // recording can start.
        replyType = "0";
        edittext_layout.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        buttonSetModeVoice.setVisibility(View.VISIBLE);
        buttonPressToSpeak.setVisibility(View.GONE);
    }


    /**
     * Handles the whole gesture on the record button. Returning true on down is what lets move and
     * up events keep arriving for the same press.
     */
    class PressToSpeakListenr implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Without external storage the press is refused, and returning false means no
                    // further events of this gesture reach the listener.
                    if (!CommonUtils.isExitsSdcard()) {
                        ToastUtil.show(getResources().getString(R.string.Send_voice_need_sdcard_support));
                        return false;
                    }
                    try {
                        v.setPressed(true);
                        wakeLock.acquire();
                        recordingContainer.setVisibility(View.VISIBLE);
                        recordingHint.setText(getString(R.string.move_up_to_cancel));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                        // If starting fails, the catch undoes each step taken so far: it clears
                        // the pressed state, releases the lock, discards the file and hides the
                        // container.
                        voiceRecorder.startRecording(null, "296712", getActivity().getApplicationContext());
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        v.setPressed(false);
                        if (wakeLock.isHeld())
                            wakeLock.release();
                        if (voiceRecorder != null)
                            voiceRecorder.discardRecording();
                        recordingContainer.setVisibility(View.INVISIBLE);
                        ToastUtil.show(getActivity().getString(R.string.recoding_fail));
                        return false;
                    }
                case MotionEvent.ACTION_MOVE:
                    // A negative y means the finger is above the button's top edge. In that case
                    // the hint switches to release-to-cancel, and a release there discards the
                    // clip.
                    if (event.getY() < 0) {
                        recordingHint.setText(getString(R.string.release_to_cancel));
                    } else {
                        recordingHint.setText(getString(R.string.move_up_to_cancel));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    recordingContainer.setVisibility(View.INVISIBLE);
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    if (event.getY() < 0) {
                        // discard the recorded audio.
                        voiceRecorder.discardRecording();
                    } else {
                        // The three messages are read before the try block, so the catch can show
                        // the failure text without calling getResources again.
                        String noPermission = getResources().getString(R.string.Recording_without_permission);
                        String tooShort = getResources().getString(R.string.The_recording_time_is_too_short);
                        String sendFailure = getResources().getString(R.string.send_failure_please);
                        try {
                            // stop recording and keep the voice file
                            int length = voiceRecorder.stopRecoding();
                            if (length > 0) {
                                voicePath = voiceRecorder.getVoiceFilePath();
                                reply_voice.setVisibility(View.VISIBLE);
                            } else if (!voicePermission()) {
                                ToastUtil.show(noPermission);
                            } else {
                                ToastUtil.show(tooShort);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(sendFailure);
                        }
                    }
                    return true;
                default:
                    // Any other action, such as a cancelled gesture, throws the recording away and
                    // releases the wake lock just like a cancel.
                    recordingContainer.setVisibility(View.INVISIBLE);
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    if (voiceRecorder != null)
                        voiceRecorder.discardRecording();
                    return false;
            }
        }
    }

}
