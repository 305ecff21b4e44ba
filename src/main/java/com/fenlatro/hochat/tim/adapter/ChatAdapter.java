/*
 * Renders chat messages in a list, one row per message, with the peer's avatar on the left and the
 * current user's on the right. setData must be called before rows are drawn, because inflation,
 * message display and the avatar click all use the activity it stores. getView reuses rows through
 * a ViewHolder kept in the row's tag and sets the VIP badge and avatars. It then passes the holder
 * and activity to Message.showMessage to fill the row.
 */
package com.fenlatro.hochat.tim.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.tim.model.Message;
import com.fenlatro.hochat.ui.FriendDetailsActivity;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChatAdapter extends ArrayAdapter<Message> {

    private  final String  TAG="ChatAdapter";

    /**
     * View and holder of the row getView handled most recently; every call overwrites them.
     */
    private View view;
    private int resourceId;
    private WeakReference<AppCompatActivity> weakReference;
    private String  otherAvatar;
    private String otherid;
    private ViewHolder viewHolder;
    private String isVip = "0";//0为非 vip，1为vip

    public ChatAdapter(Context context, int textViewResourceId,List<Message> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }


    public void setData(String userid,String otherAvatar,AppCompatActivity activity){
        weakReference=new WeakReference<>(activity);
        this.otherAvatar=otherAvatar;
        this.otherid=userid;
    }

    public void  setVipState(String isVip){
        this.isVip = isVip;
    }

    public void setOtherAvatar(String otherAvatar) {
        this.otherAvatar = otherAvatar;
    }

    /**
     * IDs are just positions, which is why stable IDs are reported as false: inserting a message
     * shifts every later ID.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            view = convertView;
            viewHolder=(ViewHolder)convertView.getTag();
        } else {
            // weakReference is assigned only in setData, so it must have run before the first row
            // is inflated; the activity is held weakly so the adapter does not keep it from being
            // collected.
            view = LayoutInflater.from(weakReference.get()).inflate(resourceId, null);
            viewHolder=new ViewHolder();
            viewHolder.leftMessage= view.findViewById(R.id.leftMessage);
            viewHolder.rightMessage=view.findViewById(R.id.rightMessage);
            viewHolder.leftPanel=view.findViewById(R.id.leftPanel);
            viewHolder.rightPanel=view.findViewById(R.id.rightPanel);
            viewHolder.sending=view.findViewById(R.id.sending);
            viewHolder.error=view.findViewById(R.id.sendError);
            viewHolder.sender=view.findViewById(R.id.sender);
            viewHolder.rightDesc=view.findViewById(R.id.rightDesc);
            viewHolder.systemMessage=view.findViewById(R.id.systemMessage);
            viewHolder.rightAvatar=view.findViewById(R.id.rightAvatar);
            viewHolder.leftAvatar=view.findViewById(R.id.leftAvatar);
            viewHolder.leftAvatar_vip=view.findViewById(R.id.leftAvatar_vip);
            viewHolder.rightAvatar_vip=view.findViewById(R.id.rightAvatar_vip);
            view.setTag(viewHolder);
        }

        // The badge depends only on the adapter-wide isVip flag, not on the message: with "1" the
        // right badge shows, and the left badge stays hidden in both cases.
        if ("1".equals(isVip)){
                viewHolder.rightAvatar_vip.setVisibility(View.VISIBLE);
                viewHolder.leftAvatar_vip.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.rightAvatar_vip.setVisibility(View.INVISIBLE);
            viewHolder.leftAvatar_vip.setVisibility(View.INVISIBLE);
        }

        // For a position at or beyond getCount, the row is returned without its avatars, message
        // content or click listener being set.
        if (position < getCount()) {
            Message message = getItem(position);
            setAvatar(viewHolder.rightAvatar,viewHolder.leftAvatar,message);
            message.showMessage(viewHolder,weakReference.get());
            //跳转到他人主页

            viewHolder.leftAvatar.setOnClickListener(v->{
                UmHelper.reportC2cIntoFriendDetail();
                Intent intent1 = new Intent(weakReference.get(),FriendDetailsActivity.class);
                intent1.putExtra("touserid",otherid);
                weakReference.get().startActivity(intent1);
            });
        }
        return view;
    }


    /**
     * Own messages use the avatar stored in SPUtils, with a placeholder chosen by the stored own
     * gender: "1", which is also the default, gives the man image. The peer gets otherAvatar with
     * the opposite placeholder, so own gender "1" gives the woman image.
     */
    private void setAvatar(ImageView rightAvatar,ImageView leftAvatar,Message message){
        if(message.isSelf()){
            ImgLoader.displayCircle((String) SPUtils.get(Constant.u_avatar,""),rightAvatar,
                    "1".equals((String) SPUtils.get(Constant.u_gender,"1"))?
                            R.mipmap.default_avatar_man:R.mipmap.default_avatar_woman);
        }else {
            ImgLoader.displayCircle(otherAvatar,leftAvatar,
                    "1".equals((String) SPUtils.get(Constant.u_gender,"1"))?
                            R.mipmap.default_avatar_woman:R.mipmap.default_avatar_man);
        }
    }


    /**
     * Row views are looked up once when a row is inflated and kept as the row's tag, so recycled
     * rows skip findViewById.
     */
    public class ViewHolder{
        public TextView  sender;
        public RelativeLayout leftMessage;
        public RelativeLayout rightMessage;
        public RelativeLayout leftPanel;
        public RelativeLayout rightPanel;
        public ProgressBar sending;
        public ImageView error;
        public TextView rightDesc;
        public TextView systemMessage;
        public ImageView rightAvatar;
        public ImageView leftAvatar;
        public ImageView leftAvatar_vip;
        public ImageView rightAvatar_vip;
    }
}
