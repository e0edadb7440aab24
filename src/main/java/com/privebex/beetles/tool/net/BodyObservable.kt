/*
 * Wraps a stream of OkHttp responses so that only successful ones are emitted, and any other
 * response becomes a ServerError failure. BodyObserver passes the subscription through unchanged.
 * Once it has turned a response into an error, its terminated flag keeps later terminal events
 * from the upstream away from the downstream observer.
 */
package com.privebex.beetles.tool.net

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins

import okhttp3.Response

class BodyObservable(private val upstream: Observable<Response>) : Observable<Response>() {
    override fun subscribeActual(observer: Observer<in Response>) {
        upstream.subscribe(BodyObserver(observer))
    }

    private class BodyObserver(private val observer: Observer<in Response>) : Observer<Response> {
        private var terminated: Boolean = false

        override fun onSubscribe(disposable: Disposable) {
            observer.onSubscribe(disposable)
        }

        override fun onNext(response: Response) {
            // isSuccessful covers status codes 200 to 299. A 404 with message "Not Found", for
            // example, becomes ServerError(404, "Not Found").
            if (response.isSuccessful) {
                observer.onNext(response)
            } else {
                // Set before onError so the upstream's onComplete that follows is dropped, and a
                // later onError goes to RxJavaPlugins instead of reaching the observer a second time.
                terminated = true
                val throwable = ServerError(response.code(), response.message())
                // Nobody reads this response's body: it is closed, and its connection goes back.
                response.close()
                try {
                    observer.onError(throwable)
                } catch (inner: Throwable) {
                    // Fatal errors such as VirtualMachineError are rethrown. Anything else the
                    // downstream throws is reported globally along with the original failure.
                    Exceptions.throwIfFatal(inner)
                    RxJavaPlugins.onError(CompositeException(throwable, inner))
                }
            }
        }

        override fun onComplete() {
            if (!terminated) {
                observer.onComplete()
            }
        }

        override fun onError(throwable: Throwable) {
            if (!terminated) {
                observer.onError(throwable)
            } else {
                // An upstream error arriving after a ServerError was already delivered would be a
                // second terminal event. It is wrapped and sent to the global handler instead.
                val broken = AssertionError("This should never happen! Report as a bug with the full stacktrace.")
                broken.initCause(throwable)
                RxJavaPlugins.onError(broken)
            }
        }
    }
}
