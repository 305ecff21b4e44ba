/*
 * Binds conversation rows (nickname, avatar, last message summary, time and unread count) and
 * takes names and avatars from the TimUserData cache in TimData.db. When a peer has no cached row,
 * it asks the SDK for the profile, inserts it into the cache and updates the row if the row still
 * shows that peer. The constructor opens its own database helper, so rows can be read as soon as
 * the adapter exists.
 */
package com.fenlatro.hochat.tim.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.sqlite.MySQLiteOpenHelper;
import com.fenlatro.hochat.tim.model.NomalConversation;
import com.fenlatro.hochat.util.TimeUtil;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends BaseItemDraggableAdapter<NomalConversation, BaseViewHolder> {
    private ContentValues mContentValues;
    private SQLiteDatabase mReadableDatabase;
    private SQLiteDatabase mWritableDatabase;
    private MySQLiteOpenHelper mySQLiteOpenHelper;
    private List<String> users;

    public ConversationAdapter(int layoutResId, List<NomalConversation> data) {
        super(layoutResId, data);
        getDbHelper();
        mContentValues = new ContentValues();
        users = new ArrayList<>();
    }

    @Override
    protected void convert(BaseViewHolder helper, NomalConversation item) {

        // Tags the nickname view with the peer ID under key R.id.nick, so an async profile result
        // can tell whether this recycled row still belongs to that peer.
        helper.getView(R.id.nick).setTag(R.id.nick, item.getIdentify());
        // Queries the database synchronously on each bind; a stored gender of "1" selects the man
        // placeholder, and any other value the woman one.
        Cursor cursor = mReadableDatabase.query("TimUserData", new String[]{"usernick", "useravatar", "usergender"}, "userid=?", new String[]{item.getIdentify()}, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                helper.setText(R.id.nick, cursor.getString(cursor.getColumnIndex("usernick")));
                ImgLoader.displayCircle((cursor.getString(cursor.getColumnIndex("useravatar"))), (ImageView) helper.getView(R.id.avatar)
                        , "1".equals(cursor.getString(cursor.getColumnIndex("usergender"))) ? R.mipmap.default_avatar_man : R.mipmap.default_avatar_woman);

            } else {
                getUdata(item.getIdentify(), (TextView) helper.getView(R.id.nick), (ImageView) helper.getView(R.id.avatar));
            }
        }catch (Exception e){

        }finally {
            cursor.close();
        }

        helper.setText(R.id.msg, item.getLastMessageSummary());
        helper.setText(R.id.time, TimeUtil.getTimeStr(item.getLastMessageTime()));
        // The badge is hidden with GONE when there are no unread messages and otherwise shows the
        // count, e.g. 3 as "3".
        if (item.getUnreadNum() > 0) {
            helper.getView(R.id.unread_num).setVisibility(View.VISIBLE);
            helper.setText(R.id.unread_num, item.getUnreadNum() + "");
        } else {
            helper.getView(R.id.unread_num).setVisibility(View.GONE);
        }
    }

    public void getDbHelper(){
        mySQLiteOpenHelper = new MySQLiteOpenHelper(MyApplication.getContext(), "TimData.db", null, 1);
        mWritableDatabase = mySQLiteOpenHelper.getWritableDatabase();
        mReadableDatabase = mySQLiteOpenHelper.getReadableDatabase();
    }


    /**
     * Reached only when convert found no cached row, so insert is used rather than update; the
     * users field is reused as the one-item request list.
     */
    private void getUdata(String identify, TextView nick, ImageView avatar) {
        users.clear();
        users.add(identify);
        TIMFriendshipManager.getInstance().getUsersProfile(users, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(List<TIMUserProfile> users) {
                for (TIMUserProfile data : users) {
                    mContentValues.clear();
                    mContentValues.put("userid", data.getIdentifier());
                    mContentValues.put("usernick", data.getNickName());
                    mContentValues.put("useravatar", data.getFaceUrl());
                    mContentValues.put("usergender", "" + data.getGender());

                    mWritableDatabase.insert("TimUserData", null, mContentValues);
                    // Example: a row bound to u7 starts the request and is recycled for u9 before
                    // the reply arrives; the tag now reads u9, so u7's profile is stored but not
                    // shown in that row.
                    if (identify.equals(nick.getTag(R.id.nick))) {
                        nick.setText(data.getNickName());
                        // Gender 1 from the SDK picks the man placeholder, matching the "1" check
                        // used for cached rows.
                        ImgLoader.displayCircle(data.getFaceUrl(), avatar
                                , 1 == data.getGender() ? R.mipmap.default_avatar_man : R.mipmap.default_avatar_woman);
                    }
                }
                mContentValues.clear();

            }
        });
    }
}
