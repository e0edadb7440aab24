/*
 * Lets the user enter a beetle's names, origin, an optional planned count and a photo, then posts
 * the result as a BeetleInfo on RxBus under TAG. loadData wires three streams. Tapping the image
 * opens an album picker, compresses the chosen photo, uploads it with ALiOSSClient under a random
 * key, and shows and stores the upload's result. The button click is throttled, validated by
 * checkArgus and then posted. Any BeetleInfo pulled from RxTaxi under TAG prefills the form.
 * mImgUrl links the upload or prefill to validation and posting, which both need it set.
 */
package com.privebex.beetles.fragment

import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.jakewharton.rxbinding3.view.clicks
import com.privebex.beetles.GlideApp
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneFragment
import com.privebex.beetles.config.Config
import com.privebex.beetles.tool.ALiOSSClient
import com.privebex.beetles.tool.Constance
import com.privebex.beetles.tool.GlideEngine
import com.privebex.beetles.tool.checkBlank
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.taxi.RxTaxi
import com.privebex.beetles.util.GlideRoundTransform
import com.privebex.beetles.util.Image
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import com.privebex.beetles.tool.net.ServerError

open class AddBeetleInfoFragment : ToneFragment() {

    /**
     * Set only by a successful upload or by prefill; checkArgus refuses to post while it is null,
     * so the !! in getBeetleInfo holds on that path.
     */
    private var mImgUrl: String? = null

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_bettle_info, container, false)
    }


    override fun loadData() {
        // view!! assumes loadData runs after onCreateView has produced the layout.
        val subscribe = view!!.findViewById<View>(R.id.img_ic).throttleClick().subscribe {
            // pick one image, compress it and upload it, then show it
            EasyPhotos.createAlbum(this@AddBeetleInfoFragment, false, GlideEngine.getInstance())
                    .start(object : SelectCallback() {
                        override fun onResult(photos: java.util.ArrayList<Photo>?,
                                              paths: java.util.ArrayList<String>?,
                                              isOriginal: Boolean) {
                            // A cancelled or empty pick does nothing; only the first photo is
                            // used, taken from photos rather than paths, which assumes photos is
                            // non-null whenever paths has entries.
                            if (paths?.isNotEmpty() == true) {
                                // Compresses, then uploads the compressed file's path under a
                                // fresh random key; results move to the main thread because
                                // Glide's into() and the view lookup must run there. A compression
                                // or upload error shows a toast from ServerError.handler and
                                // leaves mImgUrl unchanged.
                                val disposable = Image.compress(photos!!.first())
                                        .flatMap { ALiOSSClient.aliOssUpload(key = ALiOSSClient.getRandomKey(), imgUrl = it.path) }
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({ resp ->
                                            GlideApp.with(this@AddBeetleInfoFragment).load(resp)
                                                    .transform(GlideRoundTransform(Constance.rectCornerRadius))
                                                    .into(view!!.findViewById<AppCompatImageView>(R.id.img_ic))
                                            mImgUrl = resp
                                        }, { warningToast(mContext, ServerError.handler(it).msg) })
                                add(disposable)
                            }

                        }

                    })
        }
        add(subscribe)
        // throttleFirst passes a click and drops any others within Config.CLICK_INTERVAL_TIME (200
        // ms), so a quick double tap posts at most once.
        val btnSubscribe = view!!.findViewById<View>(R.id.btn).clicks()
                .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribe {
                    if (checkArgus()) {
                        // Posted only after every check passes, keyed by TAG.
                        RxBus.get().post(TAG, getBeetleInfo())
                    }
                }
        add(btnSubscribe)

        // When pull yields null, the ?. chain skips subscribing and null is passed to
        // addDisposable.
        val transmitter = RxTaxi.get().pull<BeetleInfo>(TAG)?.transmit()
        addDisposable(transmitter?.subscribe {
            view!!.findViewById<AppCompatEditText>(R.id.chinese_name_edt).setText(it.chineseName)
            view!!.findViewById<AppCompatEditText>(R.id.english_name_edt).setText(it.englishName)
            view!!.findViewById<AppCompatEditText>(R.id.origin_place_edt).setText(it.originPlace)
            // The count is written back as text, so a stored -1 shows as "-1"; checkArgus accepts
            // that value since -1 is not above 30000.
            view!!.findViewById<AppCompatEditText>(R.id.plan_breeding_edt).setText(it.planBreeding.toString())
            GlideApp.with(this).load(it.imgUrl).transform(GlideRoundTransform(Constance.rectCornerRadius))
                    .into(view!!.findViewById<AppCompatImageView>(R.id.img_ic))
            // Prefill sets mImgUrl so the user can post without uploading again.
            mImgUrl = it.imgUrl
        })
    }

    /**
     * Builds the record from the fields; a blank count becomes -1, so "" gives -1 and "42" gives
     * 42, and plannedPopulation is passed as "". Call it only after checkArgus, which ensures
     * mImgUrl is set and a non-blank count parses as an Int.
     */
    private fun getBeetleInfo(): BeetleInfo {
        return BeetleInfo(view!!.findViewById<AppCompatEditText>(R.id.chinese_name_edt).editableText.toString(),
                view!!.findViewById<AppCompatEditText>(R.id.english_name_edt).editableText.toString(),
                view!!.findViewById<AppCompatEditText>(R.id.origin_place_edt).editableText.toString(),
                mImgUrl!!, if (view!!.findViewById<AppCompatEditText>(R.id.plan_breeding_edt)
                            .editableText.isBlank()) -1 else view!!.findViewById<AppCompatEditText>(R.id.plan_breeding_edt)
                    .editableText.toString().toInt(), "")

    }

    /**
     * Checks run in order, and the first failure shows its toast and stops. The count is optional
     * but capped, so 30000 passes and 30001, or a number past Int range, is rejected.
     */
    private fun checkArgus(): Boolean {
        if (view!!.findViewById<AppCompatEditText>(R.id.chinese_name_edt).editableText.checkBlank()) {
            warningToast(mContext, "请输入中文名称")
            return false
        }

        if (view!!.findViewById<AppCompatEditText>(R.id.english_name_edt).editableText.checkBlank()) {
            warningToast(mContext, "请输入英文名称")
            return false
        }

        if (view!!.findViewById<AppCompatEditText>(R.id.origin_place_edt).editableText.checkBlank()) {
            warningToast(mContext, "请输入产地")
            return false
        }
        // A non-numeric entry such as "abc" also maps to Int.MAX_VALUE and is rejected, while a
        // negative such as "-5" parses to -5 and passes.
        if (!view!!.findViewById<AppCompatEditText>(R.id.plan_breeding_edt).editableText.isBlank()) {
            if ((view!!.findViewById<AppCompatEditText>(R.id.plan_breeding_edt).editableText.toString().toIntOrNull() ?: Int.MAX_VALUE) > 30000) {
                warningToast(mContext, "限定最大数据30000只")
                return false
            }
        }
        // Checked last, so a missing image is reported only after all text fields are valid.
        if (mImgUrl == null) {
            warningToast(mContext, "请先上传图片")
            return false
        }

        return true
    }

    /**
     * A planBreeding of -1 means no count was entered.
     */
    data class BeetleInfo(val chineseName: String, val englishName: String, val originPlace: String,
                          val imgUrl: String, val planBreeding: Int = -1, val plannedPopulation: String)

    companion object {
        /**
         * The fully qualified class name, used as the key for both the RxBus post and the RxTaxi
         * pull.
         */
        const val TAG: String = "com.privebex.beetles.fragment.AddBeetleInfoFragment"
    }

}
