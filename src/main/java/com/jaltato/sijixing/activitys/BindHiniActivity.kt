/*
 * Shows a fixed layout and finishes itself whenever it is paused, so leaving it never returns to
 * it.
 */
package com.jaltato.sijixing.activitys

import android.os.Bundle
import com.jaltato.sijixing.R

class BindHiniActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_hini)
    }

    override fun onPause() {
        super.onPause()
        finish()
    }
}
