/*
 * Shows an editable form for one beetle parent: an image plus six text fields for number, length,
 * weight, channel, parentage and special. newInstance stores an optional BeetleParent in the
 * arguments, and onViewCreated copies it into the image view and edit texts. loadData makes the
 * image clickable: the picked photo is compressed, uploaded through ALiOSSClient, and the result
 * is shown and kept in mImg. A host calls checkBeetleParentArgu first and then getBeetleParent,
 * which reads mImg and the current field text back into a new BeetleParent; both need the view to
 * exist.
 */
package com.privebex.beetles.fragment

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.text.Editable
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
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.util.GlideRoundTransform
import com.privebex.beetles.util.Image
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import com.privebex.beetles.tool.net.ServerError

class AddBeetleParentFragment : ToneFragment() {
    companion object {
        const val TAG = "com.privebex.beetles.fragment.AddBeetleParentFragment"
        /**
         * parent may be null; it is stored under the TAG key, and with null the form opens empty
         * because onViewCreated returns before filling anything.
         */
        fun newInstance(parent: BeetleParent?): AddBeetleParentFragment {
            return AddBeetleParentFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(TAG, parent)
                }
            }
        }
    }

    /**
     * Plain value carrier for one parent's form data, passed through fragment arguments as a
     * Parcelable.
     */
    class BeetleParent(
        val img: String,
        val number: String,
        val length: String,
        val weight: String,
        val channel: String,
        val parentage: String,
        val special: String
    ) : Parcelable {
        /**
         * Reads the strings in exactly the order writeToParcel writes them, so adding or
         * reordering a field means changing both places together.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(img)
            parcel.writeString(number)
            parcel.writeString(length)
            parcel.writeString(weight)
            parcel.writeString(channel)
            parcel.writeString(parentage)
            parcel.writeString(special)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<BeetleParent> {
            override fun createFromParcel(parcel: Parcel): BeetleParent {
                return BeetleParent(parcel)
            }

            override fun newArray(size: Int): Array<BeetleParent?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Image source for the current parent; stays null until an existing parent is loaded or an
     * upload succeeds, and checkBeetleParentArgu treats null as "no image chosen".
     */
    private var mImg: String? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bettle_parent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a passed parent this returns early, leaving the fields blank and mImg null.
        val beetleParent: BeetleParent = arguments!!.getParcelable(TAG) ?: return
        // An existing parent's image counts as chosen, so editing does not require a new upload.
        mImg = beetleParent.img
        GlideApp.with(this)
            .load(beetleParent.img)
            .transform(GlideRoundTransform(Constance.rectCornerRadius))
            .into(this.view!!.findViewById<AppCompatImageView>(R.id.img_ic))
        this.view!!.findViewById<AppCompatEditText>(R.id.number_edt).setText(beetleParent.number)
        this.view!!.findViewById<AppCompatEditText>(R.id.length_edt).setText(beetleParent.length)
        this.view!!.findViewById<AppCompatEditText>(R.id.weight_edt).setText(beetleParent.weight)
        this.view!!.findViewById<AppCompatEditText>(R.id.channel_edt)
            .setText(beetleParent.channel)
        this.view!!.findViewById<AppCompatEditText>(R.id.parentage_edt)
            .setText(beetleParent.parentage)
        this.view!!.findViewById<AppCompatEditText>(R.id.special_edt)
            .setText(beetleParent.special)
    }

    /**
     * throttleFirst lets one click through and drops further clicks for CLICK_INTERVAL_TIME
     * milliseconds, so a quick double tap opens the album once.
     */
    override fun loadData() {
        this.add(view!!.findViewById<AppCompatImageView>(R.id.img_ic).clicks()
            .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
            .subscribe {
                EasyPhotos.createAlbum(
                    this@AddBeetleParentFragment,
                    false,
                    GlideEngine.getInstance()
                ).start(
                    object : SelectCallback() {
                        override fun onResult(
                            photos: ArrayList<Photo>?,
                            paths: ArrayList<String>?,
                            isOriginal: Boolean
                        ) {
                            // Only the first selected photo is used, even if several come back.
                            if (paths != null && paths.isNotEmpty()) {
                                add(
                                    Image.compress(photos!!.first()).flatMap {
                                        ALiOSSClient.aliOssUpload(ALiOSSClient.getRandomKey(), it.path)
                                    }.observeOn(AndroidSchedulers.mainThread()).subscribe(
                                        {
                                            GlideApp.with(this@AddBeetleParentFragment)
                                                .load(it)
                                                .transform(GlideRoundTransform(Constance.rectCornerRadius))
                                                .into(view!!.findViewById<AppCompatImageView>(R.id.img_ic))
                                            // mImg changes only on success; on failure the
                                            // previous image stays and the toast shows the message
                                            // that ServerError.handler derives from the error.
                                            mImg = it
                                        }, { warningToast(mContext, ServerError.handler(it).msg) })
                                )
                            }
                        }
                    })
            })

    }

    /**
     * Returns false at the first failed check, after showing a warning toast: first a missing
     * image, then a blank number, where whitespace-only text counts as blank. The other fields may
     * be empty.
     */
    fun checkBeetleParentArgu(): Boolean {
        val context = context!!
        if (mImg == null) {
            warningToast(context, "图片不能为空")
            return false
        } else {
            val number: Editable = view!!.findViewById<AppCompatEditText>(R.id.number_edt).editableText
            if (number.isBlank()) {
                warningToast(context, "编号不能为空")
                return false
            }

        }
        return true

    }


    /**
     * Call only after checkBeetleParentArgu returned true; with no image, mImg!! throws. The other
     * values are taken as typed, so they may be empty strings.
     */
    fun getBeetleParent(): BeetleParent {

        val img: String = mImg!!
        val number: String =
            view!!.findViewById<AppCompatEditText>(R.id.number_edt).editableText.toString()

        val length: String =
            view!!.findViewById<AppCompatEditText>(R.id.length_edt).editableText.toString()


        val weight: String =
            view!!.findViewById<AppCompatEditText>(R.id.weight_edt).editableText.toString()


        val channel: String =
            view!!.findViewById<AppCompatEditText>(R.id.channel_edt).editableText.toString()

        val parentage: String =
            view!!.findViewById<AppCompatEditText>(R.id.parentage_edt).editableText.toString()

        val special: String =
            view!!.findViewById<AppCompatEditText>(R.id.special_edt).editableText.toString()


        return BeetleParent(
            img,
            number,
            length,
            weight,
            channel,
            parentage,
            special
        )
    }

}
