package com.privebex.beetles.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.server.Server
import com.privebex.beetles.support.Phone
import com.privebex.beetles.tool.net.setToken
import com.privebex.beetles.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun noSim() {
        System.clearProperty("alicom.phone")
    }

    /** The app from its launcher screen to the login screen, with the SMS code field shown once no SIM login is possible. */
    private fun loginScreen(): LoginActivity {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val loading = Phone.start(LoadingActivity::class.java).get()
        val login = Phone.follow(loading, LoginActivity::class.java).get()
        if (System.getProperty("alicom.phone") == null) Phone.until { login.findViewById<View>(R.id.code_layout).height > 0 }
        return login
    }

    private fun Activity.edit(id: Int) = findViewById<EditText>(id)
    private fun Activity.button(id: Int) = findViewById<Button>(id)

    /** J04 then J05 on the login screen: tick the agreement, ask for a code, type it, log in. */
    private fun smsLogin(login: LoginActivity, phone: String): MainActivity {
        Phone.tap(login.findViewById<CheckBox>(R.id.check_box))
        Phone.type(login.edit(R.id.phone_edt), phone)
        Phone.tap(login.button(R.id.code_btn))
        Phone.until { Phone.backend.lastCode(phone) != null && Phone.lastToast() == "短信发送成功，请等待查收！" }
        Phone.type(login.edit(R.id.code_edt), Phone.backend.lastCode(phone)!!)
        Phone.tap(login.button(R.id.phone_btn))
        return Phone.follow(login, MainActivity::class.java).get()
    }

    /** What WeChat hands back after the person allowed the login: an auth response sent to the app's WXEntryActivity through the SDK's channel. */
    private fun weChatAnswers(code: String): WXEntryActivity {
        val resp = SendAuth.Resp().apply { errCode = 0; this.code = code; state = "wechat_sdk_demo_test" }
        val bundle = Bundle().also { resp.toBundle(it) }
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        val args = MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = app.packageName + MMessageActV2.DEFAULT_ENTRY_CLASS_NAME
            content = "weixin://sendresp?appid=YOUR_WX_APP_ID"
            this.bundle = bundle
        }
        assertTrue(MMessageActV2.send(app, args))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
    }

    private fun weChatLogin(login: LoginActivity, code: String) {
        Phone.tap(login.findViewById<CheckBox>(R.id.check_box))
        Phone.tap(login.button(R.id.wx_btn))
        assertTrue(weChatAnswers(code).isFinishing)
    }

    /** J01: with no stored token the splash goes on to the login screen. */
    @Test
    fun startWithoutTokenOpensLogin() {
        val loading = Phone.start(LoadingActivity::class.java).get()
        Phone.follow(loading, LoginActivity::class.java)
    }

    /** J01: after a sign-in the stored token makes the splash load the person and go to the main screen. */
    @Test
    fun startWithStoredTokenLoadsPersonAndOpensMain() {
        smsLogin(loginScreen(), "13800000101")
        Cache.person = null
        Cache.otherState = null
        val loading = Phone.start(LoadingActivity::class.java).get()
        Phone.follow(loading, MainActivity::class.java)
        assertEquals("用户0101", Cache.person!!.name)
        assertEquals("出售", Cache.otherState!!.name)
    }

    /** J01 on a slow network: the person's request outlasts the splash's 3 s; the splash waits for it, then opens the main screen. */
    @Test
    fun startWithStoredTokenWaitsForSlowRequest() {
        smsLogin(loginScreen(), "13800000102")
        Phone.slow(4000) {
            val loading = Phone.start(LoadingActivity::class.java).get()
            Phone.follow(loading, MainActivity::class.java)
        }
    }

    /** J01: a token the server never issued is refused, and the splash goes to login. */
    @Test
    fun startWithRefusedTokenOpensLogin() {
        Phone.backend
        setToken("0123456789abcdef0123456789abcdef")
        val loading = Phone.start(LoadingActivity::class.java).get()
        Phone.follow(loading, LoginActivity::class.java)
    }

    /** J02: the two underlined titles under the login button open the agreement and the policy. */
    @Test
    fun protocolLinksOpenTheirTexts() {
        val login = loginScreen()
        val protocol = login.findViewById<TextView>(R.id.protocol_tv)
        val text = protocol.text as Spanned
        for ((title, heading) in listOf("《用户协议》" to "用户服务协议", "《隐私政策》" to "隐私政策")) {
            // what LinkMovementMethod does when the title is touched
            val at = text.indexOf(title) + 2
            text.getSpans(at, at, ClickableSpan::class.java).single().onClick(protocol)
            Phone.until { true }
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            assertEquals(heading, dialog.titleView.text.toString())
            val body = if (heading == "用户服务协议") R.string.content_user_protocol else R.string.content_privacy_protocol
            assertEquals(login.getString(body), dialog.contentView!!.text.toString())
            dialog.dismiss()
        }
    }

    /** J03: the SIM's number fills the phone field; with the agreement ticked the login button signs in with it. */
    @Test
    fun oneClickSimLoginOpensMain() {
        System.setProperty("alicom.phone", "13800000301")
        val login = loginScreen()
        Phone.until { login.edit(R.id.phone_edt).text.toString() == "13800000301" }
        assertEquals(0, login.findViewById<View>(R.id.code_layout).height)
        Phone.tap(login.findViewById<CheckBox>(R.id.check_box))
        Phone.tap(login.button(R.id.phone_btn))
        Phone.follow(login, MainActivity::class.java)
        assertEquals("用户0301", Cache.person!!.name)
    }

    /** J04: with no SIM login possible the code field shows; the code button sends an SMS. */
    @Test
    fun requestLoginCode() {
        val login = loginScreen()
        Phone.tap(login.findViewById<CheckBox>(R.id.check_box))
        Phone.type(login.edit(R.id.phone_edt), "13800000401")
        Phone.tap(login.button(R.id.code_btn))
        Phone.until { Phone.lastToast() == "短信发送成功，请等待查收！" }
        assertEquals(6, Phone.backend.lastCode("13800000401")!!.length)
    }

    /** J05: phone and the code read from the SMS sign in and open the main screen. */
    @Test
    fun loginWithPhoneAndCodeOpensMain() {
        smsLogin(loginScreen(), "13800000501")
        assertEquals("登录成功", Phone.lastToast())
        assertEquals("用户0501", Cache.person!!.name)
    }

    /** The gates of J03..J06: the agreement box, the 11-digit phone, the code form, and the server's refusal of a wrong code. */
    @Test
    fun loginRefusesUncheckedAgreementBadPhoneAndWrongCode() {
        val login = loginScreen()
        val phone = "13800000601"
        Phone.type(login.edit(R.id.phone_edt), phone)
        assertEquals("请确定用户协议与隐私政策", Phone.lastToast())
        for (id in listOf(R.id.phone_btn, R.id.wx_btn)) {
            ShadowToast.reset()
            Phone.tap(login.button(id))
            assertEquals("请确定用户协议与隐私政策", Phone.lastToast())
        }
        Phone.tap(login.findViewById<CheckBox>(R.id.check_box))
        Phone.type(login.edit(R.id.phone_edt), "1380000060")
        Phone.tap(login.button(R.id.code_btn))
        assertEquals("请检查手机号", Phone.lastToast())
        Phone.type(login.edit(R.id.phone_edt), "")
        Phone.tap(login.button(R.id.code_btn))
        assertEquals("请输入手机号", Phone.lastToast())
        Phone.until { true }
        assertNull(Phone.backend.lastCode("1380000060"))

        Phone.type(login.edit(R.id.phone_edt), phone)
        Phone.tap(login.button(R.id.code_btn))
        Phone.until { Phone.lastToast() == "短信发送成功，请等待查收！" }
        Phone.type(login.edit(R.id.code_edt), "12")
        Phone.tap(login.button(R.id.phone_btn))
        assertEquals("请检查验证码", Phone.lastToast())
        val wrong = if (Phone.backend.lastCode(phone) == "123456") "654321" else "123456"
        Phone.type(login.edit(R.id.code_edt), wrong)
        Phone.tap(login.button(R.id.phone_btn))
        Phone.until { Phone.lastToast() == "验证码错误" }
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
    }

    /** J06: WeChat's answer for an account no phone is bound to opens the binding screen with its WeChat id. */
    @Test
    fun weChatLoginOfNewAccountOpensBinding() {
        val login = loginScreen()
        weChatLogin(login, "code0601")
        val binding = Phone.follow(login, BindingPhoneActivity::class.java).get()
        assertEquals("wx_code0601", binding.intent.getStringExtra(BindingPhoneActivity.EXTRA_WX_ID))
    }

    /** J06: WeChat's answer for an account bound to a phone signs in and opens the main screen. */
    @Test
    fun weChatLoginOfBoundAccountOpensMain() {
        val phone = "13800000602"
        Phone.backend
        Server.sendCode(phone).blockingFirst()
        Server.bindMember(phone, Phone.backend.lastCode(phone)!!, "wx_code0602").blockingFirst()
        val login = loginScreen()
        weChatLogin(login, "code0602")
        Phone.follow(login, MainActivity::class.java)
        assertEquals("用户0602", Cache.person!!.name)
    }

    /** J07 and J08: on the binding screen ask for a code, type it, bind; the login screen goes on to the main screen. */
    @Test
    fun bindPhoneToWeChatAccountOpensMain() {
        val login = loginScreen()
        weChatLogin(login, "code0801")
        val binding = Phone.follow(login, BindingPhoneActivity::class.java).get()
        Phone.tap(binding.button(R.id.bind_phone_btn))
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val view = dialog.customView!!
        val phone = "13800000801"
        Phone.type(view.findViewById(R.id.phone_edt), phone)
        Phone.tap(view.findViewById(R.id.send_btn))
        val tip = view.findViewById<TextView>(R.id.tip_tv)
        Phone.until { tip.text.startsWith("验证码已发送（") }
        assertFalse(view.findViewById<Button>(R.id.send_btn).isEnabled)
        Phone.type(view.findViewById(R.id.code_edt), Phone.backend.lastCode(phone)!!)
        Phone.tap(view.findViewById(R.id.btn))
        Phone.follow(login, MainActivity::class.java)
        assertTrue(binding.isFinishing)
        assertEquals("用户0801", Cache.person!!.name)
    }
}
