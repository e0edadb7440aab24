/*
 * Runs the login screen, offering three ways in: one-tap phone-number authentication through
 * AlicomAuthHelper, SMS verification code, and WeChat authorization. Each way requires the
 * agreement checkbox to be ticked, except the send-code button. The `state` field tracks the
 * one-tap attempt, and the height of `code_layout` selects the login mode. While the code panel is
 * collapsed, the phone button asks for a gateway token; once the panel is expanded, the button
 * logs in with the SMS code. Every successful path stores a token, loads the person and
 * other-status data into Cache together, and then opens MainActivity.
 */
package com.privebex.beetles.activity

import android.Manifest
import android.animation.IntEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.alicom.phonenumberauthsdk.gatewayauth.AlicomAuthHelper
import com.alicom.phonenumberauthsdk.gatewayauth.TokenResultListener
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.config.Config
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.L
import com.privebex.beetles.tool.bus.Receiver
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.net.ServerError
import com.privebex.beetles.tool.net.setToken
import com.privebex.beetles.tool.checkBlank
import com.privebex.beetles.tool.checkCode
import com.privebex.beetles.tool.checkPhone
import com.privebex.beetles.tool.dip2px
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.zipWith

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : ToneActivity(), TokenResultListener {

    // Created in onCreate with this activity as its TokenResultListener, so onTokenSuccess and
    // onTokenFailed receive its results; being lateinit, it must not be used before onCreate.
    private lateinit var mAlicomAuthHelper: AlicomAuthHelper

    // Target pixel height of the expanded code panel, set in onCreate from 50dp through dip2px.
    private var codeLayoutHeight=0
    // Set in onCreate to 200dp converted to pixels.
    private var h400=0
    // Holds one of the ALICOM_STATE_* values; a token request only starts from
    // ALICOM_STATE_DEFAULT, so once an attempt is loading, has succeeded or has failed, no further
    // automatic request is made.
    private var state=0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        mAlicomAuthHelper = AlicomAuthHelper.getInstance(this,this)
        codeLayoutHeight= dip2px(this,50)
        h400= dip2px(this,200)

        // the two protocol titles are clickable and open their dialogs
        val protocolText=SpannableString("登录即代表您同意我们的《用户协议》和《隐私政策》")
        // Span ranges are UTF-16 indices into protocolText with exclusive ends: 11..17 covers 《用户协议》 and
        // 18..24 covers 《隐私政策》. Any change to the sentence must move these numbers with it.
        protocolText.setSpan(UnderlineSpan(),11,17,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        protocolText.setSpan(object :ClickableSpan(){
            override fun onClick(widget: View) {
                showUserProtocol()
            }
            // Paints the title in the text's link color with a transparent background.
            override fun updateDrawState(ds: TextPaint) {
                ds.bgColor = Color.TRANSPARENT
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        },11,17,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        protocolText.setSpan(UnderlineSpan(),18,24,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        protocolText.setSpan(object :ClickableSpan(){
            override fun onClick(widget: View) {
                showPrivacyProtocol()
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.bgColor = Color.TRANSPARENT
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        },18,24,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
        // highlight stops the tapped span from being tinted.
        protocol_tv.highlightColor = Color.TRANSPARENT
        protocol_tv.movementMethod = LinkMovementMethod.getInstance()
        protocol_tv.text = protocolText
    }

    // The two TAG strings are RxBus keys registered in onPostCreate and removed again in
    // onDestroy.
    companion object{
        const val ALICOM_STATE_DEFAULT=0
        const val ALICOM_STATE_LOADING=1
        const val ALICOM_STATE_SUCCESS=2
        const val ALICOM_STATE_FAIL=3

        const val TAG_BIND_MEMBER_SUCCESS="com.privebex.beetles.activity.LoginActivity.TAG_BIND_MEMBER_SUCCESS"
        const val TAG_WX_LOGIN="com.privebex.beetles.activity.LoginActivity.TAG_WX_LOGIN"
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        val phoneChanges=phone_edt
            .textChanges()
            .subscribe {
                // Only the moment the field holds exactly 11 characters is acted on; for example,
                // typing the eleventh digit with the box unticked shows the agreement warning
                // instead of starting authentication.
                if ( phone_edt.editableText.length==11 && !check_box.isChecked){
                    warningToast(this,"请确定用户协议与隐私政策")
                    return@subscribe
                }
                // Typing a full valid number while no attempt has been made starts the one-tap
                // flow automatically and waits up to 5000 ms for a token.
                if ( phone_edt.editableText.length==11 && validatePhone() && state==ALICOM_STATE_DEFAULT) {
                    show()
                    state= ALICOM_STATE_LOADING
                    mAlicomAuthHelper.getAuthToken(5000)
                }
        }
        add(phoneChanges)

        // The button's meaning depends on the code panel: collapsed (height 0) requests a gateway
        // token, expanded logs in with phone and SMS code.
        val phoneClicks = phone_btn
            .clicks()
            .throttleFirst(Config.CLICK_INTERVAL_TIME,TimeUnit.MILLISECONDS)
            .subscribe {
                if (!check_box.isChecked){
                    warningToast(this,"请确定用户协议与隐私政策")
                    return@subscribe
                }

                if (code_layout.height==0){
                    if (validatePhone() && state==ALICOM_STATE_DEFAULT){
                        mAlicomAuthHelper.getAuthToken(5000)
                        state= ALICOM_STATE_LOADING
                    }
                }else{
                    if (!validatePhone() || !validateCode()) return@subscribe
                    // Chain: log in with the code, store the returned token, then fetch the person
                    // and other-status results as one pair for the Consumer below.
                    val login= Server
                        .login(phone_edt.editableText.toString(),code_edt.editableText.toString())
                        .map { setToken(it.data!!.token) }
                        .flatMap { Server.person().zipWith(Server.matterOtherStatus()) }

                    common(login, Consumer {
                        Cache.person=it.first.data!!
                        Cache.otherState=it.second.data
                        readyToMainActivity()
                    })
                }
            }
        add(phoneClicks)

        val wxClicks= wx_btn
            .clicks()
            .throttleFirst(Config.CLICK_INTERVAL_TIME,TimeUnit.MILLISECONDS)
            .subscribe {
                if (!check_box.isChecked){
                    warningToast(this,"请确定用户协议与隐私政策")
                    return@subscribe
                }
                // This handler only sends the authorization request; no reply is handled here, and
                // the TAG_WX_LOGIN receiver below is what acts on a code string.
                val wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true)
                wxApi.registerApp("WX_APP_ID_PLACEHOLDER")
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                wxApi.sendReq(req)
            }
        add(wxClicks)

        // Unlike the other buttons, sending a code checks only the phone number, not the agreement
        // checkbox.
        val codeClicks= code_btn
            .clicks()
            .throttleFirst(Config.CLICK_INTERVAL_TIME,TimeUnit.MILLISECONDS)
            .subscribe {
                if ( validatePhone())
                common(Server.loginMessage(phone_edt.editableText.toString()), Consumer {
                    toast(this,"短信发送成功，请等待查收！")
                })
            }
        add(codeClicks)

        // RxPermissions emits true only when both permissions are granted; a denial, or a device
        // that cannot use 4G authentication, sets the FAIL state and expands the code panel
        // straight away.
        val permissionRequest=
            RxPermissions(this)
            .request(Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe{
                if (it){
                    val alicom=mAlicomAuthHelper.init()
                    if (!alicom.isCan4GAuth){
                        showValidCode()
                        state= ALICOM_STATE_FAIL
                        return@subscribe
                    }

                    // Prefilling the field fires the textChanges subscriber, so an 11-digit SIM
                    // number can start the one-tap request without any tap.
                    val phone=alicom.simPhoneNumber
                    if (!checkBlank(phone)) phone_edt.setText(alicom.simPhoneNumber)
                }else{
                    showValidCode()
                    state= ALICOM_STATE_FAIL
                }
            }
        add(permissionRequest)

        // On receiving a WeChat code, existing members go through loginSuccess and others go to
        // phone binding; an empty data field just closes the loading dialog.
        RxBus.get().regist(TAG_WX_LOGIN, Receiver<String> {
            it.subscribe { code ->
                Server.wxLogin(code)
                    .doOnSubscribe {show()}
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ wxToken->
                        wxToken.data?.let { data ->
                            if (data.ifMember){
                                loginSuccess(data.token)
                            }else{
                                bindPhone(data.wxId)
                            }
                        } ?: dismiss()
                    },{
                        dismiss()
                        warningToast(this@LoginActivity,ServerError.handler(it).msg)
                    })
            }
        })

        // Only a true value leads on to the main screen; false is ignored.
        RxBus.get().regist(TAG_BIND_MEMBER_SUCCESS, Receiver<Boolean> {
            it.subscribe { success ->
                if (success)readyToMainActivity()
            }
        })
    }

    // Hands the WeChat id to BindingPhoneActivity under the "extra_wx_id" key, which that screen
    // must read with the same name.
    private fun bindPhone(wxId:String){

        val intent = Intent(this,BindingPhoneActivity::class.java)
        intent.putExtra("extra_wx_id",wxId)
        navigateTo(this,intent)
        dismiss()
    }

    // The token is set before the person and status requests are built; person data is asserted
    // non-null, while otherState may be stored as null.
    private fun loginSuccess(token:String){
        setToken(token)
        common(Server.person().zipWith(Server.matterOtherStatus()), Consumer {
            Cache.person = it.first.data!!
            Cache.otherState = it.second.data
            readyToMainActivity()
        })
    }

    // Both bus keys are unregistered here so the receivers, which refer to this activity, are not
    // kept after it is destroyed.
    override fun onDestroy() {

        RxBus.get().unregist(TAG_WX_LOGIN)
        RxBus.get().unregist(TAG_BIND_MEMBER_SUCCESS)

        mAlicomAuthHelper.onDestroy()
        super.onDestroy()
    }

    // Checks for a blank value first and then the format, warning once and returning false on the
    // first failure; since the text watcher calls this, a bad 11-digit number warns as it is
    // typed.
    private fun validatePhone():Boolean{
        val value=phone_edt.editableText
        return when {
            checkBlank(value) -> {
                warningToast(this,"请输入手机号"); false
            }
            !checkPhone(value) -> {
                warningToast(this,"请检查手机号"); false
            }
            else -> true
        }
    }

    // Same two-step check as validatePhone, applied to the verification code field.
    private fun validateCode():Boolean{
        val value=code_edt.editableText
        return when {
            checkBlank(value) -> {
                warningToast(this,"请输入验证码"); false
            }
            !checkCode(value) -> {
                warningToast(this,"请检查验证码"); false
            }
            else -> true
        }
    }

    // The failure text in ret is ignored; any failure moves to FAIL and expands the code panel, so
    // the phone button then does SMS login.
    override fun onTokenFailed(ret: String?) {
        runOnUiThread {
            dismiss()
            showValidCode()
            state= ALICOM_STATE_FAIL
            warningToast(this,"校验失败，显示验证码")
        }
    }

    // Uses the gateway token together with the typed number for quick login, then follows the same
    // token-and-profile chain as the SMS path.
    override fun onTokenSuccess(token: String?) {
        val disposable=Server
            .quickLogin(phone_edt.editableText.toString(),token!!)
            .map { setToken(it.data!!.token) }
            .flatMap { Server.person().zipWith(Server.matterOtherStatus()) }
            .doOnSubscribe {show()}
            // the SDK may call back on a thread of its own; the loading dialog shows on the main one
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The state becomes SUCCESS only after the cache is filled and navigation has
                // started.
                Cache.person=it.first.data!!
                Cache.otherState=it.second.data
                readyToMainActivity()
                state= ALICOM_STATE_SUCCESS
            },{
                // A server or network error also ends the one-tap attempt: the state moves to FAIL
                // and the SMS code panel opens as the fallback.
                state= ALICOM_STATE_FAIL
                showValidCode()
                dismiss()
                val e= ServerError.handler(it)
                warningToast(this,e.msg)
                L.e("throwable ${it.message}")

            },{
                dismiss()
            })
        add(disposable)
    }

    // Shared final step of every login path: confirm, call delayBackPressed, then open
    // MainActivity.
    private fun readyToMainActivity(){
        warningToast(this,"登录成功")
        delayBackPressed()
        navigateTo(this,MainActivity::class.java)
    }

    // Acts only while the panel is collapsed, so repeated failures don't restart the animation;
    // over 200 ms its height grows from 0 to codeLayoutHeight.
    private fun showValidCode(){
        if (code_layout.height==0) {
            val eve = IntEvaluator()
            val animator=ValueAnimator.ofInt(1,100)
            animator.duration=200
            animator.addUpdateListener {
                // The animated value 1..100 becomes a fraction 0.01..1.0. For example, 50 gives
                // 0.5, so the height is half of codeLayoutHeight (25dp).
                val percent=it.animatedValue  as Int / 100F
                val lp=code_layout.layoutParams
                lp.height=eve.evaluate(percent,0, codeLayoutHeight)
                code_layout.layoutParams=lp
                // The surrounding phone_layout is laid out again on each frame so it follows the
                // changing panel height.
                phone_layout.requestLayout()
            }
            animator.start()
        }
    }

    // Reverse of showValidCode: acts only when the panel is open and shrinks it from
    // codeLayoutHeight to 0 over 200 ms.
    private fun hideValidCode(){
        if (code_layout.height!=0){
            val eve = IntEvaluator()
            val animator=ValueAnimator.ofInt(1,100)
            animator.duration=200
            animator.addUpdateListener {
                val percent=it.animatedValue  as Int / 100F
                val lp=code_layout.layoutParams
                lp.height=eve.evaluate(percent, codeLayoutHeight,0)
                code_layout.layoutParams=lp
                phone_layout.requestLayout()
            }
            animator.start()
        }

    }

    // The user agreement opens in a MaterialDialog whose body comes from the content_user_protocol
    // string resource.
    private fun showUserProtocol(){
        MaterialDialog.Builder(this)
            .title("用户服务协议")
            .content(R.string.content_user_protocol)
            .show()
    }

    // Same as showUserProtocol, using the privacy policy title and the content_privacy_protocol
    // resource.
    private fun showPrivacyProtocol(){
        MaterialDialog.Builder(this)
            .title("隐私政策")
            .content(R.string.content_privacy_protocol)
            .show()
    }
}
