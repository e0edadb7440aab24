package com.privebex.beetles.server

/**
 * ifMember false means the WeChat account has no phone bound yet; token is then empty.
 */
data class WxToken(val ifMember: Boolean, val token: String, val wxId: String)
