/*
 * A chat input bar that inflates its own layout and wires a text field, a hold-to-talk panel, a
 * paged emoji grid and several action buttons, forwarding each user action to a ChatView supplied
 * through setChatView. One InputMode field records which panel is active; updateView first undoes
 * the current mode through leavingCurrentState, then shows the new mode, hiding or showing the
 * soft keyboard as it goes. Touches on the voice panel start, cancel or end voice recording. Voice
 * mode and image sending first check runtime permissions on Android M and later. Every call into
 * ChatView is skipped while it is null, so setChatView must run before user actions can reach the
 * chat.
 */
package com.fenlatro.hochat.tim.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.booking.rtlviewpager.RtlViewPager;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.LookAdapter;
import com.fenlatro.hochat.adapter.ViewPageGridViewAdapter;
import com.fenlatro.hochat.tim.ChatView;
import com.fenlatro.hochat.ui.ChatActivity;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.LookUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own TextWatcher and click listener, so onTextChanged and onClick receive the
 * events of the input field and of every button registered in initView.
 */
public class ChatInput extends RelativeLayout implements TextWatcher, View.OnClickListener {

    private static final String TAG = "ChatInput";

    /**
     * Starts at NONE, which has no case in leavingCurrentState, so the first switch to another
     * mode has nothing to undo.
     */
    private InputMode inputMode = InputMode.NONE;
    private ActionEditText editText;
    private TextView voicePanel;
    private LinearLayout textPanel,btn_gift;
    private LinearLayout btnVoice;
    private LinearLayout btnKeyboard;
    private LinearLayout btnEmotion;
    private LinearLayout btnPhoto,chat_input_features;
    private ImageView btnCall;
    private LottieAnimationView callvideo_lottieimg,gift_lottieimg;
    private ImageButton btnSend;
    private LinearLayout looks_layout,point_layout;
    private RtlViewPager expression_page;
    private List<String> mlist;
    private ViewPageGridViewAdapter pageAdapter;
    private boolean isSendVisible;
    private boolean isEmoticonReady;
    private ChatView chatView;
    private List<View> mPointList;
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;
    /**
     * isCancel is reset on each ACTION_DOWN and set once the finger slides above the voice panel;
     * while it is set, ACTION_UP does not end the recording.
     */
    private boolean isHoldVoiceBtn,isCancel = false;
    private List<String> reslist;
    /**
     * Holds one GridView per emoji page, at the same index as its page, and is cleared and
     * refilled by fillGridView.
     */
    private List<GridView> mGridViews = new ArrayList<GridView>();

    public enum InputMode {
        TEXT, VOICE, EMOTICON, MORE, NONE
    }

