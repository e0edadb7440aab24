/*
 * Shows the beetle note layout, installs its toolbar as the support action bar with an empty
 * title, and enables the up button.
 */
package com.privebex.beetles.activity

import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity

class BeetleNoteActivity : ToneActivity() {

    companion object {
        const val TAG = "com.privebex.beetles.activity.BeetleNoteActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_beetle_note)
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        // The !! relies on setSupportActionBar above having installed the toolbar; calling these
        // first would throw.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

    }
}
