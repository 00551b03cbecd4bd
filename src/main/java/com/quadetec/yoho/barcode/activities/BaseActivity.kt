/*
 * Gives each subclass one startup order: set the layout, read the saved theme from private
 * preferences and apply it, then call init and initView.
 */
package com.quadetec.yoho.barcode.activities

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.quadetec.yoho.barcode.constants.Constant
import com.quadetec.yoho.barcode.utils.Debugger
import com.quadetec.yoho.barcode.utils.Themer

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Set in initPrefs during onCreate; reading it before then throws.
     */
    lateinit var mPrefs: SharedPreferences

    var mTheme = Constant.THEME_LIGHT

    @LayoutRes
    abstract fun getResourceId(): Int

    abstract fun initView()
    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getResourceId())
        initPrefs()
        // Runs after initPrefs, so subclass setup can already use mPrefs and mTheme.
        init()
        initView()
    }

    private fun initPrefs() {
        mPrefs = getSharedPreferences(Constant.PREF_NAME_DEFAULT, Context.MODE_PRIVATE)
        // Falls back to the light theme when no value is stored.
        mTheme = mPrefs.getInt(Constant.KEY_THEME, Constant.THEME_LIGHT)
        Themer.setTheme(applicationContext, mTheme)
    }

    companion object {
        val DBG = Debugger.DEBUG
    }
}
