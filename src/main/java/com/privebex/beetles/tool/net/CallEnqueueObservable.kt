/*
 * Runs an OkHttp Call asynchronously for each subscriber, emits its one Response, and then
 * completes. The callback object doubles as the subscriber's Disposable: disposing cancels the
 * call, and both callbacks emit nothing once the call is canceled. The terminated flag makes sure
 * the observer receives at most one terminal event. The Response is handed downstream open, so
 * whoever receives it owns its body.
 */
package com.privebex.beetles.tool.net

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class CallEnqueueObservable(private val originalCall: Call) : Observable<Response>() {
    override fun subscribeActual(observer: Observer<in Response>) {
        // An OkHttp Call can run only once. Cloning lets the same observable be subscribed again,
        // with each subscriber getting a fresh request.
        val call = originalCall.clone()

        val callback = CallCallback(call, observer)
        // onSubscribe comes before enqueue, so the observer can dispose, and so cancel the call,
        // before any result arrives.
        observer.onSubscribe(callback)
        call.enqueue(callback)
    }

    private class CallCallback(private val call: Call, private val observer: Observer<in Response>) : Disposable, Callback {

        internal var terminated = false

        override fun dispose() {
            call.cancel()
        }

        override fun isDisposed(): Boolean {
            return call.isCanceled
        }

        override fun onFailure(call: Call, e: IOException) {
            // A failure caused by dispose is dropped silently, because the observer has already
            // left.
            if (call.isCanceled) return

            if (!terminated) {
                observer.onError(e)
            } else {
                val broken = AssertionError("This should never happen! Report as a bug with the full stacktrace.")
                broken.initCause(e)
                RxJavaPlugins.onError(broken)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            if (call.isCanceled) return

            try {
                // Downstream code may throw inside onNext. That exception becomes this observer's
                // onError, or is reported globally if a terminal event was already sent.
                observer.onNext(response)
            } catch (e: Exception) {
                if (terminated) {
                    RxJavaPlugins.onError(e)
                } else {
                    try {
                        terminated = true
                        observer.onError(e)
                    } catch (inner: Throwable) {
                        Exceptions.throwIfFatal(inner)
                        RxJavaPlugins.onError(CompositeException(e, inner))
                    }
                }
            } finally {
                // An observer that was given onError gets nothing more.
                if (!terminated) {
                    terminated = true
                    observer.onComplete()
                }
            }
        }
    }
}