    /**
     * Inflates chat_input with this view as the parent, so initView can only look up child ids
     * after the inflate call.
     */
    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.chat_input, this);
        initView();
    }

    private void initView() {
        textPanel = findViewById(R.id.text_panel);
        chat_input_features = findViewById(R.id.chat_input_features);



        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        btnVoice = findViewById(R.id.btn_voice);
        btnVoice.setOnClickListener(this);

        btnEmotion = findViewById(R.id.btnEmoticon);
        btnEmotion.setOnClickListener(this);

        btnPhoto = findViewById(R.id.btn_image);
        btnPhoto.setOnClickListener(this);

        btnCall = findViewById(R.id.btn_call);
        btnCall.setOnClickListener(this);


        setSendBtn();
        btnKeyboard = findViewById(R.id.btn_keyboard);
        btnKeyboard.setOnClickListener(this);
        expression_page = findViewById(R.id.expression_page);
        point_layout = findViewById(R.id.point_layout);
        looks_layout = findViewById(R.id.looks_layout);

        voicePanel = findViewById(R.id.voice_panel);
        // Returning true for every event keeps the whole gesture on this panel, which is needed to
        // receive the later MOVE and UP events.
        voicePanel.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isCancel = false;
                    isHoldVoiceBtn = true;
                    updateVoiceView();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The y value is relative to the panel's top edge, so a negative value means
                    // the finger has moved above the panel; that counts as a cancel.
                    float vY = event.getY();// 当前坐标位置
                    if (vY < 0){
                        voicePanel.setText(getResources().getString(R.string.chat_press_talk));
                        voicePanel.setBackgroundResource(R.drawable.btn_voice_normal);
                        isCancel = true;
                        if (chatView != null) {
                            chatView.cancelSendVoice();
                        }
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // After a cancel, releasing the finger neither ends nor sends the recording;
                    // only a release with no cancel calls endSendVoice.
                    if(!isCancel){
                        isHoldVoiceBtn = false;
                        updateVoiceView();
                    }
                    break;
            }
            return true;
        });


        btn_gift = findViewById(R.id.btn_gift);
        btn_gift.setOnClickListener(this);

        editText = findViewById(R.id.input);
        editText.addTextChangedListener(this);
        // Focusing the field enters TEXT mode, which also closes the emoji or voice panel through
        // leavingCurrentState.
        editText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                updateView(InputMode.TEXT);
            }
        });
        // Enter is consumed on both key-down and key-up, so no newline reaches the field; sending
        // happens only on key-up with non-empty text, which gives one send per press.
        editText.setOnKeyListener((view, keyCode, event) -> {
            boolean isContinue = false;
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                int stat = event.getAction();
                if (KeyEvent.ACTION_UP == stat && editText.getText().toString().length() >= 1) {
                    if (null != chatView) {
                        chatView.sendText();
                    }
                }
                isContinue = true;
            }
            return isContinue;
        });
        // Reflects any text already in the field before the first onTextChanged call.
        isSendVisible = editText.getText().length() != 0;
        callvideo_lottieimg = findViewById(R.id.callvideo_lottieimg);
        gift_lottieimg = findViewById(R.id.gift_lottieimg);

        fillGridView();
    }


    /**
     * Splits LookUtil.ExpressionList into pages of up to eight entries, building one GridView and
     * one indicator dot per page, then attaches the pages to the pager.
     */
    private void fillGridView() {
        if (point_layout != null)
            point_layout.removeAllViews();
        if (mGridViews != null)
            mGridViews.clear();
        if (mPointList == null)
            mPointList = new ArrayList<>();
        mPointList.clear();
        mlist = LookUtil.ExpressionList;
        List<View> listViews = new ArrayList<View>();

        //创建PageView
        int j=0;
        // This is ceiling division: 17 entries give 17 / 8 = 2 plus 1 for the remainder, so 3
        // pages; 16 entries give exactly 2 pages; an empty list gives 0 pages and no dots.
        int page = mlist.size() % 8 == 0 ? mlist.size() / 8 : mlist.size() / 8 + 1;
        for (int i = 0; i < page; i++) {
            View mGridView = LayoutInflater.from(getContext()).inflate(R.layout.view_looks_gv, null);
            // The list is local to each page and captured by that page's click listener, so a
            // tapped position indexes only this page's entries.
            List<String> reslist = new ArrayList<>();

            // j keeps counting across pages, so page i holds entries 8i through 8i+7 and the last
            // page may hold fewer; with 17 entries, page 2 holds only entry 16.
            for (int k = 0; k < 8; k++) {
                if (j < mlist.size()) {
                    reslist.add(mlist.get(j));
                    j++;
                } else
                    break;
            }
            View point = new View(MyApplication.getContext());
            // The first page starts selected, so its dot is made wider (Display_Width/30) than the
            // square Display_Height/160 dots of the other pages.
            if (i == 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Constant.Display_Width/30, Constant.Display_Height/160);
                lp.setMargins(10, 0, 0, 0);
                point.setLayoutParams(lp);
                point.setBackgroundResource(R.drawable.point_sel);
            } else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Constant.Display_Height/160, Constant.Display_Height/160);
                lp.setMargins(10, 0, 0, 0);
                point.setLayoutParams(lp);
                point.setBackgroundResource(R.drawable.point_nosel);
            }
            mPointList.add(point);

            point_layout.addView(point);

            mGridViews.add((GridView) mGridView.findViewById(R.id.gvview));
            mGridViews.get(i).setAdapter(new LookAdapter(reslist, getContext()));
            mGridViews.get(i).setOnItemClickListener((parent, view, position, id) -> {
                sendLook(reslist.get(position));
            });
            listViews.add(mGridView);
        }


        pageAdapter = new ViewPageGridViewAdapter(listViews);
        expression_page.setAdapter(pageAdapter);
        expression_page.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index){
                try {
                    // Every dot is first reset to the unselected size and drawable, so only the
                    // new page's dot is widened afterwards.
                    clearPoint();
                    if (mPointList != null) {
                        // The modulo keeps the lookup inside the list; with an empty list it would
                        // throw ArithmeticException, which the catch below absorbs.
                        View point = mPointList.get(index % mPointList.size());

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Constant.Display_Width/30, Constant.Display_Height/160);
                        lp.setMargins(10, 0, 0, 0);
                        point.setLayoutParams(lp);
                        point.setBackgroundResource(R.drawable.point_sel);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    private void clearPoint() {
        if (mPointList == null)
            return;
        for (View view : mPointList) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Constant.Display_Height/160, Constant.Display_Height/160);
            lp.setMargins(10, 0, 0, 0);
            view.setLayoutParams(lp);
            view.setBackgroundResource(R.drawable.point_nosel);
        }
    }

    private void sendLook(String str) {
        if (chatView != null)
            chatView.sendLookText(str);
    }

    /**
     * Returns early when the mode is unchanged, so repeated requests for the same mode do not
     * toggle the keyboard again. MORE has no case here, so switching to it only leaves the current
     * state.
     */
    private void updateView(InputMode mode) {
        if (mode == inputMode) {
            return;
        }
        leavingCurrentState();
        inputMode = mode;
        switch (mode) {
            case NONE:
                // The context is cast to ChatActivity here, so this branch requires the view to
                // live inside that activity.
                View view = ((ChatActivity) getContext()).getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
            case TEXT:
                voicePanel.setVisibility(GONE);
                textPanel.setVisibility(VISIBLE);
                btnVoice.setVisibility(VISIBLE);
                btnKeyboard.setVisibility(GONE);
                // requestFocus fires the focus listener, which calls updateView(TEXT) again;
                // because inputMode was already set above, that nested call returns at once. The
                // keyboard is shown only if focus was actually granted.
                if (editText.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }

                break;
            case EMOTICON:
                looks_layout.setVisibility(VISIBLE);
                break;
            case VOICE:
                voicePanel.setVisibility(VISIBLE);
                textPanel.setVisibility(GONE);
                btnVoice.setVisibility(GONE);
                btnKeyboard.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Undoes whatever updateView applied for the current mode before a new mode is set.
     */
    private void leavingCurrentState() {
        switch (inputMode) {
            case VOICE:
                voicePanel.setVisibility(GONE);
                textPanel.setVisibility(VISIBLE);
                btnVoice.setVisibility(VISIBLE);
                btnKeyboard.setVisibility(GONE);
                break;
            case TEXT:
                // Clearing focus after hiding the keyboard lets a later tap on the field gain
                // focus again and re-enter TEXT mode through the focus listener.
                View view = ((Activity) getContext()).getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                editText.clearFocus();

                break;
            case EMOTICON:
                // getCurrentFocus can return null here, which makes the call throw; the empty
                // catch swallows that, and the finally block hides the emoji panel in every case.
                try {
                    View view2 = ((Activity) getContext()).getCurrentFocus();
                    InputMethodManager imm2 = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                } catch (Exception e) {
                } finally {
                    looks_layout.setVisibility(GONE);
                }
                break;

        }
    }

    /**
     * Sets the panel's label from the hold flag and then starts or ends recording in ChatView to
     * match.
     */
    private void updateVoiceView() {
        if (isHoldVoiceBtn) {
            voicePanel.setText(getResources().getString(R.string.chat_release_send));
            voicePanel.setBackgroundResource(R.drawable.btn_voice_normal);
            if (null != chatView) {
                chatView.startSendVoice();
            }
        } else {
            voicePanel.setText(getResources().getString(R.string.chat_press_talk));
            voicePanel.setBackgroundResource(R.drawable.btn_voice_normal);
            if (null != chatView) {
                chatView.endSendVoice();
            }
        }
    }

    public void setChatView(ChatView view) {
        chatView = view;
    }

    /**
     * Hides the feature row, the call button and both animations; nothing in this class makes them
     * visible again.
     */
    public void setGoneChatFeatures(){
        chat_input_features.setVisibility(View.GONE);
        btnCall.setVisibility(View.GONE);
        callvideo_lottieimg.setVisibility(GONE);
        gift_lottieimg.setVisibility(View.GONE);

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * sending() runs on every change that leaves the field non-empty, so typing "hi" calls it
     * twice.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        isSendVisible = s != null && s.length() > 0;
        setSendBtn();
        if(isSendVisible){
            if(chatView != null)
                chatView.sending();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void setSendBtn() {
    }

    @Override
    public void onClick(View view) {
        // The context is cast to Activity for the permission checks; each id is compared in turn
        // and at most one branch matches a given view.
        Activity activity = (Activity) getContext();
        int id = view.getId();
        if (id == R.id.btn_send) {
            if (editText.getText().toString().length() >= 1)
                if (null != chatView) {
                    chatView.sendText();
                }
        }
        // If the storage permission has to be requested, requestStorage returns false and this tap
        // sends nothing, so the user has to tap again once permission is granted.
        if (id == R.id.btn_image) {
            if (activity != null && requestStorage(activity)) {
                if (null != chatView) {
                    chatView.sendImage();
                }
            }
        }
        if (id == R.id.btn_voice) {
            if (activity != null && requestAudio(activity)) {
                updateView(InputMode.VOICE);
            }
        }
        if (id == R.id.btn_keyboard) {
            updateView(InputMode.TEXT);
        }
        if (id == R.id.btnEmoticon) {
            // The emoji button toggles: a second tap returns to TEXT mode, which closes the emoji
            // panel and brings back the keyboard.
            updateView(inputMode == InputMode.EMOTICON ? InputMode.TEXT : InputMode.EMOTICON);
        }
        if (id == R.id.btn_gift) {
            if (null != chatView) {
                chatView.showGift();
            }
        }
        if (id == R.id.btn_call) {
            if (null != chatView) {
                chatView.callVideo();
            }
        }
    }

    /**
     * Returns the field's own Editable, so edits made through it show up in the field.
     */
    public Editable getText() {
        return editText.getText();
    }


    public void setText(String text) {
        editText.setText(text);
    }

    public void setInputMode(InputMode mode) {
        updateView(mode);
    }

    /**
     * Below Android M this returns true at once; from M on, it returns true only if RECORD_AUDIO
     * is already granted, and otherwise requests it with code 100 and returns false.
     */
    private boolean requestAudio(Activity activity) {
        if (!afterM()) {
            return true;
        }
        int hasWriteContactsPermission = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_CODE_ASK_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Same pattern as requestAudio, for WRITE_EXTERNAL_STORAGE; the result of the request is
     * delivered to the activity, not to this view.
     */
    private boolean requestStorage(Activity activity) {
        if (!afterM()) {
            return true;
        }
        int hasWriteStoragePermission =  activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_ASK_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Runtime permission checks apply only from API level 23 (Android M) onward.
     */
    private boolean afterM() {
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        return currentVersion >= Build.VERSION_CODES.M;
    }
}
