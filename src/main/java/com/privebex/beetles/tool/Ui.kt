/*
 * Extension helpers for Android screens: starting activities now, after a delay, or for a result;
 * turning view clicks into throttled Rx streams; rounding conversions between sp, dp and pixels
 * using the display metrics; showing Toasty toasts; and asking the media scanner to index a file.
 * The plain functions at the end forward to these extensions with the receiver as the first
 * argument, and their JvmName values give them distinct names when called from Java.
 */
package com.privebex.beetles.tool

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.Toast

import com.jakewharton.rxbinding3.view.clicks
import com.privebex.beetles.config.Config

import es.dmoral.toasty.Toasty

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.util.concurrent.TimeUnit

fun FragmentActivity.navigateTo(intent: Intent) = startActivity(intent)

fun <T> FragmentActivity.navigateTo(clz: Class<T>) = startActivity(Intent(this, clz))

fun <T> FragmentActivity.navigateForResult(clz: Class<T>, code: Int) = startActivityForResult(Intent(this, clz), code)

/**
 * The timer counts in milliseconds, 500 by default, and startActivity runs on the main thread. The
 * subscription is not kept, so nothing here can cancel the pending start.
 */
@SuppressLint("CheckResult")
fun <T> Activity.delayNavigateTo(clz: Class<T>, delayTime: Long = 500) {
    Flowable.timer(delayTime, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { startActivity(Intent(this, clz)) }
}

// 防止快速点击
fun View.throttleClick() = this
        .clicks()
        .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)

// note. 敬请期待
fun View.lookForwardClick() = throttleClick()
        .subscribe { context.warningToast("敬请期待") }

fun Context.sp2px(spValue: Float): Int {
    val fontScale = resources.displayMetrics.scaledDensity
    // Adding .5f before toInt, which truncates, rounds positive results to the nearest pixel: 14sp
    // at scaledDensity 2.0 gives 28.5 and then 28.
    return (spValue * fontScale + .5f).toInt()
}

fun Context.px2sp(pxValue: Float): Int {
    val fontScale = resources.displayMetrics.scaledDensity
    // For example, 30px at scaledDensity 2.0 gives 15 + 0.5 = 15.5, then 15.
    return (pxValue / fontScale + 0.5f).toInt()
}

// dp转换为px值
fun Context.dip2px(dipValue: Int): Int {
    val scale = resources.displayMetrics.density
    // Uses density, not scaledDensity, so the user's font size does not matter here: 3dp at
    // density 1.5 gives 4.5 + 0.5 = 5px.
    return (dipValue * scale + 0.5f).toInt()
}

// px转换为dp值
fun Context.px2dip(pxValue: Float): Int {
    val scale = resources.displayMetrics.density
    return (pxValue / scale + 0.5f).toInt()
}


fun Context.warningToast(message: CharSequence) {
    // The final true asks Toasty to show its warning icon beside the short-duration message.
    Toasty.warning(this, message, Toast.LENGTH_SHORT, true).show()
}

fun Context.infoToast(message: CharSequence) {
    Toasty.info(this, message, Toast.LENGTH_SHORT, true).show()
}

fun Context.toast(message: CharSequence) {
    // A null icon and false mean the toast shows text only.
    Toasty.custom(this, message, null, Toast.LENGTH_SHORT, false).show()
}

/**
 * 单个媒体文件扫描
 */
fun Context.scanSingleMedia(file: File) {
    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
    intent.data = Uri.fromFile(file)
    sendBroadcast(intent)
}

// The same helpers called with the receiver as the first argument.
@JvmName("toastIn")
fun toast(context: Context, message: CharSequence) = context.toast(message)

@JvmName("warningToastIn")
fun warningToast(context: Context, message: CharSequence) = context.warningToast(message)

@JvmName("dip2pxIn")
fun dip2px(context: Context, dipValue: Int) = context.dip2px(dipValue)

@JvmName("navigateFrom")
fun navigateTo(activity: FragmentActivity, intent: Intent) = activity.navigateTo(intent)

/**
 * This shares the JVM name of the Intent overload above. Java tells the two apart by the type of
 * the second parameter.
 */
@JvmName("navigateFrom")
fun <T> navigateTo(activity: FragmentActivity, clz: Class<T>) = activity.navigateTo(clz)

@JvmName("navigateForResultFrom")
fun <T> navigateForResult(activity: FragmentActivity, clz: Class<T>, code: Int) = activity.navigateForResult(clz, code)

@JvmName("throttleClickOf")
fun throttleClick(view: View) = view.throttleClick()
