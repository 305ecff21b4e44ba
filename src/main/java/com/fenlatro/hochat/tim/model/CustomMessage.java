/*
 * Wraps a custom-element IM message that carries one of two kinds of payload. The first kind is a
 * short marker string ("audiomsg", "imgmsg" or "videomsg") whose details sit in the element's ext
 * JSON. The second kind is a JSON action payload, such as the typing indicator. The receiving
 * constructor reads element 0 and parse sets type from it, while the sending constructor writes a
 * JSON payload into a new element. showMessage re-reads the element bytes on every bind and builds
 * a voice, image or video bubble, gating locked media on the stored VIP flag and opening the pay
 * dialog when access is blocked. playAudio keeps at most one MediaPlayer per message in mp.
 */
package com.fenlatro.hochat.tim.model;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.dialog.PayVipDialog;
import com.fenlatro.hochat.tim.adapter.ChatAdapter;
import com.fenlatro.hochat.ui.ImgShowActivity;
import com.fenlatro.hochat.ui.VideoPlayActivity;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomMessage extends Message{


    private String TAG = getClass().getSimpleName();

    /**
     * Set by parse for received messages; objects built with the Type constructor leave it null
     * until setType is called.
     */
    private Type type;
    private MediaPlayer mp;//播放音频
    /**
     * isvip is refreshed from preferences on each image or video bind, and the click listeners
     * read this field at click time rather than a captured copy.
     */
    private String data, desc,isvip;
    /**
     * Codes stored under the userAction key; parse acts only on TYPE_TYPING.
     */
    private final int TYPE_TYPING = 0x0e;
    private final int TYPE_VOICEGAME = 0x0f;


    private Random rand = new Random();//随机数


    /**
     * IMGorVoice covers all three marker strings, so showMessage and getSummary re-read the
     * element bytes to tell audio, image and video apart.
     */
    public enum Type{
        TYPING,//正在输入
        INVALID,
        VOICEGAME,
        IMGorVoice//图片、语音或视频消息
    }


    /**
     * 构造函数，通过直接收到的消息构造自定义消息
     * @param message
     */
    public CustomMessage(TIMMessage message){
        this.message = message;
        // Assumes element 0 is a custom element; any other element type throws ClassCastException
        // here.
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        parse(elem.getData());
    }

    /**
     * 根据类型创建需要发送的自定义消息（正在输入、VOICEGAME）
     * @param type
     */
    public CustomMessage(Type type){
        message = new TIMMessage();
        // Stays empty for types other than TYPING and VOICEGAME, and also when building the JSON
        // fails, so the element is then sent with zero bytes.
        String data = "";
        JSONObject jsonObj = new JSONObject();
        try {
            switch (type){
                case TYPING://正在输入
                    jsonObj.put("userAction", TYPE_TYPING);
                    jsonObj.put("actionParam", "EIMAMSG_InputStatus_Ing");
                    data = jsonObj.toString();
                    break;
                    case VOICEGAME:
                    jsonObj.put("userAction", TYPE_VOICEGAME);
                    jsonObj.put("actionParam", message.getSender());
                    Log.e("CustomMessage","message="+message.getSender());
                    data = jsonObj.toString();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            Log.e(TAG, "generate json error");
        }
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data.getBytes());
        message.addElement(elem);
    }
    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
    /**
     * 解析自定义消息
     * @param data
     */
    private void parse(byte[] data){
        // Defaults to INVALID, so an unknown action code, a missing key or a parse failure all
        // leave the message marked invalid.
        type = Type.INVALID;
        try {
            String str = new String(data, "UTF-8");
            // Marker strings are checked before JSON parsing because they are not JSON and would
            // make the JSONObject constructor throw.
            if(str.equals("audiomsg")||str.equals("imgmsg")||str.equals("videomsg")){
                this.type=Type.IMGorVoice;
                return;
            }
            JSONObject jsonObj = new JSONObject(str);
            // getInt throws when userAction is missing; the catch below then leaves type as
            // INVALID.
            int actionId = jsonObj.getInt("userAction");
            switch (actionId){
                case TYPE_TYPING://正在输入
                    type = Type.TYPING;
                    this.data = jsonObj.getString("actionParam");
                    // An end-of-input status counts as no typing, so
                    // {"userAction":14,"actionParam":"EIMAMSG_InputStatus_End"} ends as INVALID.
                    if(this.data.equals("EIMAMSG_InputStatus_End")){
                        type = Type.INVALID;
                    }
                default:

                    break;

            }
        } catch (IOException |JSONException e) {
            Log.e(TAG, "parse json error");
                // Decodes the raw bytes again only so the failing payload can be logged.
                try {
                    String str = new String(data, "UTF-8");
                    Log.e(TAG, str+"");
                } catch (UnsupportedEncodingException unsupportedEncodingException) {
                    unsupportedEncodingException.printStackTrace();
            }
        }
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, AppCompatActivity context) {
        // Each branch below adds fresh views to the bubble, so earlier content is cleared first.
        clearView(viewHolder);
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        //获取消息的元素自定义数据
        String str;
        try {
             str = new String(elem.getData(), "UTF-8");
             if(str.equals("audiomsg")){

                try {
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setGravity(Gravity.CENTER);
                    final ImageView imageView = new ImageView(context);
                    imageView.setBackgroundResource(message.isSelf() ? R.drawable.right_voice : R.drawable.left_voice);
                    // The voice backgrounds must be animation drawables; any other drawable makes
                    // this cast fail.
                    final AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();

                    final TextView textView = new TextView(context);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    textView.setTextColor(context.getResources().getColor(isSelf() ? R.color.white : R.color.black));

                    textView.setText((rand.nextInt(7) + 3) + "’");//3-9随机数
                    LinearLayout.LayoutParams tvLayoutParams;
                    // Converts 18dp by 14dp to pixels for the icon; at density 2.0 this gives 36
                    // by 28 px.
                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            18, context.getResources().getDisplayMetrics());
                    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            14, context.getResources().getDisplayMetrics());


                    LinearLayout.LayoutParams imgLayoutParams;
                    tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    imgLayoutParams = new LinearLayout.LayoutParams(
                            width, height);
                    // Own messages put the label before the icon, and received ones put the icon
                    // first.
                    if (message.isSelf()) {
                        linearLayout.addView(textView);
                        // The margin is 10 raw pixels, not dp, so its visual size changes with
                        // screen density.
                        imgLayoutParams.setMargins(10, 0, 0, 0);
                        imageView.setLayoutParams(imgLayoutParams);
                        linearLayout.addView(imageView);
                    } else {
                        imageView.setLayoutParams(imgLayoutParams);
                        linearLayout.addView(imageView);
                        tvLayoutParams.setMargins(10, 0, 0, 0);
                        textView.setLayoutParams(tvLayoutParams);
                        linearLayout.addView(textView);
                    }

                    // The audio URL comes from the ext JSON under fileurl. A missing key throws
                    // after the layout is built but before it is attached, so the bubble stays
                    // empty.
                    str = new String(elem.getExt(), "UTF-8");
                    JSONObject object = new JSONObject(str);
                    final String finalUrl = object.getString("fileurl");

                    getBubbleView(viewHolder, false).addView(linearLayout);
                    // A tap anywhere on the bubble starts playback and animates this row's icon.
                    getBubbleView(viewHolder, false).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//播放音频

                            playAudio(frameAnimation, finalUrl);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(str.equals("imgmsg")) {//显示自定义图片消息
                try {
                    View view = LayoutInflater.from(context).inflate(R.layout.custom_img_msg, null);
                    ImageView img = view.findViewById(R.id.cusimg);
                     str = new String(elem.getExt(), "UTF-8");
                    isvip  = (String) SPUtils.get(Constant.isvip, "0");
                    JSONObject object = new JSONObject(str);
                    final String finalUrl = object.getString("fileurl");
                    // Stays locked unless ext carries lockstate "0"; getString throws for a
                    // missing key, and the empty catch keeps the locked value.
                    String lockState= "1";//上锁不可见
                    try{
                        lockState = object.getString("lockstate");
                    }catch (Exception e){
                       //无lockstate时保持上锁
                    }
                final String finalLockState = lockState;

                    // Own images always show sharp; received ones show sharp when unlocked or when
                    // the user is VIP, and blurred otherwise.
                    if(!message.isSelf()){
                        if ("0".equals(finalLockState)){
                            ImgLoader.display(finalUrl,img);
                        }else if(isvip.equals("1")){
                            ImgLoader.display(finalUrl,img);
                        }else{
                            ImgLoader.displayBlur(finalUrl,img);
                        }
                    }else{
                        ImgLoader.display(finalUrl,img);
                    }
                    img.setOnClickListener(view1 -> {
                        // Unlike the display rule, this check ignores isSelf, so a non-VIP user
                        // tapping their own locked image gets the pay dialog instead of the
                        // viewer.
                        if(!isvip.equals("1")&&!("0".equals(finalLockState))){
                            showDialog(context);
                        }else {
                            Intent intent = new Intent(context, ImgShowActivity.class);
                            intent.putExtra("url", finalUrl+"");
                            context.startActivity(intent);
                        }
                    });
                    getBubbleView(viewHolder, false).addView(view);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(str.equals("videomsg")) {//显示自定义视频消息
                try {
                    View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.custom_video_msg, null);
                    ImageView img = view.findViewById(R.id.video_img);
                    str = new String(elem.getExt(), "UTF-8");

                    isvip  = (String) SPUtils.get(Constant.isvip, "0");
                    JSONObject object = new JSONObject(str);
                    final String finalUrl = object.getString("fileurl");
                    // coverurl is required; without it getString throws and no video bubble is
                    // added.
                    String coverurl = object.getString("coverurl");

                    String lockState= "1";//上锁不可见
                    try{
                        lockState = object.getString("lockstate");
                    }catch (Exception e){
                        //无lockstate时保持上锁
                    }

                    final String finalLockState = lockState;

                    // The cover rule does not check isSelf, so a locked video is blurred for a
                    // non-VIP user even on their own message.
                    if ("0".equals(finalLockState)){
                        ImgLoader.displayRound(coverurl, img, R.drawable.noimg, 20);
                    }else if(isvip.equals("1")){
                        ImgLoader.displayRound(coverurl, img, R.drawable.noimg, 20);
                    }else{
                        ImgLoader.displayRadiusBlur(coverurl, img, R.drawable.noimg, 20);
                    }
                    view.setOnClickListener(view1 -> {
                        if(!isvip.equals("1")&&!("0".equals(finalLockState))){
                            showDialog(context);
                            ToastUtil.show("Open VIP to view");
                            return;
                        }else {
                            Intent intent = new Intent(context, VideoPlayActivity.class);
                            intent.putExtra("isedit", 0);
                            intent.putExtra("VideoUrl", finalUrl);
                            intent.putExtra("VideoId", "");
                            context.startActivity(intent);
                        }
                    });

                    getBubbleView(viewHolder, false).addView(view);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Status is shown for every payload, including unrecognised ones that received no
            // bubble content.
            showStatus(viewHolder);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
    /**
     * Opens the VIP purchase dialog with the sender id and fromtype "6" as arguments; the image
     * and video click gates call it.
     */
    public void showDialog(AppCompatActivity context) {
        PayVipDialog loginPhoneDialog = new PayVipDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fromuid", message.getSender());
        bundle.putString("fromtype","6");
        loginPhoneDialog.setArguments(bundle);
        loginPhoneDialog.show(context.getSupportFragmentManager(), "PayVipDialog");
    }
    @Override
    public String getSummary() {
        Log.e(TAG,"getSummary()");
        // Maps each marker to its localised summary; JSON payloads such as typing, and decode
        // failures, return an empty string.
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        //获取消息的元素自定义数据
        String str;
        try {
            str = new String(elem.getData(), "UTF-8");
            Log.e(TAG,""+str);
            if(str.equals("audiomsg")){
                return MyApplication.getContext().getResources().getString(R.string.summary_voice);
            }else if(str.equals("imgmsg")) {
                return MyApplication.getContext().getResources().getString(R.string.summary_image);
            }else if(str.equals("videomsg")) {
                return MyApplication.getContext().getResources().getString(R.string.summary_video);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Left empty, so custom payloads are never written to disk.
     */
    @Override
    public void save() {

    }

    /**
     * 播放语音
     */
    private void playAudio( final AnimationDrawable mAnimationDrawable,final String path) {
        // Keeps one player per message: an earlier player, possibly still playing, is released
        // before a new one is created.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        try {
            // The icon starts animating before preparation, so it also moves while the clip loads.
            mAnimationDrawable.start();
            mp = new MediaPlayer();//new一个MediaPlayer对象
            mp.setDataSource(path);//绑定资源文件（也就是设置播放源）
            mp.setOnPreparedListener(MediaPlayer::start);//准备完成后开始播放
            // Preparation runs asynchronously so a remote URL does not block the caller, and
            // playback starts from the prepared callback.
            mp.prepareAsync();//准备播放
        } catch (IOException e) {
            // Only synchronous setup failures land here; the player is released and the icon is
            // reset to its first frame.
            e.printStackTrace();
            mp.release();
            mp = null;
            mAnimationDrawable.stop();
            mAnimationDrawable.selectDrawable(0);
            return;
        }
        // The lambda parameter shadows the field, so CustomMessage.this.mp is used to clear the
        // field and let the next playAudio create a fresh player.
        mp.setOnCompletionListener(mp -> {
            mAnimationDrawable.stop();
            mAnimationDrawable.selectDrawable(0);
            mp.stop();
            mp.release();//释放资源
            CustomMessage.this.mp = null;
        });
    }

}
