/*
 * Shows the cached person's avatar and name, and lets the user rename themselves or replace the
 * avatar. A name edit is committed when the name field loses focus: it goes to Server.name, then
 * the cached person is updated and posted on two RxBus tags. For the avatar, a header click opens
 * an EasyPhotos album, startUCrop records mCropPhoto and launches a square UCrop, and
 * onActivityResult compresses, uploads and registers the crop. The avatar then updates the cache
 * and posts on the same tags. Every Rx subscription made here is passed to add.
 */
package com.privebex.beetles.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.privebex.beetles.GlideApp
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.ALiOSSClient
import com.privebex.beetles.tool.Files
import com.privebex.beetles.tool.GlideEngine
import com.privebex.beetles.tool.L
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.util.Image
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.zipWith

import kotlinx.android.synthetic.main.activity_mine.*

import java.io.File
import java.util.UUID
import com.privebex.beetles.tool.net.ServerError
import com.privebex.beetles.tool.warningToast

class MineActivity : ToneActivity() {

    /**
     * Set by startUCrop before the crop screen opens and read with !! in onActivityResult, so the
     * crop result must follow a startUCrop call. Cleared only after a successful upload, so after
     * a failure it still points at the crop file.
     */
    private var mCropPhoto: Photo? = null

    companion object {
        const val TAG = "com.privebex.beetles.activity.MineActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine)

        val person = Cache.cachePerson

        GlideApp.with(this)
            .load(person.avatarUrl)
            .placeholder(R.mipmap.ic_header)
            .transform(CircleCrop())
            .into(header_ic)
        name_edt.setText(person.name)

        // The lambda's value is the Boolean from requestFocus, which the long-click listener uses
        // as its consumed flag.
        name_edt.setOnLongClickListener {
            name_edt.isFocusable = true
            name_edt.isCursorVisible = true
            name_edt.isFocusableInTouchMode = true
            name_edt.requestFocus()
        }

        // Turning focusability off on a focused view drops its focus, which fires the focus
        // listener below and commits the edit.
        content_layout.setOnClickListener {
            if (name_edt.isFocusable) {
                name_edt.isFocusable = false
                name_edt.isCursorVisible = false
                name_edt.isFocusableInTouchMode = false
            }
        }

        name_edt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val name = name_edt.editableText.toString()
                // A blank name such as "  " makes no request and restores the cached name.
                if (name.isBlank()) {
                    name_edt.setText(Cache.cachePerson.name)
                    return@setOnFocusChangeListener
                }

                // There is no trimming: with "Ann" cached, typing "Ann " is neither blank nor
                // equal, so a request with the trailing space is sent.
                if (name != Cache.cachePerson.name) {
                    // Only on success is the cached person object renamed in place. The same
                    // object is then posted to both tags so the other screens receive the new
                    // name.
                    request(
                        Server.name(name),
                        Consumer {
                            name_edt.setText(name)
                            val per = Cache.cachePerson
                            per.name = name

                            RxBus.get().post(
                                "com.privebex.beetles.activity.MainActivity.tag_person",
                                per
                            )
                            RxBus.get().post(
                                "com.privebex.beetles.fragment.BeetleDataFragment.tag_person",
                                per
                            )
                        }
                    )
                }
            }
        }

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Each click stream comes from throttleClick, and its subscription is handed to add.
        close_iv.throttleClick()
            .subscribe {
                finish()
            }.also {
                add(it)
            }

        mine_note_layout.throttleClick()
            .subscribe {
                navigateTo(MineNoteActivity::class.java)
            }.also {
                add(it)
            }

        team_note_layout.throttleClick()
            .subscribe {
                navigateTo(TeamNoteActivity::class.java)
            }.also {
                add(it)
            }

        header_ic.throttleClick()
            .subscribe {
                EasyPhotos.createAlbum(
                    this, true, GlideEngine.getInstance()
                ).start(object : SelectCallback() {
                    override fun onResult(
                        photos: java.util.ArrayList<Photo>?,
                        paths: java.util.ArrayList<String>?,
                        isOriginal: Boolean
                    ) {
                        // An empty or missing selection does nothing; otherwise only the first
                        // photo is cropped.
                        if (paths == null || paths.size == 0) return
                        startUCrop(this@MineActivity, photos!!.first())
                    }
                })
            }.also {
                add(it)
            }
    }

    /**
     * A cancelled crop gives null data, so resultUri stays null and nothing runs. Results with
     * other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val resultUri = data?.let {
            UCrop.getOutput(it)
        }
        if (requestCode == UCrop.REQUEST_CROP && resultUri != null) {
            // Compresses the cropped photo and uploads the compressed path under a random key. The
            // key is then zipped with the Server.avatar response so it reaches the subscriber, and
            // the response itself is discarded.
            Image.compress(mCropPhoto!!)
                .flatMap { p ->
                    ALiOSSClient.aliOssUpload(
                        ALiOSSClient.getRandomKey(),
                        p.path
                    )
                }
                .flatMap { key ->
                    Flowable.just(key)
                        .zipWith(Server.avatar(key)).toObservable()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (key, _) ->
                    val per = Cache.cachePerson
                    // The upload key itself becomes avatarUrl, and the header image is reloaded
                    // from it.
                    per.avatarUrl = key
                    GlideApp.with(this)
                        .load(Cache.cachePerson.avatarUrl)
                        .transform(CircleCrop())
                        .into(header_ic)

                    RxBus.get().post("com.privebex.beetles.activity.MainActivity.tag_person", per)
                    RxBus.get().post("com.privebex.beetles.fragment.BeetleDataFragment.tag_person", per)

                    // The crop file is deleted only after success, and the deletion result is just
                    // logged.
                    val isDelete = File(mCropPhoto!!.path).delete()
                    L.e("isDelete $isDelete")
                    mCropPhoto = null
                }, { warningToast(this, ServerError.handler(it).msg) }).also {
                    add(it)
                }
        }
    }

    /**
     * Returns the crop file path, which the album callback ignores; the real hand-off to
     * onActivityResult goes through mCropPhoto.
     */
    fun startUCrop(activity: Activity, photo: Photo): String {
        val uri = Uri.fromFile(File(photo.path))
        // A UUID file name gives every crop its own file, so successive crops never overwrite each
        // other.
        val cropFile = Files.f.getFile(
            "Nimbus/media/photo/crop",
            "${UUID.randomUUID()}.jpg"
        )
        // Reuses the picked photo's fields but points the path at the crop file, so the later
        // compression reads the cropped image rather than the original.
        mCropPhoto = Photo(
            photo.name, cropFile.absolutePath, 0,
            photo.width, photo.height, photo.size, 0,
            photo.type
        )
        val result = cropFile.absolutePath

        val uCrop = UCrop.of(
            uri,
            Uri.fromFile(cropFile)
        )
        val options = UCrop.Options()
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL)
        options.setHideBottomControls(false)
        options.setActiveWidgetColor(ActivityCompat.getColor(activity, R.color.white_easy_photos))
        options.setToolbarColor(ActivityCompat.getColor(activity, R.color.white_easy_photos))
        options.setToolbarWidgetColor(
            ActivityCompat.getColor(
                activity,
                R.color.text_sticker_black_easy_photos
            )
        )
        options.setStatusBarColor(ActivityCompat.getColor(activity, R.color.white_easy_photos))
        // Free-style cropping is off, and together with the 1:1 ratio below the result is always
        // square.
        options.setFreeStyleCropEnabled(false)
        uCrop.withOptions(options)
        uCrop.withAspectRatio(1f, 1f)
        uCrop.start(activity)
        return result
    }

}
