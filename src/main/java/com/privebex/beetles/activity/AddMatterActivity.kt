/*
 * Screen for adding a new beetle individual to a species, or editing an existing one; which mode
 * applies depends on the intent extra that is present. In add mode it fetches the species' next
 * serial number. In edit mode it fetches the individual and its parental record together and fills
 * the form from them. Button click streams cycle the gender, pick a life-stage state from a
 * dialog, upload a photo to OSS and open the parent editor, whose result returns over RxBus under
 * a fixed tag. Submitting validates the form, builds one MatterSpeciesSave from the fields and
 * member state, sends an add or an update, then posts refresh events to three other screens.
 */
package com.privebex.beetles.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.jakewharton.rxbinding3.view.clicks
import com.privebex.beetles.GlideApp
import com.privebex.beetles.R
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.fragment.AddBeetleParentFragment
import com.privebex.beetles.server.MatterSpeciesSave
import com.privebex.beetles.server.OtherState
import com.privebex.beetles.server.ParentalForm
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.Constance
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.tool.bus.Receiver
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.GlideEngine
import com.privebex.beetles.tool.ALiOSSClient
import com.privebex.beetles.util.GlideRoundTransform
import com.privebex.beetles.util.Image

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.zipWith

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_add_matter.*
import com.privebex.beetles.tool.net.ServerError

class AddMatterActivity : ToneActivity() {


