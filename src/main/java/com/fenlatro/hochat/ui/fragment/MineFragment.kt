/*
 * Shows the signed-in user's profile page and keeps it in step with the server. When the view is
 * created, it fills the name, id and avatar from values cached in SPUtils and wires each row to
 * open an activity or dialog. Every onResume sets the turntable's visibility and starts
 * requestData. A successful response refreshes the views, fills the profile fields and writes most
 * user fields back to SPUtils for the next initView. onPause clears the pending request, so a
 * response that has not arrived by then is never applied.
 */
package com.fenlatro.hochat.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.components.SimpleImmersionFragment
import com.umeng.analytics.MobclickAgent
import com.fenlatro.hochat.R
import com.fenlatro.hochat.dialog.PayDiamondDialog
import com.fenlatro.hochat.model.PersonnelBean
import com.fenlatro.hochat.net.HttpUtil
import com.fenlatro.hochat.ui.BindPhoneActivity
import com.fenlatro.hochat.ui.MyAttentionActivity
import com.fenlatro.hochat.ui.PayVipActivity
import com.fenlatro.hochat.ui.PersonCenterActivity
import com.fenlatro.hochat.ui.RankingActivity
import com.fenlatro.hochat.ui.SettingActivity
import com.fenlatro.hochat.ui.TurntableActivity
import com.fenlatro.hochat.util.ConfigUtils
import com.fenlatro.hochat.util.Constant
import com.fenlatro.hochat.util.DESUtrl
import com.fenlatro.hochat.util.SPUtils
import com.fenlatro.hochat.util.UmHelper
import com.fenlatro.hochat.util.img.ImgLoader

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MineFragment : SimpleImmersionFragment() {
    /**
     * These profile fields are set only by a successful requestData response and stay null until
     * one arrives; the last four are passed to PersonCenterActivity when the avatar row is
     * clicked.
     */
    private var height: String? = null
    private var weight: String? = null
    private var google: String? = null
    private var country: String? = null
    private var mobile: String? = null
    private var isguest: String? = null
    private var age: String? = null
    private var gender: String? = null
    private var diamondnum: String? = null
    /**
     * Holds each request's subscription. onPause calls clear, which disposes the subscriptions but
     * leaves the container usable, so the next onResume can add a new request to it.
     */
    private val disposables = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initImmersionBar() {
        // The status bar is given dark text, and the view with id top_view is used as its spacer.
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarView(R.id.top_view).init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // Cached values come from SPUtils with an empty-string default, so a cold start with
        // nothing saved shows a blank name and the default avatar until requestData returns.
        val avatar = SPUtils.get(Constant.u_avatar, "") as String
        val nickName = SPUtils.get(Constant.u_nick, "") as String
        val userId = SPUtils.get(Constant.u_id, "") as String
        ImgLoader.displayCircle(avatar, requireView().findViewById(R.id.mine_avatar), R.mipmap.default_avatar)
        requireView().findViewById<TextView>(R.id.mine_name)!!.text = nickName
        // The prefix here comes from a string resource, while the server path in onNext writes a
        // literal "ID:" prefix.
        requireView().findViewById<TextView>(R.id.mine_id)!!.text = resources.getString(R.string.id) + userId
        requireView().findViewById<RelativeLayout>(R.id.mine_vip_relative).setOnClickListener { //vip
            UmHelper.reportPersClickVIP()
            startActivity(Intent(activity, PayVipActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.mine_diamond_relative).setOnClickListener { //钻石
            UmHelper.reportPersClickDiamond()
            val dialog = PayDiamondDialog()
            val bundle = Bundle()
            // The dialog reads these string arguments; an empty touserid and the source value "7"
            // are what this profile screen passes.
            bundle.putString("touserid", "")
            bundle.putString("diamondsource", "7")
            dialog.arguments = bundle
            dialog.show(fragmentManager!!, "PayDiamondDialog")
        }
        requireView().findViewById<RelativeLayout>(R.id.mine_share_relative).setOnClickListener { //分享
            val shareDialogFragment = ShareDialogFragment()
            shareDialogFragment.show(fragmentManager!!, "ShareDialogFragment")
        }
        requireView().findViewById<RelativeLayout>(R.id.mine_account_relative).setOnClickListener {
            //账户
            val accountInfoDialogFragment = AccountInfoDialogFragment()
            accountInfoDialogFragment.show(fragmentManager!!, "AccountInfoDialogFragment")
        }
        requireView().findViewById<RelativeLayout>(R.id.mine_follow_relative).setOnClickListener {
            startActivity(Intent(activity, MyAttentionActivity::class.java).putExtra("type", "Attention"))
        }
        requireView().findViewById<RelativeLayout>(R.id.mine_ranking_relative).setOnClickListener {
            startActivity(Intent(activity, RankingActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.mine_set_relative).setOnClickListener { //设置
            startActivity(Intent(activity, SettingActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.mine_phone_relative).setOnClickListener {
            //绑定手机号
            startActivity(Intent(activity, BindPhoneActivity::class.java))
        }

        // The click does nothing unless ConfigUtils reports the turntable as initialised; whether
        // the view is shown at all is decided separately in onResume.
        requireView().findViewById<LottieAnimationView>(R.id.persen_turntable).setOnClickListener {
            //转盘
            if (ConfigUtils.getInstance().isTurntableInited) {
                UmHelper.reportIntoTurntable("个人中心")
                startActivity(Intent(activity, TurntableActivity::class.java))
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.avatar_layout).setOnClickListener {
            //点击了资料
            val intent = Intent(activity, PersonCenterActivity::class.java)
            // String templates turn a null field into the text "null", which is what is sent if no
            // response has arrived yet.
            intent.putExtra("height", "$height")
            intent.putExtra("weight", "$weight")
            intent.putExtra("google", "$google")
            intent.putExtra("country", "$country")
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Guards the visibility update in case the layout has no turntable view.
        if (requireView().findViewById<LottieAnimationView>(R.id.persen_turntable) != null) {
            // The default "1" hides the turntable when the flag has never been stored; any other
            // stored value shows it.
            val isShver = SPUtils.get(Constant.isshver, "1") as String
            if ("1" == isShver) {
                //1则隐藏
                requireView().findViewById<LottieAnimationView>(R.id.persen_turntable).visibility = View.GONE
            } else {
                requireView().findViewById<LottieAnimationView>(R.id.persen_turntable).visibility = View.VISIBLE
            }
        }
        // Runs on every resume, so returning from PayVipActivity or the diamond dialog fetches the
        // current VIP state and diamond count again.
        requestData()
        MobclickAgent.onPageStart("PersonnelFragment")
    }

    override fun onPause() {
        super.onPause()
        // Drops the in-flight request so that its callback cannot update views after the page is
        // left.
        disposables.clear()
        MobclickAgent.onPageEnd("PersonnelFragment")
    }

    //获取用户信息
    fun requestData() {
        // If encryption throws, the request is still sent with an empty params string.
        var params = ""
        try {
            params = DESUtrl.encryptDES("")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The request runs on the IO scheduler and its results are delivered on the main thread,
        // which lets onNext touch views directly.
        HttpUtil.getInstance()
                .getPersonnel(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<PersonnelBean> {
                    override fun onSubscribe(d: Disposable) {
                        // Adding each subscription here is what lets onPause cancel it.
                        disposables.add(d)
                    }
                    override fun onNext(personnelBean: PersonnelBean) {
                        // Only code "1" is applied; any other code leaves the views and the cache
                        // as they were, still showing the cached or earlier values.
                        if (personnelBean.code == "1") {
                            val resultBean = personnelBean.result
                            val userinfoBean = resultBean.userinfo
                            height = userinfoBean.height
                            weight = userinfoBean.bodyweight
                            google = userinfoBean.googleaccount
                            country = userinfoBean.country
                            mobile = userinfoBean.mobile
                            isguest = userinfoBean.isguest
                            // A successful response shows the avatar with a white border, unlike
                            // the plain circle drawn from the cache in initView.
                            ImgLoader.displayCircleWhiteBorder(userinfoBean.avatar, requireView().findViewById(R.id.mine_avatar), R.mipmap.default_avatar)
                            requireView().findViewById<TextView>(R.id.mine_name)!!.text = userinfoBean.nickname
                            requireView().findViewById<TextView>(R.id.mine_id)!!.text = "ID:" + userinfoBean.userid

                            //钻石
                            diamondnum = userinfoBean.coins
                            gender = userinfoBean.gender
                            age = userinfoBean.age
                            //vip是否展示
                            if ("1" == userinfoBean.isvip) {
                                requireView().findViewById<ImageView>(R.id.vip_icon).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<ImageView>(R.id.vip_icon).visibility = View.INVISIBLE
                            }
                            //钻石数量
                            requireView().findViewById<TextView>(R.id.mine_diamonds_num).text = resources.getString(R.string.my_diamonds) + diamondnum
                            if (TextUtils.isEmpty(country)) {
                                requireView().findViewById<ImageView>(R.id.mine_country).visibility = View.GONE
                            } else {
                                requireView().findViewById<ImageView>(R.id.mine_country).visibility = View.VISIBLE
                                // The country value itself is passed as the image source, shown
                                // with a corner radius of 40.
                                ImgLoader.displayRound(country, requireView().findViewById(R.id.mine_country), 40)
                            }
                            // An empty or null age hides the whole age row; otherwise the row is
                            // shown with the age text.
                            if (TextUtils.isEmpty(age)) {
                                //2.为空的时候 gone掉整个属性
                                requireView().findViewById<LinearLayout>(R.id.mine_age_linear).visibility = View.GONE
                                if (TextUtils.isEmpty(country)) {
                                    requireView().findViewById<ImageView>(R.id.mine_country).visibility = View.GONE
                                } else {
                                    requireView().findViewById<ImageView>(R.id.mine_country).visibility = View.VISIBLE
                                    ImgLoader.displayRound(country, requireView().findViewById(R.id.mine_country), 40)
                                }
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.mine_age_linear).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.mine_age_tv).text = age
                            }

                            // Persisting these values is what lets initView and other screens that
                            // read these keys show this data before the next request completes.
                            SPUtils.put(Constant.isguest, isguest) //游客模式
                            SPUtils.put(Constant.u_id, userinfoBean.userid) //我的id
                            SPUtils.put(Constant.u_avatar, userinfoBean.avatar) //我的头像

                            SPUtils.put(Constant.u_gender, gender) //我的性别
                            SPUtils.put(Constant.isguest, userinfoBean.isguest) //我是否是游客
                            SPUtils.put(Constant.age, userinfoBean.age) //我的年龄
                            SPUtils.put(Constant.birthday, userinfoBean.birthday) // 我的生日
                            SPUtils.put(Constant.psersonalsign, userinfoBean.psersonalsign) //我的个性签名
                            SPUtils.put(Constant.followcount, userinfoBean.followcount) //关注
                            SPUtils.put(Constant.fanscount, userinfoBean.fanscount) //粉丝
                            SPUtils.put(Constant.isvip, userinfoBean.isvip) //是否是vip
                            SPUtils.put(Constant.coins, userinfoBean.coins) //钻石数量
                            SPUtils.put(Constant.cash, userinfoBean.cash) //奖金数量
                            SPUtils.put(Constant.authstate, userinfoBean.authstate) //审核状态
                            SPUtils.put(Constant.videostate, userinfoBean.videoauthstate) //审核状态
                            SPUtils.put(Constant.u_nick, userinfoBean.nickname) //我的 昵称
                            // A successful profile fetch marks the user as logged in.
                            SPUtils.put(Constant.isLogin, "1") //是否登录
                            SPUtils.put(Constant.nohistate,userinfoBean.nohistate) //nohi状态
                            SPUtils.put(Constant.facebook,userinfoBean.fbaccount) //facebook账号
                            SPUtils.put(Constant.mobile,mobile) //手机号
                        }
                    }

                    // Errors and completion are ignored, so a failed request leaves the page
                    // showing the previous values.
                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                })
    }
}
