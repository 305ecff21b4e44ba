/*
 * Sets up a view holder whose nested RecyclerView shows images in a two-column grid with a spacing
 * decoration, so an adapter bound to img_content only has to supply the image items.
 */
package com.fenlatro.hochat.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.widget.GridItemDecoration;

public class DyanmicImage2ViewHolder extends BaseViewHolder {

    public RecyclerView img_content;

    public DyanmicImage2ViewHolder(View itemView) {
        super(itemView);
        img_content = itemView.findViewById(R.id.img_content);
        // Span count 2 fixes the columns: five images fill rows of 2, 2 and 1.
        img_content.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
        img_content.addItemDecoration(new GridItemDecoration(itemView.getContext(), 5, itemView.getContext().getResources().getColor(R.color.translucent)) {
            @Override
            public boolean[] getItemSidesIsHaveOffsets(int position) {
                return new boolean[]{true, true, true, true};
            }
        });

    }
}
