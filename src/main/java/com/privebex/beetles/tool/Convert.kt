/*
 * Shares one Gson instance, which Net also uses to parse answers; jsonObject throws when the
 * object serialises to anything other than a JSON object.
 */
package com.privebex.beetles.tool

import com.google.gson.Gson
import com.google.gson.JsonObject

object Convert {
    val gson = Gson()

    fun toJson(any: Any): String = gson.toJson(any)

    fun jsonObject(any: Any): JsonObject = gson.toJsonTree(any).asJsonObject
}
