/*
 * Renders an image message into a recycled chat row. Image URLs are chosen from the element's
 * image list by type, and the element's path is used when that type is absent. Whether the
 * thumbnail is blurred and what a tap does both follow one locked flag, computed from the sender
 * side and the stored VIP value.
 */
package com.fenlatro.hochat.tim.model;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.tim.adapter.ChatAdapter;
import com.fenlatro.hochat.ui.ImgShowActivity;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.img.ImgLoader;

/**
 * 图片消息；收到的图片对非 VIP 模糊显示，点击弹出开通 VIP
 */
public class ImageMessage extends Message {

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * @param path  本地图片路径
     * @param isOri 是否发送原图（替身 SDK 不压缩，原图与否都发原文件）
     */
    public ImageMessage(String path, boolean isOri) {
        // Creates a fresh outgoing message whose only element is the image at path.
        message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        message.addElement(elem);
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, AppCompatActivity context) {
        // Rows are reused, so this removes views and click handlers left over from whatever
        // message was shown there before.
        clearView(viewHolder);
        if (checkRevoke(viewHolder)) {
            return;
        }
        // Element 0 must be an image element, or this cast throws.
        TIMImageElem elem = (TIMImageElem) message.getElement(0);
        final String thumb = url(elem, TIMImageType.Thumb);
        final String original = url(elem, TIMImageType.Original);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_img_msg, null);
        ImageView img = view.findViewById(R.id.cusimg);
        // VIP status is read as a stored string; only "1" unlocks, and a missing value defaults to
        // "0", so a peer's image stays locked.
        final boolean locked = !isSelf() && !"1".equals(SPUtils.get(Constant.isvip, "0"));
        if (locked) {
            ImgLoader.displayBlur(thumb, img);
        } else {
            ImgLoader.display(thumb, img);
        }
        img.setOnClickListener(v -> {
            if (locked) {
                showPayVip(context);
            } else {
                Intent intent = new Intent(context, ImgShowActivity.class);
                intent.putExtra("url", original);
                context.startActivity(intent);
            }
        });
        getBubbleView(viewHolder, true).addView(view);
        showStatus(viewHolder);
    }

    private static String url(TIMImageElem elem, TIMImageType type) {
        for (TIMImage image : elem.getImageList()) {
            if (image.getType() == type) {
                return image.getUrl();
            }
        }
        // Used whenever no image of the asked type is listed, for example when the image list is
        // empty.
        return elem.getPath();
    }

    @Override
    public String getSummary() {
        String revoke = getRevokeSummary();
        if (revoke != null) return revoke;
        return MyApplication.getContext().getString(R.string.summary_image);
    }

    @Override
    public void save() {
    }
}
