/*
 * Immutable record of an app release's nine fields; isMandatory and terminalOs are plain Ints, so
 * this class enforces no allowed values.
 */
package com.privebex.beetles.server

data class AppVersion(val content: String,
                      val remark: String,
                      val terminalOs: Int,
                      val isMandatory: Int,
                      val name: String,
                      val code: Int,
                      val createDate: Long,
                      val downUrl: String,
                      val creator: String)
