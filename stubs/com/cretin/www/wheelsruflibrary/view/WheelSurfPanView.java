// Stand-in for WheelSurf (com.cretin.www.wheelsruflibrary): the turning disc. Slice i is centred i*360/n
// degrees clockwise from the top and shows des[i] and icons[i] (icons already turned by rotateBitmaps).
package com.cretin.www.wheelsruflibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

public class WheelSurfPanView extends View {

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Integer[] colors;
    private String[] deses;
    private List<Bitmap> icons;
    private int typeNum;
    private Bitmap huan;

    public WheelSurfPanView(Context context) {
        this(context, null);
    }

    public WheelSurfPanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    void setConfig(WheelSurfView.Builder b) {
        colors = b.mColors;
        deses = b.mDeses;
        icons = b.mIcons;
        typeNum = b.mTypeNum > 0 ? b.mTypeNum : (deses != null ? deses.length : 0);
        textPaint.setColor(b.mTextColor);
        textPaint.setTextSize(b.mTextSize > 0 ? b.mTextSize
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        huan = b.mHuanImgRes != 0 ? BitmapFactory.decodeResource(getResources(), b.mHuanImgRes) : null;
        invalidate();
    }

    int getTypeNum() {
        return typeNum;
    }

    String getDes(int index) {
        return deses != null && index >= 0 && index < deses.length ? deses[index] : "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        if (huan != null) {
            rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawBitmap(huan, null, rect, null);
            radius *= 0.86f;
        }
        if (typeNum <= 0 || radius <= 0) {
            return;
        }
        float sweep = 360f / typeNum;
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        for (int i = 0; i < typeNum; i++) {
            slicePaint.setColor(colors != null && colors.length > 0 && colors[i % colors.length] != null
                    ? colors[i % colors.length] : (i % 2 == 0 ? Color.LTGRAY : Color.WHITE));
            canvas.drawArc(rect, -90 + i * sweep - sweep / 2, sweep, true, slicePaint);

            canvas.save();
            canvas.rotate(i * sweep, cx, cy);
            canvas.drawText(getDes(i), cx, cy - radius * 0.78f, textPaint);
            canvas.restore();

            Bitmap icon = icons != null && i < icons.size() ? icons.get(i) : null;
            if (icon != null) {
                double angle = Math.toRadians(i * sweep - 90);
                float ix = cx + (float) (Math.cos(angle) * radius * 0.5f);
                float iy = cy + (float) (Math.sin(angle) * radius * 0.5f);
                float scale = radius * 0.3f / Math.max(icon.getWidth(), icon.getHeight());
                float hw = icon.getWidth() * scale / 2;
                float hh = icon.getHeight() * scale / 2;
                canvas.drawBitmap(icon, null, new RectF(ix - hw, iy - hh, ix + hw, iy + hh), null);
            }
        }
    }
}
