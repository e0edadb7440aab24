/*
 * Collects six whole-number day counts from edit fields into a BeetleTask and posts it on RxBus
 * under this fragment's TAG. loadData wires both directions. A throttled button click runs
 * checkArgus, and only when every field passes does getBeetleTask read the fields and build the
 * task. Meanwhile, a BeetleTask pulled from RxTaxi under the same TAG is written back into the
 * same six fields. The view must already exist when loadData runs, since every step calls
 * requireView.
 */
package com.privebex.beetles.fragment

import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.jakewharton.rxbinding3.view.clicks
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneFragment
import com.privebex.beetles.config.Config
import com.privebex.beetles.tool.checkBlank
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.taxi.RxTaxi

import java.util.concurrent.TimeUnit

class AddBeetleTaskFragment : ToneFragment() {

    companion object {
        /**
         * Used as the key for both the RxBus post and the RxTaxi pull, so anything exchanging
         * tasks with this screen must use this exact string.
         */
        const val TAG = "com.privebex.beetles.fragment.AddBeetleTaskFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_add_bettle_task, container, false)
    }

    override fun loadData() {
        requireView().findViewById<AppCompatButton>(R.id.btn).apply {
            // throttleFirst lets the first tap through and drops further taps for
            // Config.CLICK_INTERVAL_TIME milliseconds, so a quick double tap posts only one task.
            add(clicks().throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS).subscribe {
                if (checkArgus())
                    // checkArgus must pass first, because getBeetleTask converts each field with
                    // toInt, which throws on text that is not a valid Int.
                    RxBus.get().post(TAG, getBeetleTask())
            })
        }
        // Passes null on when no transmitter or flowable is available
        addDisposable(
            RxTaxi.get().pull<BeetleTask>(TAG)?.transmit()?.subscribe { beetleTask ->
                requireView().findViewById<AppCompatEditText>(R.id.egg_edt).setText(beetleTask.egg.toString())
                // Fields are filled in the same order getBeetleTask reads them, so a task pulled
                // here and posted unchanged keeps every value in its own field.
                requireView().findViewById<AppCompatEditText>(R.id.larva_check_edt)
                    .setText(beetleTask.larvaCheck.toString())
                requireView().findViewById<AppCompatEditText>(R.id.pupa_edt)
                    .setText(beetleTask.pupa.toString())
                requireView().findViewById<AppCompatEditText>(R.id.adult_sleep_edt)
                    .setText(beetleTask.adultSleep.toString())
                requireView().findViewById<AppCompatEditText>(R.id.adult_food_edt)
                    .setText(beetleTask.adultFood.toString())
                requireView().findViewById<AppCompatEditText>(R.id.delivery_room_edt)
                    .setText(beetleTask.deliveryRoom.toString())
            }
        )
    }

    private fun getBeetleTask(): BeetleTask {
        // Each field id feeds the constructor argument of the same name below; pairing an id with
        // the wrong argument would swap values silently.
        val egg = getEdtIntValue(requireView().findViewById(R.id.egg_edt))
        val larvaCheck = getEdtIntValue(requireView().findViewById(R.id.larva_check_edt))
        val pupa = getEdtIntValue(requireView().findViewById(R.id.pupa_edt))
        val adultSleep = getEdtIntValue(requireView().findViewById(R.id.adult_sleep_edt))
        val adultFood = getEdtIntValue(requireView().findViewById(R.id.adult_food_edt))
        val deliveryRoom = getEdtIntValue(requireView().findViewById(R.id.delivery_room_edt))
        return BeetleTask(
            egg = egg,
            larvaCheck = larvaCheck,
            pupa = pupa,
            adultSleep = adultSleep,
            adultFood = adultFood,
            deliveryRoom = deliveryRoom
        )
    }

    private fun getEdtIntValue(edt: EditText): Int {
        // Blank text gives -1, e.g. "" or "   " yields -1 while "12" yields 12. Non-blank text
        // that is not an Int, such as "1a", makes toInt throw NumberFormatException.
        return if (edt.editableText.isBlank()) -1 else edt.editableText.toString().toInt()
    }

    /**
     * Holds the six day counts in field order; as a data class, two tasks with equal numbers
     * compare equal.
     */
    data class BeetleTask(
        val egg: Int,
        val larvaCheck: Int,
        val pupa: Int,
        val adultSleep: Int,
        val adultFood: Int,
        val deliveryRoom: Int
    )

    /**
     * Fields are checked top to bottom and the first blank one, or one past Int range, stops the
     * check, so only one warning toast shows per tap.
     */
    private fun checkArgus(): Boolean {
        requireView().findViewById<AppCompatEditText>(R.id.egg_edt).editableText.apply {
            // toIntOrNull returns null for text that is not a base-10 Int, such as "3.5" or
            // "99999999999", which toInt in getEdtIntValue would otherwise throw on.
            if (checkBlank(this) || toString().toIntOrNull() == null) {
                // Each field has its own warning text, so the toast points at the field that
                // stopped the check.
                warningToast(mContext, "请输入卵的检查天数")
                return false
            }
        }
        requireView().findViewById<AppCompatEditText>(R.id.larva_check_edt).editableText.apply {
            if (checkBlank(this) || toString().toIntOrNull() == null) {
                warningToast(mContext, "请输入幼体的检查天数")
                return false
            }
        }
        requireView().findViewById<AppCompatEditText>(R.id.pupa_edt).editableText.apply {
            if (checkBlank(this) || toString().toIntOrNull() == null) {
                warningToast(mContext, "请输入前蛹和蛹的检查天数")
                return false
            }
        }
        requireView().findViewById<AppCompatEditText>(R.id.adult_sleep_edt).editableText.apply {
            if (checkBlank(this) || toString().toIntOrNull() == null) {
                warningToast(mContext, "请输入蛰伏中成虫的检查天数")
                return false
            }
        }
        requireView().findViewById<AppCompatEditText>(R.id.adult_food_edt).editableText.apply {
            if (checkBlank(this) || toString().toIntOrNull() == null) {
                warningToast(mContext, "请输入进食中成虫的检查天数")
                return false
            }
        }
        requireView().findViewById<AppCompatEditText>(R.id.delivery_room_edt).editableText.apply {
            if (checkBlank(this) || toString().toIntOrNull() == null) {
                warningToast(mContext, "请输入产房的检查天数")
                return false
            }
        }
        /**
         * Reached only when all six fields hold text that parses as an Int.
         */
        return true
    }
}
