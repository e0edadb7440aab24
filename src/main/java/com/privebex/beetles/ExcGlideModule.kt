/*
 * Marks the app's Glide module so Glide's annotation processor builds its app-level API. It adds
 * no settings of its own.
 */
package com.privebex.beetles

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class ExcGlideModule : AppGlideModule()
