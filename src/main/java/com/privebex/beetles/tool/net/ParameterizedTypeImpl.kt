/*
 * Describes a generic type such as raw<args…> built at runtime, for APIs that take a
 * java.lang.reflect.Type.
 */
package com.privebex.beetles.tool.net

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl(
    private val raw: Class<*>,
    args: Array<Type>?
) : ParameterizedType {
    /**
     * Null args become an empty array, so getActualTypeArguments never returns null.
     */
    private val args: Array<Type> = args ?: arrayOf()

    override fun getActualTypeArguments(): Array<Type> {
        // Returns the stored array itself, not a copy, so writes to it change this type.
        return this.args
    }

    override fun getRawType(): Type = this.raw

    /**
     * A null owner marks the raw type as top-level rather than nested.
     */
    override fun getOwnerType(): Type? = null
}
