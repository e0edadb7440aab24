/*
 * Records a breeding note, either for one matter or as a batch operation over several, and submits
 * it through one of five Server calls. onCreate reads the intent extras and bails out if none is
 * usable; onPostCreate then loads the current state (single matter only) and wires the state
 * button, photo picker and submit button. The state dialog and the photo upload write mState,
 * mInsectState and mImgUrl, and the submit handler later reads them together with the form fields.
 * The submit handler picks its request from whichever extra was supplied, posts an RxBus event
 * when the request's block runs, and closes the screen.
 */
package com.privebex.beetles.activity

import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.privebex.beetles.GlideApp
import com.privebex.beetles.R
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.server.BreedingNotesForm
import com.privebex.beetles.server.MatterBatchOperate
import com.privebex.beetles.server.NoteAdd
import com.privebex.beetles.server.OtherState
import com.privebex.beetles.server.Server
import com.privebex.beetles.server.SpeciesTaskBatch
import com.privebex.beetles.server.TaskBatch
import com.privebex.beetles.tool.ALiOSSClient
import com.privebex.beetles.tool.Constance
import com.privebex.beetles.tool.GlideEngine
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.util.GlideRoundTransform
import com.privebex.beetles.util.Image
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_add_note.*
import com.privebex.beetles.tool.net.ServerError

class AddNoteActivity : ToneActivity() {

    private var mTaskBatch: TaskBatch? = null
    /**
     * Both task-batch extras are stored in the same mTaskBatch, so this flag is what tells the
     * submit handler which Server call to use; EXTRA_TASK_BATCH is read first and wins if both are
     * sent, and 0 means neither was sent.
     */
    private var mTaskState: Int = 0//1。来自 EXTRA_TASK_BATCH，2。来自 EXTRA_MATTER_TASK_BATCH
    private var mSpeciesTaskBatch: SpeciesTaskBatch? = null
    private var mMatterIds: ArrayList<String>? = null
    private var mMatterId: String? = null
    /**
     * State code chosen in the dialog or loaded from the server; 0 means none chosen, which the
     * task-batch and matter-batch requests send as null.
     */
    var mState: Int = 0
    /**
     * 0 only appears before a state is known or in multi-matter mode, because getInsectState never
     * returns 0.
     */
    var mInsectState: Int = 0//0。未知 1。幼虫 2。成虫 3。其他（根据 mState 推出）
    /**
     * URL returned by the OSS upload, null until a photo has uploaded; every request sends it as
     * imgUrl.
     */
    var mImgUrl: String? = null
    /**
     * Read from Cache in onPostCreate; while null the state dialog refuses to open, and the dialog
     * renames it in place.
     */
    private var mOtherState: OtherState? = null

    companion object {
        const val EXTRA_MATTER_ID = "extra_matter_id"
        const val EXTRA_TASK_BATCH = "extra_task_batch"
        const val EXTRA_MATTER_TASK_BATCH = "extra_matter_task_batch"
        const val EXTRA_SPECIES_TASK_BATCH = "extra_species_task_batch"
        const val EXTRA_MATTER_IDS = "extra_matter_ids"
        /**
         * Posted with true after any batch branch succeeds; a single-matter note posts under the
         * two manager activities' class names instead.
         */
        const val TAG_FOR_RESULT = "com.privebex.beetles.activity.AddNoteActivity.tag_for_result"

        const val TAG = "com.privebex.beetles.activity.AddNoteActivity"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_note)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        // The toolbar's navigation icon closes the screen.
        toolbar.setNavigationOnClickListener { finish() }

