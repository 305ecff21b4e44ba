/*
 * A settings screen that opens the about, language, feedback, password, privacy policy and
 * blacklist screens, switches do-not-disturb and signs out. The do-not-disturb state is kept in
 * the nohistate field and mirrored in SPUtils. Tapping the image shows a confirm dialog, and its
 * yes button calls setNoHiState. The switch only changes after a server reply whose code is not
 * "0". Sign-out is refused while the floating service runs; otherwise it signs out of the external
 * login and the IM session, and on success it clears login flags, finishes every activity and
 * opens LoginActivity.
 */
package com.fenlatro.hochat.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMManager
import com.fenlatro.hochat.R
import com.fenlatro.hochat.model.CommBean
import com.fenlatro.hochat.net.BaseObserver
import com.fenlatro.hochat.net.HttpUtil
import com.fenlatro.hochat.ui.base.BaseActivity
import com.fenlatro.hochat.ui.fragment.AddMoreReplyFragment
import com.fenlatro.hochat.util.AppManager
import com.fenlatro.hochat.util.Constant
import com.fenlatro.hochat.util.DESUtrl
import com.fenlatro.hochat.util.ExternalloginUtil
import com.fenlatro.hochat.util.ResUtils
import com.fenlatro.hochat.util.SPUtils
import com.fenlatro.hochat.util.ServiceUtil
import com.fenlatro.hochat.util.ToastUtil
import com.fenlatro.hochat.widget.CommonDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

class SettingActivity : BaseActivity(), View.OnClickListener {

    private lateinit var feedBack: TextView
    private lateinit var about: TextView
    /**
     * Used by the sign-out success callback to start LoginActivity. The privacy-policy branch
     * declares a local with the same name that shadows it.
     */
    private lateinit var mIntent: Intent
    private lateinit var language: TextView
    private lateinit var exit: TextView
    private lateinit var change: TextView
    private lateinit var police: TextView
    private lateinit var bother: Switch
    private lateinit var externalloginUtil: ExternalloginUtil
    /**
     * "0" means do-not-disturb is off and "1" on. It is changed only in main, openNoHi and
     * closeNoHi.
     */
    private var nohistate = "0"
    private lateinit var botherIv: ImageView
    private lateinit var black_list: TextView
    /**
     * "2" picks the women's dialog text; any other value, including an empty one, picks the men's.
     */
    private var gender:String = "1"
    /**
     * "1" hides the sign-out entry; that is also the value read when nothing is stored.
     */
    private var isguest:String = "1"
    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun main(savedInstanceState: Bundle?) {
        // Created here so onDestroy can release it. main must run before any click reaches the
        // exit branch.
        externalloginUtil = ExternalloginUtil(WeakReference(this))
        nohistate = SPUtils.get(Constant.nohistate, "") as String
        gender = SPUtils.get(Constant.u_gender, "") as String
        isguest = SPUtils.get(Constant.isguest, "1") as String
        mIntent = Intent()
        initView()
    }

