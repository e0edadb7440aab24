/*
 * Checks the given radio button and unchecks every other button in the array, so one button in the
 * group stays selected.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatRadioButton
import io.reactivex.functions.Consumer

internal class RadioSelectConsumer(val radio: AppCompatRadioButton,
                                   val radios: Array<AppCompatRadioButton>) : Consumer<Unit> {

  override fun accept(unit: Unit) {
    radio.isChecked = true
    for (other in radios) if (other != radio) other.isChecked =
      false
  }
}
