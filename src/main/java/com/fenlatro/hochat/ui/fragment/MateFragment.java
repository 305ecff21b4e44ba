/*
 * Runs the matching screen. After runtime permissions are granted, a button sends a match request,
 * and custom chat-SDK messages that report a match or a waiting partner open the next screen. The
 * static MateState (0 idle, 1 matching) is set to 1 only when the start request returns code "1".
 * Failed results, endMatching and onStop reset it to 0. After each change the host Activity, which
 * must implement onMateStateChangeListener, is told through MateStateChanged. The message listener
 * is added in initView and removed in onDestroy, and mate_ready_layout and mate_search_layout are
 * always toggled as a pair.
 */
package com.fenlatro.hochat.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.dialog.PayCallDiamondDialog;
import com.fenlatro.hochat.dialog.PayVipDialog;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.InviteActivity;
import com.fenlatro.hochat.ui.LoginActivity;
import com.fenlatro.hochat.ui.MateActivity;
import com.fenlatro.hochat.ui.MateConfirmActivity;
import com.fenlatro.hochat.ui.MateVideoActivity;
import com.fenlatro.hochat.ui.ReceiveInviteActivity;
import com.fenlatro.hochat.ui.RecordingActivity;
import com.fenlatro.hochat.ui.StartActivity;
import com.fenlatro.hochat.ui.VideoChatActivity;
import com.fenlatro.hochat.ui.VoiceChatActivity;
import com.fenlatro.hochat.util.AppManager;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.PermissionUtil;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ServiceUtil;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AI配对
 */
public class MateFragment extends SimpleImmersionFragment implements View.OnClickListener {
    private final String TAG = MateFragment.class.getName();
    /**
     * Static, so the value outlives this fragment instance and can be read without a reference to
     * it; only 0 and 1 are ever assigned here.
     */
    public static int MateState = 0; //当前配对状态 0:没有开始配对  1:配对中
    /**
     * Created in onViewCreated; checkPermission relies on it being set.
     */
    private RxPermissions mRxPermissions;   //权限申请框架
	private View top_view,mate_btn;  //标题栏
	private AppCompatTextView mate_tips;  //配对提示文字
	private ConstraintLayout mate_ready_layout,mate_search_layout;  //准备页,搜索页

    /**
     * Taken from the host context in onAttach.
     */
    private onMateStateChangeListener mateStateChangeListener;

    /**
     * Callback the host implements to react after MateState changes; it carries no arguments, so
     * the new value is only available through the static MateState.
     */
    public interface onMateStateChangeListener{
        public void MateStateChanged();
    }

