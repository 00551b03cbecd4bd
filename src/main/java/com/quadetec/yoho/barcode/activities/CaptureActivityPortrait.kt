/*
 * Extends the scanner's capture screen so it matches the stored theme each time it resumes. The
 * light theme asks for dark status bar icons, and any other value sets a dark status bar color.
 */
package com.quadetec.yoho.barcode.activities

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import com.journeyapps.barcodescanner.CaptureActivity
import com.quadetec.yoho.barcode.R
import com.quadetec.yoho.barcode.constants.Constant

class CaptureActivityPortrait : CaptureActivity() {
    private val TAG = CaptureActivityPortrait::class.java.simpleName

    override fun onResume() {
        if (BaseActivity.DBG) Log.i(TAG, "onResume()")
        super.onResume()

        // Uses the same preference file and key that BaseActivity reads.
        val prefs: SharedPreferences = getSharedPreferences(Constant.PREF_NAME_DEFAULT, Context.MODE_PRIVATE)
        val theme: Int = prefs.getInt(Constant.KEY_THEME, Constant.THEME_LIGHT)
        if (theme == Constant.THEME_LIGHT) {
            val decorView = window.decorView
            // Assigning replaces all other system UI flags with only this one.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            window.statusBarColor = resources.getColor(R.color.theme_dark_status_bar)
        }
    }

}
