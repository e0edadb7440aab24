/*
 * Receives WeChat SDK responses. In onCreate and on each new intent, the activity passes its
 * intent to the SDK, which calls onResp. A successful auth response posts its code on RxBus under
 * LoginActivity's login tag. Other outcomes show a warning toast, and the activity finishes after
 * any response.
 */
package com.privebex.beetles.wxapi

import android.content.Intent
import android.os.Bundle
import com.privebex.beetles.activity.LoginActivity
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.config.Config
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.warningToast
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : ToneActivity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The API must exist before handleIntent runs; onNewIntent relies on this initialization.
        api = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID, false)

        try {
            api.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the newest intent before it is handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    /**
     * Requests sent from WeChat are ignored.
     */
    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp) {
        when (resp.errCode) {
            // Only SendAuth responses are posted; other successful responses just close the
            // activity.
            BaseResp.ErrCode.ERR_OK -> if (resp is SendAuth.Resp) {//登录
                RxBus.get().post(LoginActivity.TAG_WX_LOGIN, resp.code)
            }

            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                warningToast(this, "您取消了授权")
            }

            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                warningToast(this, "您拒绝了授权")
            }
            else -> warningToast(this, resp.errStr)
        }
        finish()
    }
}
