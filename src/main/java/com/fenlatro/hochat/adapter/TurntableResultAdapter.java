/*
 * Binds a turntable's award list into a RecyclerView, one row per award with its image, its count
 * and, for turntable type 0 only, its price. The activity is reached through the weak reference
 * whenever a row view is inflated.
 */
package com.fenlatro.hochat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.StartTurntableBean;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class TurntableResultAdapter extends RecyclerView.Adapter<TurntableResultAdapter.ViewHolder> {
    private WeakReference<AppCompatActivity> weakReference;
    private List<StartTurntableBean.ResultBean.AwardlistBean> mlist;
    private int mTurntableType;

    public TurntableResultAdapter(WeakReference<AppCompatActivity> weakReference, List<StartTurntableBean.ResultBean.AwardlistBean> mlist, int mTurntableType) {
        this.mTurntableType = mTurntableType;
        this.weakReference = weakReference;
        this.mlist = mlist;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With no parent passed to inflate, the root's layout attributes have no parent to apply
        // them.
        return new ViewHolder(LayoutInflater.from(weakReference.get()).inflate(R.layout.item_turntable_result, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // The image falls back to turntable_result_def while it loads or if it fails.
        ImgLoader.display(mlist.get(i).getImgurl(), holder.icon, R.mipmap.turntable_result_def);
        // Type 0 shows the price; other types hide it, although its text is still set below.
        if (mTurntableType == 0) {
            holder.dnum_tv.setVisibility(View.VISIBLE);
        } else {
            holder.dnum_tv.setVisibility(View.GONE);
        }
        holder.dnum_tv.setText(mlist.get(i).getPrice());
        // The count gets an "X" prefix, so a num of "3" shows as "X3".
        holder.num_tv.setText("X" + mlist.get(i).getNum());
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView dnum_tv, num_tv;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            dnum_tv = view.findViewById(R.id.dnum_tv);
            num_tv = view.findViewById(R.id.num_tv);
        }
    }

}
