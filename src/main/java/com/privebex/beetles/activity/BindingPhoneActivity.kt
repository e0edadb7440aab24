/*
 * Binds the ID passed in the launching intent to a phone account. A throttled button opens a
 * dialog where the phone number is validated and a code requested, after which a 60-second
 * countdown locks the send button. The confirm button validates both fields and calls bindMember.
 * It then stores the returned token, fetches profile and status together, caches them, posts a
 * success event and closes the dialog and activity.
 */
package com.privebex.beetles.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.checkBlank
import com.privebex.beetles.tool.checkCode
import com.privebex.beetles.tool.checkPhone
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.net.setToken
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.zipWith
import kotlinx.android.synthetic.main.activity_binding_phone.*
import java.util.concurrent.TimeUnit

/**
 * 用微信 ID 绑定手机号账号的页面。
 */
class BindingPhoneActivity : ToneActivity() {

    companion object {
        const val EXTRA_WX_ID = "extra_wx_id"
        /**
         * Used both as the number of countdown ticks and as the starting seconds shown to the
         * user.
         */
        const val COUNT_TIME = 60L
    }

    /**
     * Set in onCreate from the intent and sent with each bind request; reading it before onCreate
     * would throw.
     */
    private lateinit var mWxId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_binding_phone)
        mWxId = intent.getStringExtra(EXTRA_WX_ID)
        onPostCreate()
    }

    private fun onPostCreate() {
        add(throttleClick(bind_phone_btn)
                .subscribe {
                    showBindingPhone()
                })
    }

    private fun showBindingPhone() {
        // The view is inflated anew each time the dialog opens, so its fields start empty.
        val view = LayoutInflater.from(this@BindingPhoneActivity).inflate(R.layout.dialog_bind_phone, null)
        val phoneEdt = view.findViewById<AppCompatEditText>(R.id.phone_edt)
        val codeEdt = view.findViewById<AppCompatEditText>(R.id.code_edt)
        val sendBtn = view.findViewById<AppCompatButton>(R.id.send_btn)
        val tipTv = view.findViewById<AppCompatTextView>(R.id.tip_tv)
        val btn = view.findViewById<AppCompatButton>(R.id.btn)
        add(throttleClick(sendBtn)
                .subscribe {
                    // An invalid number stops here after its warning toast, so no code request is
                    // made.
                    if (!validatePhone(phoneEdt)) {
                        return@subscribe
                    }
                    sendCode(phoneEdt.text.toString(), sendBtn, tipTv)
                })
        val dialog =
                MaterialDialog.Builder(this@BindingPhoneActivity)
                        .customView(view, false)
                        .canceledOnTouchOutside(false)
                        .show()
        add(throttleClick(btn)
                .subscribe {
                    if (!validatePhone(phoneEdt)) {
                        return@subscribe
                    }
                    if (!validateCode(codeEdt)) {
                        return@subscribe
                    }
                    // Steps run in order: bind, store the token, then request profile and status
                    // paired by zipWith, so the block below receives both results at once.
                    common(
                            Server.bindMember(
                                    phoneEdt.editableText.toString(),
                                    codeEdt.editableText.toString(),
                                    mWxId
                            ).map {
                                // Storing the token before the flatMap means the following
                                // requests start only after it is set; a null data here throws.
                                setToken(it.data!!.token)
                            }.flatMap {
                                Server.person().zipWith(Server.matterOtherStatus())
                            }
                    ) {
                        // first is the profile response and second the status response, in zipWith
                        // order; only the profile data is forced non-null.
                        Cache.person = it.first.data!!
                        Cache.otherState = it.second.data
                        RxBus.get().post(
                                "com.privebex.beetles.activity.LoginActivity.TAG_BIND_MEMBER_SUCCESS",
                                true
                        )
                        dialog.dismiss()
                        finish()
                    }
                })
    }

    private fun sendCode(cellphone: String, sendBtn: AppCompatButton, tipTv: AppCompatTextView) {
        common(
                Server.sendCode(cellphone)
        ) {
            toast(this@BindingPhoneActivity, "短信发送成功，请等待查收！")
            // The countdown starts only after the code request succeeds, so a failed send leaves
            // the button enabled.
            countdown(
                    COUNT_TIME, sendBtn, tipTv
            )
        }
    }

    @SuppressLint("SetTextI18n")
    private fun countdown(count: Long, sendBtn: AppCompatButton, tipTv: AppCompatTextView) {
        add(
                Flowable.interval(1, TimeUnit.SECONDS)
                        .take(count)
                        .doOnSubscribe {
                            // Disabling at subscribe time blocks another send while the countdown
                            // runs.
                            sendBtn.isEnabled = false
                            tipTv.visibility = View.VISIBLE
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // With count 60, the first tick (it = 0) after one second shows 60s
                            // and the last (it = 59) shows 1s.
                            tipTv.text = "验证码已发送（" + (count - it) + "s）"
                        }, {}, {
                            // INVISIBLE rather than GONE hides the tip but keeps its space in the
                            // layout.
                            sendBtn.isEnabled = true
                            tipTv.visibility = View.INVISIBLE
                        })
        )
    }

    /**
     * Blank is checked before format, so each failure shows one specific warning and returns
     * false.
     */
    fun validatePhone(phoneEdt: AppCompatEditText): Boolean {
        if (checkBlank(phoneEdt.editableText)) {
            warningToast(this@BindingPhoneActivity, "请输入手机号")
            return false
        }
        if (!checkPhone(phoneEdt.editableText)) {
            warningToast(this@BindingPhoneActivity, "请检查手机号")
            return false
        }
        return true
    }

    /**
     * Same two-step check as validatePhone, applied to the verification code.
     */
    fun validateCode(codeEdt: AppCompatEditText): Boolean {
        if (checkBlank(codeEdt.editableText)) {
            warningToast(this@BindingPhoneActivity, "请输入验证码")
            return false
        }
        if (!checkCode(codeEdt.editableText)) {
            warningToast(this@BindingPhoneActivity, "请检查验证码")
            return false
        }
        return true
    }
}