        // A task batch comes from one of two extras, and mTaskState records which one it was.
        mTaskBatch = intent.getParcelableExtra(EXTRA_TASK_BATCH)
        if (mTaskBatch != null) {
            mTaskState = 1
        } else {
            mTaskBatch = intent.getParcelableExtra(EXTRA_MATTER_TASK_BATCH)
            if (mTaskBatch != null) {
                mTaskState = 2
            }
        }
        // The species batch and the matter list are read independently of the task batch, so
        // several may be present; the submit handler's branch order decides which one is used.
        mSpeciesTaskBatch = intent.getParcelableExtra(EXTRA_SPECIES_TASK_BATCH)
        //批量料管
        mMatterIds = intent.getStringArrayListExtra(EXTRA_MATTER_IDS)
        val id = intent.getStringExtra(EXTRA_MATTER_ID)
        // At least one of the four inputs must be present; otherwise the user is warned and the
        // screen closes, and the return skips onPostCreate so that no listeners are wired.
        if (id == null && mTaskBatch == null && mSpeciesTaskBatch == null && mMatterIds == null) {
            warningToast(this, "没有携带合法的参数，页面即将自动关闭")
            delayBackPressed()
            return
        }
        mMatterId = id
        onPostCreate()
    }

    /**
     * True for a lone matter id or a one-element list; such a list gets its state loaded here but
     * is still submitted through the matter-batch branch, because mMatterIds is non-null.
     */
    private fun singleMatter(): Boolean = mMatterId != null || (mMatterIds?.size == 1)

    /**
     * Returns the lone id in the same order that singleMatter checks, so the two agree on when
     * this is non-null.
     */
    private fun getMatterId(): String? {
        if (mMatterId != null) {
            return mMatterId
        }
        if (mMatterIds?.size == 1) {
            return mMatterIds?.get(0)
        }
        return null
    }

    private fun onPostCreate() {
        mOtherState = Cache.otherState
        if (singleMatter()) {
            // getMatterId() cannot be null here because singleMatter() just tested the same two
            // cases; the button label and both state fields come from the matter's stored state.
            request(Server.matterGet(getMatterId()!!)) {
                val matter = it.data
                if (matter != null) {
                    state_btn.text = getStateName(it.data!!.state, mOtherState)
                    mState = it.data!!.state
                    mInsectState = getInsectState(mState)
                }
            }
        }
        // With several matters there is no single current state, so the fields start at 0 and the
        // batch requests send null unless the user picks a state.
        if (!singleMatter()) {
            state_btn.text = "默认"
            mState = 0
            mInsectState = 0
        }
        add(state_btn.throttleClick().subscribe {
            // The dialog needs the cached "other" state to label and rename its editable entry.
            if (mOtherState == null) {
                warningToast(this, "请耐心等待~")
                return@subscribe
            }
            showMatterStateUpdateDialog(this, mState, mOtherState!!)
        })
        // The first picked photo is compressed, uploaded under a random OSS key, and then shown
        // rounded in img_ic on the main thread; mImgUrl is set only after the upload succeeds, and
        // an upload error shows the handled server message.
        add(img_ic.throttleClick().subscribe {
            EasyPhotos.createAlbum(this, false, GlideEngine.getInstance())
                .start(object : SelectCallback() {
                    override fun onResult(photos: ArrayList<Photo>?, paths: ArrayList<String>?, isOriginal: Boolean) {
                        if (paths == null || paths.size == 0) return
                        val disposable = Image.compress(photos!!.first())
                            .flatMap { ALiOSSClient.aliOssUpload(ALiOSSClient.getRandomKey(), it.path) }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                GlideApp.with(this@AddNoteActivity)
                                    .load(it)
                                    .transform(GlideRoundTransform(Constance.rectCornerRadius))
                                    .into(img_ic)
                                mImgUrl = it
                            }, { warningToast(this@AddNoteActivity, ServerError.handler(it).msg) })
                        add(disposable)
                    }
                })
        })

        // checkArgu must pass first; the when takes only the first matching branch, so a task
        // batch beats a species batch, which beats a matter list, and a lone mMatterId is the
        // fallback.
        add(btn.throttleClick().subscribe {
            if (!checkArgu()) return@subscribe
            when {

                //1。EXTRA_TASK_BATCH 批量处理
                mTaskBatch != null && mTaskState == 1 -> {
                    // Weight and length are scaled by 1000 via getFloatValue, and zero state codes
                    // become null so the server gets no state change.
                    common(
                        Server.mainTaskBatch(
                            TaskBatch(
                                ids = mTaskBatch!!.ids,
                                type = mTaskBatch!!.type,
                                status = 2,
                                state = if (mState == 0) null else mState,
                                insectState = if (mInsectState == 0) null else mInsectState,
                                weight = (getFloatValue(weight_edt) * 1000f).toInt(),
                                howHandle = handle_edt.editableText.toString(),
                                customize = customize_edt.editableText.toString(),
                                ingredients = ingredients_edt.editableText.toString(),
                                ingredientsNum = ingredients_num_edt.editableText.toString(),
                                containerSize = container_size_edt.editableText.toString(),
                                place = place_edt.editableText.toString(),
                                imgUrl = mImgUrl,
                                adultLength = (getFloatValue(length_edt) * 1000f).toInt()
                            )
                        )
                    ) {
                        toast(this, "批量处理成功，页面即将关闭")
                        RxBus.get().post(TAG_FOR_RESULT, true)
                        delayBackPressed()
                    }
                }

                //2。EXTRA_MATTER_TASK_BATCH 批量处理
                mTaskBatch != null && mTaskState == 2 -> {
                    // Same form fields as the branch above, sent as named arguments to
                    // completeMatterBatch with judge 2 instead of a TaskBatch object.
                    common(
                        Server.completeMatterBatch(
                            ids = mTaskBatch!!.ids,
                            judge = 2,
                            state = if (mState == 0) null else mState,
                            insectState = if (mInsectState == 0) null else mInsectState,
                            weight = (getFloatValue(weight_edt) * 1000f).toInt(),
                            howHandle = handle_edt.editableText.toString(),
                            customize = customize_edt.editableText.toString(),
                            ingredients = ingredients_edt.editableText.toString(),
                            ingredientsNum = ingredients_num_edt.editableText.toString(),
                            containerSize = container_size_edt.editableText.toString(),
                            place = place_edt.editableText.toString(),
                            imgUrl = mImgUrl,
                            adultLength = (getFloatValue(length_edt) * 1000f).toInt()
                        )
                    ) {
                        toast(this, "批量处理成功，页面即将关闭")
                        RxBus.get().post(TAG_FOR_RESULT, true)
                        delayBackPressed()
                    }

                }

                //3.EXTRA_SPECIES_TASK_BATCH 处理
                mSpeciesTaskBatch != null -> {
                    // Unlike the other batch branches, this one sends mState and mInsectState as
                    // they are, 0 included; container, room and medium values are copied unchanged
                    // from the batch that was passed in.
                    common(
                        Server.speciesTaskStatusProcessing(
                            SpeciesTaskBatch(

                                types = mSpeciesTaskBatch!!.types,
                                id = mSpeciesTaskBatch!!.id,
                                judge = 2,
                                roomJudge = mSpeciesTaskBatch!!.roomJudge,

                                state = mState,
                                insectState = mInsectState,
                                weight = (getFloatValue(weight_edt) * 1000f).toInt(),
                                howHandle = handle_edt.editableText.toString(),
                                customize = customize_edt.editableText.toString(),
                                ingredients = ingredients_edt.editableText.toString(),
                                ingredientsNum = ingredients_num_edt.editableText.toString(),
                                containerSize = container_size_edt.editableText.toString(),
                                place = place_edt.editableText.toString(),
                                imgUrl = mImgUrl,
                                adultLength = (getFloatValue(length_edt) * 1000f).toInt(),

                                container = mSpeciesTaskBatch!!.container,
                                roomPlace = mSpeciesTaskBatch!!.roomPlace,
                                roomRemark = mSpeciesTaskBatch!!.roomRemark,
                                operateType = mSpeciesTaskBatch!!.operateType,
                                medium = mSpeciesTaskBatch!!.medium,
                                reproduction = mSpeciesTaskBatch!!.reproduction

                            )
                        )
                    ) {
                        toast(this, "批量处理成功，页面即将关闭")
                        RxBus.get().post(TAG_FOR_RESULT, true)
                        delayBackPressed()
                    }

                }
                //4. 批量料管
                mMatterIds != null -> {
                    // The note fields go inside a BreedingNotesForm, with the remaining three
                    // MatterBatchOperate slots passed as null.
                    common(
                        Server.matterBatchOperating(
                            MatterBatchOperate(
                                1,
                                mMatterIds!!,
                                BreedingNotesForm(
                                    state = if (mState == 0) null else mState,
                                    insectState = if (mInsectState == 0) null else mInsectState,
                                    weight = (getFloatValue(weight_edt) * 1000f).toInt(),
                                    howHandle = handle_edt.editableText.toString(),
                                    customize = customize_edt.editableText.toString(),
                                    ingredients = ingredients_edt.editableText.toString(),
                                    ingredientsNum = ingredients_num_edt.editableText.toString(),
                                    containerSize = container_size_edt.editableText.toString(),
                                    place = place_edt.editableText.toString(),
                                    imgUrl = mImgUrl,
                                    adultLength = (getFloatValue(length_edt) * 1000f).toInt()
                                ),
                                null,
                                null,
                                null
                            )
                        )
                    ) {
                        toast(this, "批量处理成功，页面即将关闭")
                        RxBus.get().post(TAG_FOR_RESULT, true)
                        delayBackPressed()
                    }

                }

                else -> {
                    // Reached only when none of the batch inputs is set, so the onCreate guard
                    // leaves mMatterId non-null here.
                    addNote()
                }
            }

        })

    }

    /**
     * Only the handling text is required; text that is only whitespace counts as blank.
     */
    fun checkArgu(): Boolean {
        if (handle_edt.editableText.isBlank()) {
            warningToast(this, "请输入操作")
            return false
        }
        return true
    }

    // A blank field, or one that is no number such as a lone ".", counts as 0. Callers scale by
    // 1000 and truncate, e.g. "1.25" → 1250, "0.0015" → 1.
    fun getFloatValue(edt: EditText): Float {
        return if (edt.editableText.isBlank()) 0f else edt.editableText.toString().toFloatOrNull() ?: 0f
    }


    /**
     * Relies on mMatterId being non-null, which holds because addNote is called only from the
     * submit handler's fallback branch; state codes are sent as they are, 0 included.
     */
    private fun getArgus(): NoteAdd {
        return NoteAdd(
            id = mMatterId!!,
            state = mState,
            insectState = mInsectState,
            weight = (getFloatValue(weight_edt) * 1000f).toInt(),//乘以1000转为整数提交
            howHandle = handle_edt.editableText.toString(),
            customize = customize_edt.editableText.toString(),
            ingredients = ingredients_edt.editableText.toString(),
            ingredientsNum = ingredients_num_edt.editableText.toString(),
            containerSize = container_size_edt.editableText.toString(),
            place = place_edt.editableText.toString(),
            imgUrl = mImgUrl,
            adultLength = (getFloatValue(length_edt) * 1000f).toInt()
        )
    }

    /**
     * Notifies both the note list and the matter list screens, keyed by their class names, before
     * closing.
     */
    fun addNote() {
        common(Server.matterAddNote(getArgus())) {
            toast(this, "新增成功，页面即将关闭")
            RxBus.get().post(NoteManagerActivity::class.java.name, true)
            RxBus.get().post(MatterManagerActivity::class.java.name, true)
            delayBackPressed()

        }
    }

    /**
     * Every collected view's tag is parsed as a state code, so each view must carry a numeric tag.
     * The editable "other" entry only becomes editable after a long press and loses focusability
     * when the dialog background is tapped. Losing focus with a new, non-blank name sends it to
     * the server, and the RxRequestCommon holding all of the dialog's subscriptions is cleared on
     * dismiss.
     */
    private fun showMatterStateUpdateDialog(activity: ToneActivity, state: Int, other: OtherState) {
        val dialogView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_matter_states, null)
        val common = RxRequestCommon(activity)
        val tvs: MutableList<TextView> = arrayListOf()
        //幼虫
        findByAllTextView(dialogView.findViewById(R.id.young_layout), tvs)
        //成虫
        findByAllTextView(dialogView.findViewById(R.id.adult_layout), tvs)
        //其他
        val otherTypeTv = dialogView.findViewById<AppCompatEditText>(R.id.other_type_edt)
        otherTypeTv.setText(other.name)
        // The editable entry joins the list so that it is selected and deselected like the fixed
        // states.
        tvs.add(otherTypeTv)
        // The listener returns requestFocus()'s result as its consumed flag.
        otherTypeTv.setOnLongClickListener {
            otherTypeTv.isFocusable = true;
            otherTypeTv.isCursorVisible = true;
            otherTypeTv.isFocusableInTouchMode = true;
            otherTypeTv.requestFocus()
        }
        dialogView.setOnClickListener {
            if (otherTypeTv.isFocusable) {
                otherTypeTv.isFocusable = false;
                otherTypeTv.isCursorVisible = false;
                otherTypeTv.isFocusableInTouchMode = false;
            }
        }
        // A blank name reverts to the cached one, and an unchanged name sends nothing; other.name
        // is updated only inside the request's block, so getStateName shows the new name only
        // after that block runs.
        otherTypeTv.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                val name = otherTypeTv.editableText.toString()
                if (name.isBlank()) {
                    otherTypeTv.setText(other.name)
                    return@setOnFocusChangeListener
                }
                if (name != other.name) {
                    common.common(Server.updateMatterOtherStatus(name)) {
                        otherTypeTv.setText(name)
                        other.name = name
                    }
                }
            }
        }

        // The current state is highlighted before the dialog is shown.
        selectState(state, tvs)
        val dialog = MaterialDialog.Builder(activity)
            .customView(dialogView, false)
            .dismissListener {
                common.clear()
            }
            .show()
        // The click handlers are wired after show() so that each one can dismiss this dialog.
        stepTextViewClickEvent(dialog, common, tvs)
    }

    /**
     * Depth-first collection in layout order; a TextView subclass such as a Button or EditText
     * counts as a leaf and is not searched further.
     */
    private fun findByAllTextView(view: View, tvs: MutableList<TextView>) {
        if (view is TextView) {
            tvs.add(view)
            return
        } else if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                findByAllTextView(view.getChildAt(index), tvs)
            }
        }
    }

    /**
     * A click on the item that is already selected, or on the entry being edited, is ignored; any
     * other click sets both state fields and the button label from the view, selects only that
     * view and closes the dialog.
     */
    private fun stepTextViewClickEvent(dialog: MaterialDialog, rxCommon: RxRequestCommon, tvs: List<TextView>) {
        tvs.forEach { tv ->
            val disposable = tv.throttleClick().subscribe {

                if (tv.isSelected || tv.isFocused) return@subscribe
                val s = tv.tag.toString()
                val state = Integer.parseInt(s)
                mState = state
                mInsectState = getInsectState(mState)
                tv.isSelected = true
                state_btn.text = tv.text
                tvs.forEach {
                    if (it != tv) {
                        it.isSelected = false
                    }
                }
                dialog.dismiss()
            }
            rxCommon.add(disposable)
        }
    }

    /**
     * Selects every view whose tag equals state; for 0 or an unknown code nothing is selected.
     */
    private fun selectState(state: Int, tvs: List<TextView>) {
        tvs.forEach {
            val tvState: Int = Integer.parseInt(it.tag.toString())
            if (tvState == state) {
                it.isSelected = true
            }
        }
    }

    // Any code not listed, 15 included, shows the user-editable "other" name ("-" while none is
    // cached). Keep these labels in step with getInsectState.
    private fun getStateName(state: Int, other: OtherState?): String = when (state) {
        1 -> "卵"
        2 -> "L1"
        3 -> "L2"
        4 -> "L3"
        5 -> "前蛹"
        6 -> "蛹"
        7 -> "死亡(幼)"
        8 -> "蛰伏"
        9 -> "进食"
        10 -> "交配"
        11 -> "繁殖"
        12 -> "待繁殖"
        13 -> "冬眠"
        14 -> "死亡(成)"
        16 -> "孵化"
        17 -> "羽化"
        18 -> "出蛰"
        else -> other?.name ?: "-"
    }

    /**
     * Groups state codes: for example 5 (前蛹) maps to 1, 17 (羽化) maps to 2, and 15 or 0 map to 3;
     * the lists must match the labels in getStateName.
     */
    private fun getInsectState(state: Int): Int = when (state) {
        1, 2, 3, 4, 5, 6, 7, 16 -> {
            1
        }
        8, 9, 10, 11, 12, 13, 14, 17, 18 -> {
            2
        }
        else -> {
            3
        }
    }


    /**
     * Same note fields as the request forms minus the id, with weight and adultLength held as
     * Ints.
     */
    open class NoteInfo(
        val state: Int,
        val insectState: Int,
        val weight: Int,
        val howHandle: String,
        val customize: String?,
        val ingredients: String?,
        val ingredientsNum: String?,
        val containerSize: String?,
        val place: String?,
        val imgUrl: String?,
        val adultLength: Int
    )


}
