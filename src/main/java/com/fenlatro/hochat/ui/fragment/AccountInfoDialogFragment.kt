/*
 * Shows a full-screen dialog with the user id and password read from SPUtils, each with a copy
 * button that puts the text on the clipboard and shows a success toast. onCreateDialog builds and
 * sizes the Dialog, then calls initView, which needs the dialogs field already set because every
 * view lookup goes through it. Tapping the root view or the close icon dismisses the dialog
 * through onClick, and onResume and onPause bracket the screen for MobclickAgent page tracking.
 */
package com.fenlatro.hochat.ui.fragment

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.umeng.analytics.MobclickAgent
import com.fenlatro.hochat.R
import com.fenlatro.hochat.util.Constant
import com.fenlatro.hochat.util.SPUtils
import com.fenlatro.hochat.util.ToastUtil

class AccountInfoDialogFragment:DialogFragment(),View.OnClickListener {
    private lateinit var dialogs: Dialog
    private lateinit var root: LinearLayout
    private lateinit var parent: LinearLayout
    private lateinit var close: ImageView
    private lateinit var idTv: TextView
    private lateinit var pwdTv: TextView
    private lateinit var pwdCopy: TextView
    private lateinit var idCopy: TextView
    private lateinit var ids: String
    private lateinit var pwds: String
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // dialogs must be assigned before initView runs, since initView finds its views on it;
        // activity!! throws if the fragment is not attached.
        dialogs = Dialog(activity!!, R.style.dialog_gift)
        dialogs.setContentView(R.layout.fragment_account_info_dialog)
        dialogs.setCancelable(true)
        dialogs.setCanceledOnTouchOutside(true)
        val window = dialogs.window!!
        window.setGravity(Gravity.CENTER)
        window.setWindowAnimations(R.style.DialogAnimation)
        val params = window.attributes
        // MATCH_PARENT on both sides makes the window fill the screen, and a tap on the root view
        // then dismisses it through onClick.
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = params
        initView()
        return dialogs
    }

    private fun initView() {
        // The casts assume both stored values are strings; the "" defaults mean missing values
        // show as empty text.
        ids = SPUtils.get(Constant.u_id,"") as String
        pwds = SPUtils.get(Constant.u_pwd,"") as String
        root=dialogs.findViewById(R.id.root)
        root.setOnClickListener(this)
        parent = dialogs.findViewById(R.id.parent)
        // Builds the white background with rounded corners in code, with a corner radius of 10
        // pixels.
        val bg = GradientDrawable()
        bg.cornerRadius = 10f
        bg.setColor(ContextCompat.getColor(activity!!, R.color.white))
        parent.background = bg
        close = dialogs.findViewById(R.id.close)
        close.setOnClickListener(this)
        idTv = dialogs.findViewById(R.id.user_id)
        pwdTv = dialogs.findViewById(R.id.pwd)
        idCopy = dialogs.findViewById(R.id.id_copy)
        pwdCopy = dialogs.findViewById(R.id.pwd_copy)
        idTv.text = ids
        pwdTv.text = pwds
        idCopy.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // Copies the text currently shown in the TextView rather than reading the ids
                // field.
                clipboardCopyText(activity!!,idTv.text)
            }
        })
        pwdCopy.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                clipboardCopyText(activity!!,pwdTv.text)
            }
        })
    }
    /**
     * 复制内容到剪切板
     */
    fun clipboardCopyText(context: Context, text: CharSequence) {
        val clipboard: ClipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is null, so only the plain text is placed on the clipboard.
        val clipData = ClipData.newPlainText(null, text)
        clipboard.setPrimaryClip(clipData)
        // Reads resources, so this needs the fragment to be attached when the copy button is
        // tapped.
        ToastUtil.show(resources.getString(R.string.success))
    }

    override fun onResume() {
        super.onResume()
        // The page name must match the one passed in onPause so the start and end events pair up.
        MobclickAgent.onPageStart("AccountInfoDialogFragment")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("AccountInfoDialogFragment")
    }

    override fun onClick(v: View) {
        // Only root and close are handled here; the copy buttons have their own listeners.
        when(v.id){
            R.id.root->{
                dialogs.dismiss()
            }
            R.id.close->{
                dialogs.dismiss()
            }
        }
    }

}
