/*
 * Shows the stored user id and current password, and sends a new one to the server once the two
 * new-password fields pass checks. The submit listener runs the checks, and only input that passes
 * all of them reaches requestData. That sends a DES-encrypted "newpwd=" string. On a reply whose
 * code is not "0", it writes the new password to both stored password keys. The server message is
 * shown for every reply, and the screen closes when the stream completes.
 */
package com.fenlatro.hochat.ui

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView

import com.fenlatro.hochat.R
import com.fenlatro.hochat.model.CommBean
import com.fenlatro.hochat.net.BaseObserver
import com.fenlatro.hochat.net.HttpUtil
import com.fenlatro.hochat.ui.base.BaseActivity
import com.fenlatro.hochat.util.Constant
import com.fenlatro.hochat.util.DESUtrl
import com.fenlatro.hochat.util.SPUtils
import com.fenlatro.hochat.util.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ChangePassWordActivity : BaseActivity() {
    private lateinit var newPwdEt: EditText
    private lateinit var confirmPwdEt: EditText

    override fun getLayoutId(): Int {
        return R.layout.activity_change_pwd
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun main(savedInstanceState: Bundle?) {
        initView()

    }

    private fun initView() {
        newPwdEt = findViewById(R.id.new_et)
        confirmPwdEt = findViewById(R.id.confirm_et)
        val old_tv = findViewById<TextView>(R.id.old_tv)
        val id_tv = findViewById<TextView>(R.id.id_tv)
        // Shows the locally stored password as plain text, with the given fallback text when
        // SPUtils returns its default.
        old_tv.text = SPUtils.get(Constant.u_pwd, "Miss old password").toString()
        id_tv.text = resources.getString(R.string.changepwd_you_id) + SPUtils.get(Constant.u_id, "")
        // Checks run in order, so only the first failing one shows a toast. Each check compares
        // trimmed text, so a field holding only spaces counts as empty, and " abc" matches "abc".
        findViewById<TextView>(R.id.submit).setOnClickListener {
            //修改
            when {
                TextUtils.isEmpty(newPwdEt.text.toString().trim()) -> ToastUtil.show(
                    resources.getString(
                        R.string.changepwd_new_pwd_empty
                    )
                )
                TextUtils.isEmpty(confirmPwdEt.text.toString().trim()) -> ToastUtil.show(
                    resources.getString(
                        R.string.changepwd_new_pwd_confirm
                    )
                )
                newPwdEt.text.toString().trim() != confirmPwdEt.text.toString().trim() -> ToastUtil.show(
                    R.string.confirm_pwd_tips
                )
                else -> requestData(newPwdEt.text.toString().trim())
            }
        }
    }

    private fun requestData(newPwdStr: String) {
        // If encryption throws, the stack trace is printed and an empty string is sent instead, so
        // the request is still made.
        val str = try {
            DESUtrl.encryptDES("newpwd=$newPwdStr")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        HttpUtil.getInstance().setNewPwd(str)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<CommBean>() {
                override fun onNext(bean: CommBean) {
                    // A code of "0" is handled as a rejection: the message is shown and nothing is
                    // stored. Any other code saves the new password under both u_pwd and LoginPwd,
                    // so the next visit here and the login form both see it.
                    if (TextUtils.equals(bean.code, "0")) {
                        ToastUtil.show(bean.msg)
                    } else {
                        SPUtils.put(Constant.u_pwd, newPwdStr)
                        SPUtils.put(Constant.LoginPwd, newPwdStr) //保存登陆账号密码
                        ToastUtil.show(bean.msg)
                    }
                }

                // Closes the screen when onComplete is delivered, whether the password was saved
                // or not.
                override fun onComplete() {
                    finish()
                }
            })
    }

}