    private fun initView() {
        feedBack = findViewById(R.id.feedback)
        about = findViewById(R.id.about)
        language = findViewById(R.id.language)
        exit = findViewById(R.id.exit)
        change = findViewById(R.id.change)
        police = findViewById(R.id.police)
        bother = findViewById(R.id.bother)
        botherIv = findViewById(R.id.bother_iv)
        black_list = findViewById(R.id.black_list)
        feedBack.setOnClickListener(this)
        about.setOnClickListener(this)
        language.setOnClickListener(this)
        exit.setOnClickListener(this)
        change.setOnClickListener(this)
        police.setOnClickListener(this)
        // The switch itself has no listener; do-not-disturb changes go through the image and its
        // dialog.
        botherIv.setOnClickListener(this)
        black_list.setOnClickListener(this)
        // Opens the reply fragment with argument type "1".
        findViewById<View>(R.id.auto_reply).setOnClickListener { AddMoreReplyFragment().apply { arguments = Bundle().apply { putString("type", "1") } }.show(supportFragmentManager, "AddMoreReplyFragment") }
        // Any value other than "0" shows the switch on, so an empty stored value (the default from
        // main) displays as on.
        if (TextUtils.equals(nohistate, "0")) {
            bother.isChecked = false
        } else {
            bother.isChecked = true
        }
        //如果是游客
        if (TextUtils.equals(isguest, "1")) {
            exit.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.about -> {
                val intent = Intent()
                intent.setClass(this@SettingActivity, AboutActivity::class.java)
                startActivity(intent)
            }
            R.id.language -> {
                val intent = Intent()
                intent.setClass(this@SettingActivity, LanguageActivity::class.java)
                startActivity(intent)

            }
            R.id.feedback -> {
                //意见反馈
                startActivity(Intent(this@SettingActivity, FeedBackActivity::class.java))
            }
            R.id.change -> {
                //修改密码
                val intent = Intent()
                intent.setClass(this@SettingActivity, ChangePassWordActivity::class.java)
                startActivity(intent)
            }
            R.id.police -> {
                //隐私政策
                val mIntent = Intent()
                mIntent.setClass(this@SettingActivity, WebActivity::class.java)
                mIntent.putExtra("url", "https://privacy.example/policy")
                mIntent.putExtra("sysbrowser", "0")
                mIntent.putExtra("Title", ResUtils.getString(R.string.privacy_policy))
                startActivity(mIntent)
            }
            R.id.bother_iv -> {
                //是否打开免打扰
                if (TextUtils.equals(nohistate, "0")) {
                    val m = CommonDialog(this)
                    m.setTitle(resources.getString(R.string.setting_dialog_title_open))
                    if (gender == "2") {
                        m.setMessage(resources.getString(R.string.setting_dialog_message_women_open))
                    } else {
                        m.setMessage(resources.getString(R.string.setting_dialog_message_man_open))
                    }
                    m.setLeftButton(this.resources.getString(R.string.yes)) {
                        setNoHiState("0")
                        m.dismiss()
                    }
                    m.setRightButton(this.resources.getString(R.string.no)) {
                        m.dismiss()
                    }
                    m.show()
                } else {
                    val m = CommonDialog(this)
                    m.setTitle(resources.getString(R.string.setting_dialog_title_close))
                    if (gender == "2") {
                        m.setMessage(resources.getString(R.string.setting_dialog_message_woman_close))
                    } else {
                        m.setMessage(resources.getString(R.string.setting_dialog_message_man_close))
                    }
                    m.setLeftButton(this.resources.getString(R.string.yes)) {
                        setNoHiState("1")
                        m.dismiss()
                    }
                    m.setRightButton(this.resources.getString(R.string.no)) {
                        m.dismiss()
                    }
                    m.show()
                }
            }
            R.id.black_list -> {
                //黑名单
                val intent = Intent()
                intent.setClass(this@SettingActivity, BlacklistActivity::class.java)
                startActivity(intent)
            }
            R.id.exit -> {
                // Sign-out is blocked while the floating service is running; a tip is shown and
                // nothing else happens.
                if (ServiceUtil.getFloatingServiceIsStart(this)) {
                    ToastUtil.show(R.string.matching_change_tips)
                    return
                }
                externalloginUtil.signOut()
                //腾讯IM登出聊天
                TIMManager.getInstance().logout(object : TIMCallBack {
                    override fun onError(p0: Int, p1: String?) {
                        ToastUtil.show(p1)
                        exit.isEnabled = true
                    }

                    override fun onSuccess() {
                        SPUtils.put(Constant.isLogin, "0")
                        SPUtils.put(Constant.is_pay, "0")
                        // Closes every tracked activity and this one before starting
                        // LoginActivity, so the login screen is left as the only one opened here.
                        // applicationContext only supplies the package for the component.
                        AppManager.getInstance().finishAllActivity()
                        finish()
                        System.gc()
                        mIntent.setClass(applicationContext, LoginActivity::class.java)
                        startActivity(mIntent)
                    }

                })
                // Disabled right after the logout call so repeated taps wait for the callback.
                exit.isEnabled = false
            }
        }
    }

    /**
     * setType "0" asks for do-not-disturb on and "1" for off. If encryption throws, null is passed
     * to the request.
     */
    private fun setNoHiState(setType: String) {
        val str = try {
            DESUtrl.encryptDES("type=$setType")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        HttpUtil.getInstance().setNoHiState(str)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<CommBean>() {
                override fun onNext(bean: CommBean) {
                    // A code of "0" is shown as a failure message and leaves the UI unchanged. Any
                    // other code applies the requested state locally: type "0" calls openNoHi and
                    // type "1" calls closeNoHi.
                    if (TextUtils.equals(bean.code, "0"))
                        ToastUtil.show(bean.msg)
                    else {
                        if (TextUtils.equals(setType, "0"))
                            openNoHi()
                        else
                            closeNoHi()
                    }

                }

            })
    }

    /**
     * Updates the switch, the field and the stored value together, so the next dialog and the next
     * launch of this screen agree with what the server accepted.
     */
    fun openNoHi() {
        bother.isChecked = true
        nohistate = "1"
        SPUtils.put(Constant.nohistate, nohistate)
    }

    fun closeNoHi() {
        bother.isChecked = false
        nohistate = "0"
        SPUtils.put(Constant.nohistate, nohistate)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the helper created in main.
        externalloginUtil.onDestroy()
    }
}