    /**
     * Comes from the intent in add mode. In edit mode it is replaced by the fetched item's
     * speciesId. getArgus force-unwraps it.
     */
    private var mSpecieId: String? = null
    /**
     * When non-null the screen is in edit mode, and the value is sent as the record id in
     * MatterSpeciesSave.
     */
    private var mMatterId: String? = null
    /**
     * Serial number, null until the server reply arrives, and checkArgu refuses to submit while it
     * is null. It is shown with three digits, so 7 displays as "007".
     */
    private var mNumber: Int? = null
    /**
     * Coarse group code derived from mState by getInsectState. It is reassigned whenever a state
     * is picked in the dialog.
     */
    private var mInsectState = 1
    /**
     * State code. It starts at 1, which getStateName shows as 卵.
     */
    private var mState = 1
    /**
     * Taken from Cache in onPostCreate. While it is null, the state dialog does not open.
     */
    private var mOtherState: OtherState? = null
    /**
     * Current parent data, handed to the parent editor as extras and replaced in showParentInfo.
     */
    internal var mWoman: AddBeetleParentFragment.BeetleParent? = null
    internal var mMan: AddBeetleParentFragment.BeetleParent? = null
    /**
     * Image URL, from the loaded item in edit mode or from an upload result. It is sent unchanged
     * on submit.
     */
    internal var mImgUrl: String? = null
    /**
     * Parental form built in showParentInfo. It stays null until parents are loaded or returned.
     */
    private var mParent: ParentalForm? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_matter)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        val specieId = intent.getStringExtra(EXTRA_SPECIE_ID)
        if (specieId != null) {
            mSpecieId = specieId
        }
        val matterId = intent.getStringExtra(EXTRA_MATTER_ID)
        if (matterId != null) {
            mMatterId = matterId
        }

        // With neither extra there is nothing to add to or edit, so the screen closes and returns
        // before onPostCreate wires any listener.
        if (specieId == null && matterId == null) {
            warningToast(this, "没有携带合法的参数，页面即将自动关闭")
            delayBackPressed()
            return
        }
        // If both extras are present, the matter id wins and the screen is in edit mode. The
        // batch-count row is hidden there because only adding uses the count.
        if (isUpdate()) {
            title_tv.text = "修改个体"
            btn.text = "修　改"
            batch_num_layout.visibility = View.GONE
        }

        // Called last because it branches on isUpdate, which needs mMatterId from the extras
        // above.
        onPostCreate()
    }

    private fun isUpdate(): Boolean {
        return mMatterId != null
    }

    /**
     * Loads data for the current mode first, then subscribes every click stream. Each subscription
     * is passed to add.
     */
    private fun onPostCreate() {
        mOtherState = Cache.otherState
        if (!isUpdate()) {
            if (mSpecieId != null) {
                // If the reply carries no data, mNumber stays null and checkArgu keeps blocking
                // submission.
                common(Server.matterLastNumber(mSpecieId!!), Consumer {
                    it.data?.let { number ->
                        mNumber = number
                        number_tv.setText(DecimalFormat("000").format(mNumber))
                    }
                })
            }
        } else if (mMatterId != null) {
            // zipWith pairs the two requests so the consumer runs once with both replies: first
            // holds the individual, second holds the parental form.
            val matterAndParent = Server.matterGet(mMatterId!!).zipWith(Server.matterParent(mMatterId!!))
            common(matterAndParent, Consumer {
                // 显示个体基本信息
                it.first.data?.let { item ->
                    mSpecieId = item.speciesId
                    number_numbered_edt.setText(item.numberNumbered)
                    // The prefix is locked in edit mode, so getArgus resends the stored prefix.
                    number_numbered_edt.isEnabled = false
                    mNumber = item.number.toInt()
                    number_tv.setText(DecimalFormat("000").format(mNumber))
                    origin_place_edt.setText(item.originPlace)
                    mState = item.state
                    mInsectState = item.insectState

                    // Sex code 1 maps to 公 and 2 maps to 母. Any other code maps to 不确定, which
                    // getArgus turns back into 3.
                    val genderName = when (item.sex) {
                        1 -> "公"
                        2 -> "母"
                        else -> "不确定"
                    }
                    gender_btn.text = genderName
                    other_edt.setText(item.other)

                    // Uses mState just assigned above, so the label matches the loaded record.
                    state_btn.text = getStateName(mState, mOtherState)

                    // 显示基本信息
                    GlideApp.with(this@AddMatterActivity)
                        .load(item.imgUrl)
                        .transform(GlideRoundTransform(Constance.rectCornerRadius))
                        .into(img_ic)
                    // Kept so that an update resends the existing image unless a new photo has
                    // been uploaded.
                    mImgUrl = item.imgUrl
                }
                // 显示父代求信息
                it.second.data?.let { parentForm ->

                    val man = AddBeetleParentFragment.BeetleParent(
                        parentForm.manImg,
                        parentForm.manNumber,
                        parentForm.manLength,
                        parentForm.manWeight,
                        parentForm.manChannel,
                        parentForm.manParentage,
                        parentForm.manSpecial
                    )

                    val woman = AddBeetleParentFragment.BeetleParent(
                        parentForm.womanImg,
                        parentForm.womanNumber,
                        parentForm.womanLength,
                        parentForm.womanWeight,
                        parentForm.womanChannel,
                        parentForm.womanParentage,
                        parentForm.womanSpecial
                    )

                    // Besides storing the parents, this also fills the lineage field and mParent
                    // for submission.
                    showParentInfo(man, woman)
                }

            })
        }

        // throttleClick limits repeated taps. The dialog needs the other-state name, so it waits
        // until mOtherState is cached.
        add(state_btn.throttleClick().subscribe {
            if (mOtherState == null) {
                warningToast(this, "请耐心等待")
                return@subscribe
            }
            showMatterStateUpdateDialog(this, mState, mOtherState!!)
        })

        // Opens the parent editor pre-filled with the current parents, then listens for its result
        // on the RxBus tag.
        add(parent_btn.throttleClick().subscribe {
            val intent = Intent(this, AddBeetleParentActivity::class.java)
            intent.putExtra("extra_data_for_result", true)
            intent.putExtra("extra_data_man", this@AddMatterActivity.mMan)
            intent.putExtra("extra_data_woman", this@AddMatterActivity.mWoman)
            navigateTo(this@AddMatterActivity, intent)

            // Runs on every click of parent_btn. The tag is unregistered only in onDestroy.
            registAddBeetleParentActivityForResultRx()
        })

        // Cycles 公 → 母 → 不确定 → 公. Any other label text is left unchanged.
        add(gender_btn.throttleClick().subscribe {
            val gender = gender_btn.text
            if (gender == "公") {
                gender_btn.text = "母"
            } else if (gender == "母") {
                gender_btn.text = "不确定"
            } else if (gender == "不确定") {
                gender_btn.text = "公"
            }
        })

        add(img_ic.throttleClick().subscribe {
            EasyPhotos.createAlbum(this, false, GlideEngine.getInstance())
                .start(object : SelectCallback() {
                    override fun onResult(
                        photos: ArrayList<Photo>?,
                        paths: ArrayList<String>?,
                        isOriginal: Boolean
                    ) {
                        // A cancelled or empty selection does nothing.
                        val path = paths ?: return
                        if (path.size == 0) return
                        // Compresses the first photo, uploads it under a random key and, on the
                        // main thread, shows the returned URL and stores it in mImgUrl. On failure
                        // it toasts the ServerError message, and the old image stays.
                        add(Image.compress(photos!!.first())
                            .flatMap { ALiOSSClient.aliOssUpload(ALiOSSClient.getRandomKey(), it.path) }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ paramPath ->
                                GlideApp.with(this@AddMatterActivity)
                                    .load(paramPath)
                                    .transform(GlideRoundTransform(Constance.rectCornerRadius))
                                    .into(img_ic)
                                mImgUrl = paramPath
                            }, { warningToast(this@AddMatterActivity, ServerError.handler(it).msg) }))
                    }
                })
        })

        add(btn.throttleClick().subscribe {
            // Validation runs first. The mode then decides whether to add or update.
            if (!checkArgu()) return@subscribe

            if (!isUpdate()) {
                addMatter()
            } else {
                updateMatter()
            }
        })

        // 批量生成
        add(num_minus_iv.clicks().subscribe {
            // A blank count becomes 1. The count never drops below 1, so 3 → 2 while 1 stays 1.
            if (num_edt.editableText.isBlank()) {
                num_edt.setText("1")
                return@subscribe
            }

            val num = num_edt.editableText.toString().toInt()
            if (num > 1) {
                num_edt.setText("${num - 1}")
            }
        })

        add(num_add_iv.clicks().subscribe {

            if (num_edt.editableText.isBlank()) {
                num_edt.setText("1")
                return@subscribe
            }
            val num = num_edt.editableText.toString().toInt()
            // A negative count is clamped to 0 before the increment, so -5 becomes 1 and 4 becomes
            // 5.
            val verifiedNum = if (num < 0) 0 else num
            num_edt.setText("${verifiedNum + 1}")
        })
    }

    /**
     * Builds a ParentalForm (male fields first, then female) and derives the lineage text from
     * both parentage values.
     */
    internal fun showParentInfo(man: AddBeetleParentFragment.BeetleParent, woman: AddBeetleParentFragment.BeetleParent) {
        mParent = ParentalForm(
            man.img,
            man.number,
            man.length,
            man.weight,
            man.channel,
            man.parentage,
            man.special,
            woman.img,
            woman.number,
            woman.length,
            woman.weight,
            woman.channel,
            woman.parentage,
            woman.special
        )

        // Same lineage "X" on both gives "X", and two different non-empty values give 混合血统. Both
        // blank gives 无血统. If only one side is blank, the other side's value is used; for example,
        // male "A" with female "" gives "A".
        if (man.parentage.isNotEmpty() && woman.parentage.isNotEmpty()) {
            if (man.parentage == woman.parentage) {
                lineage_edt.setText(man.parentage)
            } else {
                lineage_edt.setText("混合血统")
            }
        } else if (man.parentage.isBlank() && woman.parentage.isBlank()) {
            lineage_edt.setText("无血统")
        } else if (man.parentage.isBlank()) {
            lineage_edt.setText(woman.parentage)
        } else {
            lineage_edt.setText(man.parentage)
        }

        // Stored so the next launch of the parent editor starts from these values.
        mMan = man
        mWoman = woman
    }

    /**
     * Each ParentInfo emitted under this tag replaces both parents through showParentInfo.
     */
    private fun registAddBeetleParentActivityForResultRx() {
        RxBus.get()
            .registIfAbsent("com.privebex.beetles.activity.AddBeetleParentActivity.tag_for_result", object :
                Receiver<AddBeetleParentActivity.ParentInfo> {
                override fun receive(flowable: Flowable<AddBeetleParentActivity.ParentInfo>) {
                    add(flowable.subscribe { info ->
                        val manParent = info.manParent
                        val womanParent = info.womanParent
                        showParentInfo(manParent, womanParent)
                    })
                }
            })
    }

    override fun onDestroy() {
        // Unregisters the same tag used in registAddBeetleParentActivityForResultRx before the
        // activity is torn down.
        RxBus.get().unregist("com.privebex.beetles.activity.AddBeetleParentActivity.tag_for_result")
        super.onDestroy()
    }

    /**
     * Checks run in a fixed order. The first failure shows its toast and returns false: number not
     * loaded, empty prefix, prefix starting with "cf:", count blank or below 1, then blank origin.
     */
    private fun checkArgu(): Boolean {
        if (mNumber == null) {
            warningToast(this, "请耐心等待查询编号结果")
            return false
        } else if (number_numbered_edt.length() < 1) {
            warningToast(this, "编号:请输入1~13位字母、数字、符号")
            return false
        } else if (number_numbered_edt.editableText.startsWith("cf:")) {
            warningToast(this, "编号:请输入合理的编号")
            return false
        } else if (num_edt.editableText.isBlank() || num_edt.editableText.toString().toInt() < 1) {
            warningToast(this, "请输入合理的数值")
            return false
        } else if (origin_place_edt.editableText.isBlank()) {
            warningToast(this, "产地:请输入产地")
            return false
        }

        return true
    }

    // allNumber joins the typed prefix with the padded number, so "AB" with 7 gives "AB007".
    // Sex maps 公 → 1 and 母 → 2, and anything else → 3. A blank lineage is sent as null.
    private fun getArgus(): MatterSpeciesSave {
        val numberNumbered = number_numbered_edt.editableText.toString()
        val allNumber =
            numberNumbered + DecimalFormat("000").format(mNumber)
        val originPlace = origin_place_edt.editableText.toString()
        val alias = other_edt.editableText.toString()
        val sexName = gender_btn.text
        val sex = when (sexName) {
            "公" -> 1
            "母" -> 2
            else -> 3
        }

        val lineage =
            if (lineage_edt.editableText.isBlank()) null else lineage_edt.editableText.toString()
        // The batch count is reparsed here; checkArgu has already required it to be at least 1.
        val num = num_edt.editableText.toString().toInt()
        return MatterSpeciesSave(
            mMatterId,
            mSpecieId!!,
            numberNumbered,
            mNumber!!,
            allNumber,
            originPlace,
            alias,
            sex,
            mInsectState,
            mState,
            mImgUrl,
            lineage,
            mParent,
            num
        )
    }

    /**
     * On success it asks three other screens to refresh through RxBus tags, then leaves the
     * screen.
     */
    private fun addMatter() {
        common(Server.matterSpeciesAdd(getArgus()), Consumer {
            toast(this, "新增成功，页面即将关闭")
            RxBus.get().post("com.privebex.beetles.activity.MatterManagerActivity", true)
            RxBus.get().post("com.privebex.beetles.activity.DeliveryRoomManagerActivity_TAG_AUTO_REFRESH", "")
            RxBus.get().post("com.privebex.beetles.fragment.SpeciesFragment_TAG_AUTO_REFRESH", "")
            delayBackPressed()
        })
    }

    /**
     * Mirrors addMatter but calls the update endpoint. The payload carries mMatterId as the record
     * id.
     */
    private fun updateMatter() {
        common(Server.matterUpdate(getArgus()), Consumer {
            toast(this, "修改成功，页面即将关闭")
            RxBus.get().post("com.privebex.beetles.activity.MatterManagerActivity", true)
            RxBus.get().post("com.privebex.beetles.activity.DeliveryRoomManagerActivity_TAG_AUTO_REFRESH", "")
            RxBus.get().post("com.privebex.beetles.fragment.SpeciesFragment_TAG_AUTO_REFRESH", "")
            delayBackPressed()
        })
    }


    // These codes match the tags parsed in stepTextViewClickEvent(). Any code not listed here
    // shows the user-defined other-state name, or "-" while none is cached.
    private fun getStateName(state: Int, mOtherState: OtherState?) =
        when (state) {
            1 -> "卵"
            2 -> "L1"
            3 -> "L2"
            4 -> "L3"
            5 -> "前蛹"
            6 -> "蛹"
            7 -> "死亡(幼)"
            16 -> "孵化"
            8 -> "蛰伏"
            9 -> "进食"
            10 -> "交配"
            11 -> "繁殖"
            12 -> "待繁殖"
            13 -> "冬眠"
            14 -> "死亡(成)"
            17 -> "羽化"
            18 -> "出蛰"
            else -> {
                mOtherState?.name ?: "-"
            }
        }

    /**
     * Collects the fixed state labels from the young and adult layouts plus the editable
     * other-state field. Each one's tag is parsed as its state code. Subscriptions go into a
     * separate RxRequestCommon that is cleared when the dialog is dismissed.
     */
    private fun showMatterStateUpdateDialog(
        activity: ToneActivity,
        state: Int,
        otherState: OtherState
    ) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_matter_states, null)
        val rxCommon = RxRequestCommon(activity)
        val tvs = ArrayList<TextView>()
        findByAllTextView(view.findViewById(R.id.young_layout), tvs)
        findByAllTextView(view.findViewById(R.id.adult_layout), tvs)
        val otherTv = view.findViewById<AppCompatEditText>(R.id.other_type_edt)
        otherTv.setText(otherState.name)
        tvs.add(otherTv)

        // A long press makes the other-state field editable. A tap on the dialog background turns
        // editing off again, which triggers the focus handler below.
        otherTv.setOnLongClickListener {

            otherTv.isFocusable = true
            otherTv.isCursorVisible = true
            otherTv.isFocusableInTouchMode = true

            otherTv.requestFocus()
        }

        view.setOnClickListener {
            if (otherTv.isFocusable)  {
                otherTv.isFocusable = false
                otherTv.isCursorVisible = false
                otherTv.isFocusableInTouchMode = false
            }
        }

        // On focus loss, blank text restores the current name. Changed text is sent to the server,
        // and only on success are the field and the shared OtherState name updated.
        otherTv.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                // 失去焦点状态
                // “保存” 当前输入
                val text = otherTv.editableText.toString()
                if (text.isBlank()) {
                    otherTv.setText(otherState.name)
                } else if (text != otherState.name) {
                    rxCommon.common(Server.updateMatterOtherStatus(text), Consumer {
                        otherTv.setText(text)
                        otherState.name = text
                    })
                }
            }
        }

        // Preselects the label or labels whose tag equals the current state code.
        selectState(state, tvs)

        val dialog = MaterialDialog.Builder(activity)
            .customView(view, false)
            .dismissListener { rxCommon.clear() }
            .show()
        stepTextViewClickEvent(dialog, rxCommon, tvs)
    }

    /**
     * Depth-first walk that collects TextViews, including subclasses, in layout order. It does not
     * descend into a TextView, and other leaf views are ignored.
     */
    private fun findByAllTextView(v: View, tvs: MutableList<TextView>) {

        when (v) {
            is TextView -> {
                tvs.add(v)
                return
            }
            is ViewGroup -> {
                for (i in 0 until v.childCount) {
                    findByAllTextView(v.getChildAt(i), tvs)
                }
            }
            else -> {
                return
            }
        }
    }

    private fun stepTextViewClickEvent(
        dialog: MaterialDialog,
        rxCommon: RxRequestCommon,
        tvs: List<TextView>
    ) {
        for (tv in tvs) {
            rxCommon.add(tv.throttleClick().subscribe {
                // Clicks on an already selected label or the focused edit field are ignored.
                // Otherwise the tag becomes mState, the group is rederived, the main label is
                // updated, the other labels are deselected and the dialog closes.
                if (!tv.isSelected && !tv.isFocused) {
                    // Every collected view needs a tag holding an integer, or toInt throws.
                    val tag = tv.tag.toString().toInt()
                    mState = tag
                    mInsectState = getInsectState(mState)
                    tv.isSelected = true

                    state_btn.text = tv.text

                    for (t in tvs) {
                        if (t != tv) t.isSelected = false
                    }
                    dialog.dismiss()
                }
            })
        }
    }

    private fun selectState(state: Int, tvs: List<TextView>) {
        for (v in tvs) {
            val tag = v.tag.toString().toInt()
            if (tag == state) {
                v.isSelected = true
            }
        }
    }

    /**
     * Groups state codes: 16 → 1, 17 → 2, and an unlisted code such as 15 → 3.
     */
    private fun getInsectState(state: Int) = when (state) {
        1, 2, 3, 4, 5, 6, 7, 16 -> 1
        8, 9, 10, 11, 12, 13, 14, 17, 18 -> 2
        else -> 3
    }

    companion object {
        /**
         * Intent extra keys read in onCreate. A matter id selects edit mode, and a specie id alone
         * selects add mode.
         */
        const val EXTRA_SPECIE_ID = "extra_specie_id"
        const val EXTRA_MATTER_ID = "extra_matter_id"
        const val TAG = "com.privebex.beetles.activity.AddMatterActivity"
    }


}
