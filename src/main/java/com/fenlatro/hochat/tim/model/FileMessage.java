/*
 * Wraps an IM file message. One constructor takes a received message, and the other builds an
 * outgoing one from a local path, using the last path segment as the file name. showMessage
 * renders the file name as text in the bubble unless checkRevoke reports a revoke. save downloads
 * the file to a cache path, unless a file with the same name already exists in the Downloads
 * directory.
 */
package com.fenlatro.hochat.tim.model;

import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMMessage;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.tim.adapter.ChatAdapter;
import com.fenlatro.hochat.util.FileUtil;

public class FileMessage extends Message {

    /**
     * 构造函数，根据直接收到的消息构造消息对象
     * @param message
     */
    public FileMessage(TIMMessage message){
        this.message = message;

    }

    /**
     * 构造函数，创建需要发送的消息对象
     */
    public FileMessage(String fileName){
        message = new TIMMessage();
        TIMFileElem elem = new TIMFileElem();
        elem.setPath(fileName);
        // For example, "/sdcard/a/b.pdf" becomes "b.pdf"; a path with no '/' gives lastIndexOf -1,
        // so the whole string is kept.
        elem.setFileName(fileName.substring(fileName.lastIndexOf("/")+1));//名字只取路径最后一段
        message.addElement(elem);
    }


    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, AppCompatActivity activity) {
        clearView(viewHolder);
        // Returns early on a revoked message, so no file name is added.
        if(checkRevoke(viewHolder)){
            return;
        }
        TIMFileElem e = (TIMFileElem) message.getElement(0);
        TextView textView = new TextView(MyApplication.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(MyApplication.getContext().getResources().getColor(isSelf() ? R.color.white : R.color.black));
        textView.setText(e.getFileName());
        getBubbleView(viewHolder, false).addView(textView);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        // A revoke summary, when present, takes precedence over the file summary.
        String rsv = getRevokeSummary();
        if (rsv != null) return rsv;
        return MyApplication.getContext().getString(R.string.summary_file);
    }

    @Override
    public void save() {
        // A null message has no element to read, so nothing is saved.
        if (message == null) return;
        TIMFileElem e = (TIMFileElem) message.getElement(0);

        //获取文件名字
        String fileName= e.getFileName();
        // Strips any directory part, so "docs/x.txt" becomes "x.txt"; a name without '/' is left
        // unchanged.
        String[] Name = fileName.split("/");
        fileName=Name[Name.length-1];

        // A file of the same name in Downloads stops the save with a toast.
        if(FileUtil.isFileExist(fileName, Environment.DIRECTORY_DOWNLOADS)){
            Toast.makeText(MyApplication.getContext(), MyApplication.getContext().getString(R.string.save_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        String fileUrl =FileUtil.getCacheFilePath(fileName);
        // The download runs asynchronously; a failure shows a toast with the SDK error text, and a
        // success gives no feedback.
        e.getToFile(fileUrl, new TIMCallBack() {
            @Override
            public void onError(int code, String errmsg) {
                Log.e("Message", "getFile failed. code: "+code+" errmsg: "+errmsg);
                Toast.makeText(MyApplication.getContext(), "Save failed: " + errmsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {

            }
        });
    }

}
