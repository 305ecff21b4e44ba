/*
 * Shows a centered dialog sized to fit its content, built from a layout inflated once in the
 * constructor and kept in mContentView. Every setter finds the title, content, ok_button or
 * no_button view by id in that layout and changes its text, visibility, listener or background.
 * "Left" always means ok_button and "right" always means no_button. The close view is wired to
 * dismiss the dialog in initView.
 */
package com.fenlatro.hochat.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlatro.hochat.R;

public class CommonDialog extends Dialog {

	private ImageView close;
	private String info;
    /**
     * Root of the inflated layout, assigned in the constructor before any setter can run, so every
     * setter can search it.
     */
    private View mContentView;

	public CommonDialog(Context context) {
		super(context, R.style.AlertDialog);
        // Inflating with a null parent drops the root's layout_ attributes from the XML, so the
        // window attributes set below decide the dialog's size.
        mContentView = getLayoutInflater().inflate(R.layout.common_dialog, null);
        this.setContentView(mContentView);
        Window mWindow = getWindow();
        mWindow.setWindowAnimations(R.style.DialogAnimation);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Wrap-content in both directions with CENTER gravity makes the window fit the layout and
		// sit in the middle of the screen.
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		mWindow.setAttributes(lp);
		// This must follow setContentView, because the dialog's findViewById only searches content
		// that has already been set.
		initView();
	}

	private void initView() {
		close = findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the close view dismisses the dialog here; the listeners given to the button
				// setters run exactly as passed.
				dismiss();
			}
		});
	}

	private float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * GONE takes close out of the layout, while inVisibleClose hides it but keeps its space.
	 */
	public void hideClose() {
		if (close != null) {
			close.setVisibility(View.GONE);
		}
	}

	public void inVisibleClose() {
		if (close != null) {
			close.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Each title overload makes the title visible before setting its text, so calling any one of
	 * them shows it; setTitleGravity alone does not.
	 */
	public void setTitle(String title) {
		TextView mTextTitle = mContentView.findViewById(R.id.title);
		mTextTitle.setVisibility(View.VISIBLE);
		mTextTitle.setText(title);
	}

	@Override
	public void setTitle(int resid) {
		TextView mTextTitle = mContentView.findViewById(R.id.title);
		mTextTitle.setVisibility(View.VISIBLE);
		mTextTitle.setText(resid);
	}
	
	public void setTitle(SpannableStringBuilder title) {
		TextView mTextTitle = mContentView.findViewById(R.id.title);
		mTextTitle.setVisibility(View.VISIBLE);
		mTextTitle.setText(title);
	}

	public void setTitleGravity(int gravity) {
		TextView mTextTitle = mContentView.findViewById(R.id.title);
		mTextTitle.setGravity(gravity);
	}

	public void setMessage(int resid) {
		TextView mTextview = mContentView.findViewById(R.id.content);
		mTextview.setText(resid);
	}

	public void setMessage(String message) {
		TextView mTextview = mContentView.findViewById(R.id.content);
		mTextview.setText(message);

	}

	/**
	 * Nothing in this class sets the message back to visible afterwards.
	 */
	public void setMessageGone() {
		TextView mTextview = mContentView.findViewById(R.id.content);
		mTextview.setVisibility(View.GONE);
	}

	/**
	 * Replaces any earlier listener on ok_button, and the button is made visible on every call.
	 */
	public void setLeftButton(int resid, View.OnClickListener d) {
		TextView ok_button = mContentView.findViewById(R.id.ok_button);
		ok_button.setVisibility(View.VISIBLE);
		ok_button.setText(resid);
		ok_button.setOnClickListener(d);
	}

	public void setLeftButton(String resid, View.OnClickListener d) {
		TextView ok_button = mContentView.findViewById(R.id.ok_button);
		ok_button.setVisibility(View.VISIBLE);
		ok_button.setText(resid);
		ok_button.setOnClickListener(d);
	}

	public void setRightButton(int resid, View.OnClickListener d) {
		TextView no_btn = mContentView.findViewById(R.id.no_button);
		no_btn.setVisibility(View.VISIBLE);
		no_btn.setText(resid);
		no_btn.setOnClickListener(d);
	}

	public void setRightButton(String resid, View.OnClickListener d) {
		TextView no_button = mContentView.findViewById(R.id.no_button);
		no_button.setVisibility(View.VISIBLE);
		no_button.setText(resid);
		no_button.setOnClickListener(d);
	}

	public void setRightTextColor(int color) {
		TextView no_btn = mContentView.findViewById(R.id.no_button);
		no_btn.setTextColor(color);
	}

	/**
	 * setLeftBgColor and setLeftBg both replace the background of ok_button, so the last call
	 * wins.
	 */
	public void setLeftBgColor(int color) {
		TextView ok_button = mContentView.findViewById(R.id.ok_button);
		ok_button.setBackgroundColor(color);
	}

	public void setLeftBg(int res) {
		TextView ok_button = mContentView.findViewById(R.id.ok_button);
		ok_button.setBackgroundResource(res);
	}

	public void setRigetBg(int res) {
		TextView no_button = mContentView.findViewById(R.id.no_button);
		no_button.setBackgroundResource(res);
	}

	public void setRigetBgColor(int color) {
		TextView no_button = mContentView.findViewById(R.id.no_button);
		no_button.setBackgroundColor(color);
	}
}
