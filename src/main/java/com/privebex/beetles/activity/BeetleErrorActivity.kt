/*
 * Shows a fixed error layout and nothing more: it reads no intent data and wires no actions.
 */
package com.privebex.beetles.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.privebex.beetles.R

class BeetleErrorActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_beetle_error)
    }
}
