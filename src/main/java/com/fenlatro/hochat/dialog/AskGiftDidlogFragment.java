/*
 * Shows a centered confirmation dialog for sending a gift, built from string arguments: id, name,
 * image URL, count, total cost and an optional animation URL. onCreateDialog reads the arguments
 * before wiring the views, because view setup formats the count and unit price from them. Tapping
 * send passes everything to the host activity through AskSendGiftCallBack and closes the dialog;
 * the close view only dismisses it.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.util.img.ImgLoader;

public class AskGiftDidlogFragment extends DialogFragment {

    private Dialog dialog;
    private ImageView gift_img;
    private TextView send_gift;
    private TextView gift_num;
    private TextView diamond_all;

    private String giftid;
    private String giftname;
    private String gifturl;
    private String giftnum;
    private String giftcost;
    private String svgaurl;

    private AskSendGiftCallBack callBackValue;

    public interface AskSendGiftCallBack {
        void AskSendGift(String giftname, String gifturl, String giftid, String giftnum, String svgaurl, String money);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AskSendGiftCallBack, or this cast throws
        // ClassCastException when the fragment attaches.
        callBackValue = (AskSendGiftCallBack) getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        dialog.setContentView(R.layout.layout_sendgift);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        initData();
        initView();
        return dialog;
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            giftid = bundle.getString("giftid");
            giftname = bundle.getString("giftname");
            gifturl = bundle.getString("gifturl");
            giftnum = bundle.getString("giftnum");
            giftcost = bundle.getString("giftcost");
            // Only svgaurl has a default, so it is an empty string rather than null when the
            // bundle lacks that key.
            svgaurl = bundle.getString("svgaurl", "");
        }
    }

    private void initView() {
        send_gift = dialog.findViewById(R.id.send_gift);
        gift_img = dialog.findViewById(R.id.gift_img);
        gift_num = dialog.findViewById(R.id.gift_num);
        diamond_all = dialog.findViewById(R.id.diamond_all);
        ImgLoader.display(gifturl, gift_img);
        gift_num.setText("x " + giftnum);
        // Shows the price of one gift as giftcost divided by giftnum with integer division, e.g.
        // "300"/"3" shows 100 and "10"/"3" shows 3. Both must be integer strings and giftnum must
        // be non-zero, or parseInt or the division throws.
        diamond_all.setText(String.valueOf(Integer.parseInt(giftcost) / Integer.parseInt(giftnum)));
        send_gift.setOnClickListener(view -> {
            // Disabled before the callback so a second tap before the dismissal cannot send the
            // gift twice.
            send_gift.setEnabled(false);
            // The total giftcost, not the unit price, is passed as the money argument.
            callBackValue.AskSendGift(giftname, gifturl, giftid, giftnum, svgaurl, giftcost);
            dismissAllowingStateLoss();
        });
        dialog.findViewById(R.id.close).setOnClickListener(view -> dismissAllowingStateLoss());
    }

    @Override
    public void show(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
        // commitAllowingStateLoss lets the dialog be shown after the activity has saved its state
        // without an IllegalStateException, though it may then not be restored.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity once detached.
        callBackValue = null;
    }


}
