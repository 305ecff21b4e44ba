/*
 * Builds the one-to-one conversation list and keeps a local SQLite cache of each peer's nickname,
 * avatar and gender in the TimUserData table. attach must run first, because it stores the view
 * and opens the database handles that getConversation uses. getConversation filters the SDK's
 * conversations and asks the SDK for the peers' profiles. On success it writes the profiles on a
 * worker thread, and a Handler then passes the list to the view. On failure it passes the list at
 * once.
 */
package com.fenlatro.hochat.tim;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.fenlatro.hochat.model.sqlite.MySQLiteOpenHelper;
import com.fenlatro.hochat.ui.base.BasePresenter;
import com.fenlatro.hochat.ui.base.BaseView;
import com.fenlatro.hochat.util.DbUtil;
import com.fenlatro.hochat.view.ConversationView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ConversationListPensenter implements BasePresenter {
    private ConversationView view;
    private ContentValues mContentValues;
    private SQLiteDatabase mReadableDatabase;
    private SQLiteDatabase mWritableDatabase;
    private MySQLiteOpenHelper mySQLiteOpenHelper;
    private String TAG=ConversationListPensenter.class.getSimpleName();
    /**
     * Filtered conversations handed to the view; each getConversation call rebuilds it, and the
     * Handler reads it later, so the view gets whatever the latest call produced.
     */
    private List<TIMConversation> conversation_lists;
    /**
     * Peer IDs for the profile request, one per entry of conversation_lists and in the same order.
     */
    private List<String> users;

    public ConversationListPensenter() {
        this.mContentValues = new ContentValues();
        this.conversation_lists = new ArrayList();
        this.users = new ArrayList();
    }

    @Override
    public void attach(BaseView mvpView) {
        view = (ConversationView) mvpView;
        getDb();
    }

    /**
     * Only C2C conversations are kept and peers "100" and "admin" are dropped; for example C2C
     * peers "admin", "u7" and "u9" plus one group give conversation_lists [u7, u9] and users [u7,
     * u9].
     */
    public void getConversation() {
        conversation_lists.clear();
        List<TIMConversation> conversationList = TIMManagerExt.getInstance().getConversationList();
        for (TIMConversation conversation : conversationList) {
            if (conversation.getType() == TIMConversationType.C2C) {
                if (!conversation.getPeer().equals("100") && !conversation.getPeer().equals("admin")){
                    conversation_lists.add(conversation);
                }
            }
        }

        users.clear();
        for (TIMConversation conversation_list : conversation_lists) {
            users.add(conversation_list.getPeer());
        }
        TIMFriendshipManager.getInstance().getUsersProfile(users, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {
                Log.e("SQLData", "获取用户资料失败");
                view.initView(conversation_lists);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> users) {
                // Database writes run off the callback's thread, and the view is updated through
                // the Handler only after every profile has been written.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (TIMUserProfile data : users) {
                            // The query only tests whether a row for this userid exists, choosing
                            // between update and insert, so this loop adds a row only for peers
                            // not yet cached.
                            Cursor cursor = mReadableDatabase.query("TimUserData", new String[]{"usernick", "useravatar"}, "userid=?", new String[]{data.getIdentifier()}, null, null, null, null);
                            Log.d("onSuccess", data.getIdentifier() + "&" + data.getNickName() + "&" + data.getFaceUrl() + "&" + data.getGender());

                            try {
                                if (cursor.moveToFirst()) {
                                    mContentValues.clear();
                                    mContentValues.put("userid", data.getIdentifier());
                                    mContentValues.put("usernick", data.getNickName());
                                    mContentValues.put("useravatar", data.getFaceUrl());
                                    // Gender is stored as the text of the SDK's integer, e.g. 1
                                    // becomes "1", which is what ConversationAdapter compares with
                                    // "1".
                                    mContentValues.put("usergender", "" + data.getGender());
                                    mWritableDatabase.update("TimUserData", mContentValues, "userid=?", new String[]{data.getIdentifier()});
                                } else {
                                    mContentValues.clear();
                                    mContentValues.put("userid", data.getIdentifier());
                                    mContentValues.put("usernick", data.getNickName());
                                    mContentValues.put("useravatar", data.getFaceUrl());
                                    mContentValues.put("usergender", "" + data.getGender());
                                    mWritableDatabase.insert("TimUserData", null, mContentValues);
                                }

                            }catch (Exception e){

                            }finally {
                                // Closed in finally so a failing update or insert still releases
                                // the cursor before the next profile.
                                cursor.close();
                            }

                        }
                        mContentValues.clear();
                        // the handler is cleared once the presenter is detached
                        Handler currentHandler = handler;
                        if (currentHandler != null) {
                            currentHandler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            }
        });

    }

    @Override
    public void detach() {
        // Removing pending messages first drops a refresh the worker already queued, so initView
        // is not called after detach.
        handler.removeCallbacksAndMessages(null);
        handler=null;
    }

    @Override
    public void start() {

    }

    @Override
    public void unDisposable() {

    }

    @Override
    public void addDisposable(Disposable disposable) {

    }



    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0)
                view.initView(conversation_lists);
        }
    };

    public void getDb(){
        mWritableDatabase = DbUtil.getWriteDatabase();
        mReadableDatabase = DbUtil.getWriteDatabase();
    }

}