    //把Activity强转成接口监听
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context does not implement
        // onMateStateChangeListener, so this fragment can only be attached to such a host.
        mateStateChangeListener =(onMateStateChangeListener)context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_mate, container, false);
    }

	/**
 	 * @describe 创建完成回调 
 	 */ 
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UmHelper.reportShowMateTba();   //友盟统计-AI配对界面
        // Bound to this fragment before initView wires the button whose click leads to
        // checkPermission.
        mRxPermissions = new RxPermissions(this);
        initView(view);
    }

	/**
 	 * @describe 初始化控件 
 	 */ 
    private void initView(View view) {
        // Added when the view is created; the matching removal is in onDestroy.
        TIMManager.getInstance().addMessageListener(listener);
        top_view =  view.findViewById(R.id.top_view);
        mate_ready_layout = view.findViewById(R.id.mate_ready_layout);
        mate_btn = view.findViewById(R.id.mate_btn);
        mate_tips = view.findViewById(R.id.mate_tips);
        // The stored wait time replaces every "10" in the layout's tip text. If nothing is stored,
        // the default "10" leaves the text unchanged; a stored "15" turns "10" into "15".
        String waittime = (String) SPUtils.get(Constant.facematchwaittime,"10");
        String tips = mate_tips.getText().toString().replace("10",waittime);
        mate_tips.setText(tips);
        mate_search_layout = view.findViewById(R.id.mate_search_layout);
        //按钮点击效果
        mate_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The button shrinks to 95% while pressed and returns to full size on release or
                // cancel.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:    //按住事件发生后执行代码的区域
                        mate_btn.setScaleX(0.95f);
                        mate_btn.setScaleY(0.95f);
                        break;
                    case MotionEvent.ACTION_UP:       //松开事件发生后执行代码的区域
                    case MotionEvent.ACTION_CANCEL:  //取消事件发生后执行代码的区域
                        mate_btn.setScaleX(1.0f);
                        mate_btn.setScaleY(1.0f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener set below
                // still receives the tap.
                return false;
            }
        });
        mate_btn.setOnClickListener(this);
    }

	/**
 	 * @describe 按钮点击处理 
 	 */ 
    @Override
    public void onClick(View v) {
        // Only mate_btn is handled; other ids do nothing.
        switch (v.getId()){
            case R.id.mate_btn: //开始AI配对
               checkPermission();  //申请权限
                break;
        }
    }

	/**
 	 * @describe 申请权限
 	 */ 
    private void checkPermission() {
        //获取录音、相机、存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // All five permissions are requested together, and the callback gets true only if
            // every one is granted. Below API 23 permissions come with installation, so the else
            // branch starts matching directly.
            mRxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                        if (granted)
                            startMatching();  //开始匹配
                        else {
                            // On any denial PermissionUtil.gotoPermission is called and a toast is
                            // shown; matching does not start and the layouts stay unchanged.
                            PermissionUtil.gotoPermission(getContext());
                            ToastUtil.show(R.string.lack_permissions_tip);
                        }
            });
        }else
            startMatching();  //开始匹配
    }

	/**
 	 * @describe 开始匹配 
 	 */ 
    public void startMatching() {
        UmHelper.reportClickStartMate();  //友盟统计-点击开始AI配对
        // The search layout shows as soon as the request is sent; the callbacks switch back to the
        // ready layout for anything but success.
        mate_ready_layout.setVisibility(View.GONE);
        mate_search_layout.setVisibility(View.VISIBLE);
        //开始配对接口
        String content="";
        try {
            // Fixed form-style parameters, encrypted by DESUtrl into one string before sending.
            String bareData = "matchtype=0"+
                    "&autostate=0";
            content = DESUtrl.encryptDES(bareData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //接口请求
        HttpUtil.getInstance().startMatching(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onNext(CommBean bean) {
                        // "1" is the only success code. "-1" opens the diamond dialog and "-2"
                        // opens the VIP dialog; these and every other code reset MateState to 0.
                        if ("1".equals(bean.getCode())){
                            MateFragment.MateState = 1;  //标记配对状态
                        }else if ("-1".equals(bean.getCode())){  //钻石不足
                            PayCallDiamondDialog videoCallDialog = new PayCallDiamondDialog();  //充值钻石弹窗
                            Bundle bundle = new Bundle();
                            bundle.putString("touid","");
                            bundle.putInt("call_type",0);
                            bundle.putString("content_tv",bean.getMsg());
                            bundle.putString("diamondsource","3"); //钻石来源
                            videoCallDialog.setArguments(bundle);
                            // The dialog is skipped when the fragment has no Activity, but
                            // MateState is still reset.
                            if (getActivity() != null)
                                videoCallDialog.show(getActivity().getSupportFragmentManager(),"PayCallDiamondDialog");
                            MateState = 0;  //标记配对状态
                        }else if ("-2".equals(bean.getCode())){  //需要开通vip
                            showPayVipDialog();  //开通vip弹窗
                            MateState = 0;  //标记配对状态
                        }else {
                            MateState = 0;  //标记配对状态
                        }
                        // Shared rollback for every non-success code, after the branch-specific
                        // handling above.
                        if (!"1".equals(bean.getCode())){
                            mate_ready_layout.setVisibility(View.VISIBLE);
                            mate_search_layout.setVisibility(View.GONE);
                        }
                        // The host is notified on success and on failure alike.
                        if (mateStateChangeListener!=null)
                            mateStateChangeListener.MateStateChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A request error gets the same rollback as a failed code, plus a toast.
                        MateState = 0;  //标记配对状态
                        mate_ready_layout.setVisibility(View.VISIBLE);
                        mate_search_layout.setVisibility(View.GONE);
                        if (mateStateChangeListener!=null)
                            mateStateChangeListener.MateStateChanged();
                        ToastUtil.show(R.string.match_error);
                    }
                });
    }

    /**
     * Called for start-request code "-2"; fromuid and fromtype are passed as empty strings.
     */
    private void showPayVipDialog(){
        PayVipDialog dialog = new PayVipDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fromuid","");
        bundle.putString("fromtype","");
        dialog.setArguments(bundle);
        dialog.show(getActivity().getSupportFragmentManager(),"PayVipDialog");
    }

    /**
     * Local state, layouts and host notification are reset first, so the screen returns to idle
     * even if encryption or the request fails. The server's reply is ignored, and errors are only
     * logged.
     */
    public void endMatching() {
        //结束本次匹配
        try {
           MateState = 0; //标记配对状态
            mate_ready_layout.setVisibility(View.VISIBLE);
            mate_search_layout.setVisibility(View.GONE);
            if (mateStateChangeListener!=null)
                mateStateChangeListener.MateStateChanged();

            String bareData = "";
            String content = DESUtrl.encryptDES(bareData);

            HttpUtil.getInstance().endMatching(content).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(commonResp -> {}, e -> Log.e(TAG, "endMatching failed", e));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	/**
 	 * @describe 匹配成功 
 	 */ 
    private void matchingSuccess(String agorachannelid,String freetime,String fromuid,String fromnick,String fromavatar,
                                 String touid,String tonick,String toavatar,String videoprice,
                                 String videoincome,String toage,String tonationalflag,String tovideourl){
        //防止其他界面处于顶部时重复打开界面
        Activity topActivity = AppManager.getInstance().getTopActivity();
        // If the top Activity is any of these nine types, the success message is dropped, so no
        // second screen is stacked over it.
        if (topActivity instanceof ReceiveInviteActivity) return;
        if (topActivity instanceof VideoChatActivity) return;
        if (topActivity instanceof VoiceChatActivity) return;
        if (topActivity instanceof StartActivity) return;
        if (topActivity instanceof LoginActivity) return;
        if (topActivity instanceof RecordingActivity) return;
        if (topActivity instanceof InviteActivity) return;
        if (topActivity instanceof MateVideoActivity) return;
        if (topActivity instanceof MateConfirmActivity) return;

        //打开匹配成功页面
        Intent intent = new Intent(getActivity(), MateVideoActivity.class);
        // Every field from the message is passed on unchanged under its own key.
        Bundle bundle = new Bundle();
        bundle.putString("agorachannelid",agorachannelid);
        bundle.putString("freetime",freetime);
        bundle.putString("fromuid",fromuid);
        bundle.putString("fromnick",fromnick);
        bundle.putString("fromavatar",fromavatar);
        bundle.putString("touid",touid);
        bundle.putString("tonick",tonick);
        bundle.putString("toavatar",toavatar);
        bundle.putString("videoprice",videoprice);
        bundle.putString("videoincome",videoincome);
        bundle.putString("toage",toage);
        bundle.putString("tonationalflag",tonationalflag);
        bundle.putString("tovideourl",tovideourl);
        intent.putExtras(bundle);
        startActivity(intent);
    }

	/**
 	 * @describe 等待匹配
 	 */ 
    private void matchingWait(String waittime,String touid,String tonick,String toavatar,String toage,String tosign,String tonationalflag,String tohearttime,String tosmallvideourl){
        //其他界面处于顶部或悬浮窗已打开时，不打开等待匹配界面
        Activity topActivity = AppManager.getInstance().getTopActivity();
        // Same nine-type check as matchingSuccess, and the message is also dropped while
        // ServiceUtil reports the floating service as started.
        if (topActivity instanceof ReceiveInviteActivity || topActivity instanceof VideoChatActivity
                || topActivity instanceof VoiceChatActivity || topActivity instanceof StartActivity
                || topActivity instanceof LoginActivity || topActivity instanceof RecordingActivity
                || topActivity instanceof InviteActivity || topActivity instanceof MateVideoActivity
                || topActivity instanceof MateConfirmActivity || ServiceUtil.getFloatingServiceIsStart(getContext())) {
            Log.e(TAG,"匹配成功不需要响应");
            return;
        }

        //打开等待匹配页面
        Intent intent = new Intent(getActivity(), MateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("waittime",waittime);
        bundle.putString("touid",touid);
        bundle.putString("tonick",tonick);
        bundle.putString("toavatar",toavatar);
        bundle.putString("toage",toage);
        bundle.putString("tonationalflag",tonationalflag);
        bundle.putString("tohearttime",tohearttime);
        bundle.putString("tosmallvideourl",tosmallvideourl);
        bundle.putString("tosign",tosign);
        intent.putExtras(bundle);
        startActivity(intent);
        // Zero enter and exit animations make the waiting screen appear without a transition.
        getActivity().overridePendingTransition(0,0);
    }

    /**
     * Scans incoming messages for custom elements whose description is matching_success or
     * matching_wait and posts the screen change with runOnUiThread.
     */
    TIMMessageListener listener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            for (TIMMessage msg: list){
                // Only the first element of each message is checked.
                TIMElem elem = msg.getElement(0);
                if(elem.getType() == TIMElemType.Custom){
                    TIMCustomElem customElem = (TIMCustomElem) elem;
                    String desc = customElem.getDesc();
                    if (desc.equals("matching_success")) {  //匹配成功
                        // The payload is parsed as JSON and every key is read with getString, so
                        // one missing key throws JSONException and skips this message without
                        // opening a screen.
                        String jsonStr = new String(customElem.getData());
                        try {
                            JSONObject object = new JSONObject(jsonStr);
                            String agorachannelid = object.getString("agorachannelid");
                            String freetime = object.getString("freetime");
                            String fromuid = object.getString("fromuid");
                            String fromnick =  object.getString("fromnick");
                            String fromavatar = object.getString("fromavatar");
                            String touid = object.getString("touid");
                            String tonick = object.getString("tonick");
                            String toavatar = object.getString("toavatar");
                            String videoprice = object.getString("videoprice");
                            String videoincome = object.getString("videoincome");
                            String toage = object.getString("toage");
                            String tonationalflag = object.getString("tonationalflag");
                            String tovideourl = object.getString("tovideourl");
                            //匹配成功，跳转匹配成功页面
                            getActivity().runOnUiThread(()-> matchingSuccess(agorachannelid,freetime,fromuid,fromnick,fromavatar,touid,tonick,toavatar,videoprice,videoincome,toage,tonationalflag,tovideourl));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // break ends the scan at the first handled message, so later messages in
                        // the same batch are ignored.
                        break;
                    }else if (desc.equals("matching_wait")){  //等待匹配
                        String jsonStr = new String(customElem.getData());
                        try {
                            JSONObject object = new JSONObject(jsonStr);
                            String waittime = object.getString("waittime");
                            String touid = object.getString("touid");
                            String tonick =  object.getString("tonick");
                            String toavatar = object.getString("toavatar");
                            String toage = object.getString("toage");
                            String tonationalflag = object.getString("tonationalflag");
                            String tohearttime = object.getString("tohearttime");
                            String tosmallvideourl = object.getString("tosmallvideourl");
                            String tosign = object.getString("tosign");
                            //等待匹配，跳转等待匹配页面
                            getActivity().runOnUiThread(()-> matchingWait(waittime,touid,tonick,toavatar,toage,tosign,tonationalflag,tohearttime,tosmallvideourl));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }

            return false;
        }
    };

	/**
 	 * @describe 如果界面被onStop，则改变状态
 	 */ 
    @Override
    public void onStop() {
        // Leaving the screen drops the local matching state: MateState is reset and the host is
        // notified, but no end request is sent here.
        super.onStop();
        MateState = 0;  //标记配对状态
        mate_ready_layout.setVisibility(View.VISIBLE);
        mate_search_layout.setVisibility(View.GONE);
        if (mateStateChangeListener!=null)
            mateStateChangeListener.MateStateChanged();
    }

	/**
 	 * @describe 初始化状态栏
 	 */ 
    @Override
    public void initImmersionBar() {
        // The title bar is pushed below the status bar by using top_view as its margin reference.
        ImmersionBar.with(this).
                titleBarMarginTop(top_view).
                statusBarDarkFont(true).
                init();
    }

	/**
 	 * @describe 界面销毁 
 	 */ 
    @Override
    public void onDestroy() {
        // Pairs with the addMessageListener call in initView, so the listener stops receiving
        // messages once the fragment is destroyed.
        super.onDestroy();
        //移除聊天消息监听
        TIMManager.getInstance().removeMessageListener(listener);
    }

}
