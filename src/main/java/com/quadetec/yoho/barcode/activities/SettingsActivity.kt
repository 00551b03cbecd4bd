/*
 * Settings screen that shows the stored theme and list-size choices and lets the user change them,
 * or delete every stored LinkModel row, through three custom dialogs. initView colors each widget
 * through Themer, fills the value labels from mTheme and mPrefs, and sends clicks to onClick,
 * which opens the matching dialog. Each dialog inflates its own layout, recolors it, preselects
 * the stored value and writes the user's pick back to mPrefs on save. Saving a theme restarts from
 * MainActivity so screens are created again, while saving a number only relabels this screen.
 */
package com.quadetec.yoho.barcode.activities

import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.quadetec.yoho.barcode.R
import com.quadetec.yoho.barcode.constants.Configuration
import com.quadetec.yoho.barcode.constants.Constant
import com.quadetec.yoho.barcode.models.LinkModel
import com.quadetec.yoho.barcode.utils.Themer

import kotlinx.android.synthetic.main.activity_settings.*

import org.litepal.LitePal

class SettingsActivity : BaseActivity(), View.OnClickListener {
	
	/**
	 * Tag for the log lines written only when DBG is set.
	 */
	private val TAG = SettingsActivity::class.java.simpleName
	
	override fun getResourceId(): Int {
		if (DBG) Log.i(TAG, "getResourceId()")
		
		return R.layout.activity_settings
	}
	
	/**
	 * Nothing to prepare here; mTheme and mPrefs, used throughout, are not declared in this class.
	 */
	override fun init() { }
	
	override fun initView() {
		setSupportActionBar(toolbar)
		toolbar.titleMarginStart = Configuration.TITLE_MARGIN_START
		toolbar.subtitle = resources.getString(R.string.settings)
		
		Themer.setStatusAndActionBarColor(this)
		
		Themer.setWidgetColor(container)
		Themer.setWidgetColor(themerLbl)
		Themer.setWidgetColor(themerVal)
		Themer.setWidgetColor(numberLbl)
		Themer.setWidgetColor(numberVal)
		Themer.setWidgetColor(deleteLbl)
		Themer.setWidgetColor(versionLbl)
		Themer.setWidgetColor(version)
		Themer.setWidgetColor(divider1)
		Themer.setWidgetColor(divider2)
		Themer.setWidgetColor(divider3)
		
		themer.setOnClickListener(this)
		// Any theme value other than THEME_LIGHT shows the dark label.
		themerVal.text = if (mTheme == Constant.THEME_LIGHT) getString(R.string.light) else getString(R.string.dark)
		
		number.setOnClickListener(this)
		// NUMBER_50 is the fallback when KEY_NUMBER was never saved; showNumberDialog and
		// refreshSettings use the same fallback, so label and dialog agree.
		numberVal.text = mPrefs.getInt(Constant.KEY_NUMBER, Constant.NUMBER_50).toString()
		
		delete.setOnClickListener(this)
		
		// Version label is fixed text, not read from the package.
		version.text = "1.0"
	}
	
	override fun onClick(v: View) {
		// Clicks from any other view id fall through and do nothing.
		when (v.id) {
			R.id.themer		-> showThemerDialog()
			R.id.number		-> showNumberDialog()
			R.id.delete		-> showDeleteDialog()
		}
	}
	
	private fun showDeleteDialog() {
		val context = this@SettingsActivity
		val view = LayoutInflater.from(context).inflate(R.layout.dlg_delete_all, null)
		
		val layout = view.findViewById(R.id.container) as LinearLayout
		val title = view.findViewById(R.id.title) as TextView
		val subtitle = view.findViewById(R.id.subtitle) as TextView
		val cancelButton = view.findViewById(R.id.cancelButton) as TextView
		// The delete action reuses the saveButton id from the dialog layout.
		val deleteButton = view.findViewById(R.id.saveButton) as TextView
		
		Themer.setWidgetColor(layout)
		Themer.setWidgetColor(title)
		Themer.setWidgetColor(subtitle)
		Themer.setWidgetColor(cancelButton)
		Themer.setWidgetColor(deleteButton)
		
		val dialog = AlertDialog.Builder(context).create()
		// Zero spacing lets the inflated layout fill the dialog to its edges.
		dialog.setView(view, 0, 0, 0, 0)
		dialog.setCanceledOnTouchOutside(true)
		dialog.show()
		
		cancelButton.setOnClickListener {
			dialog.dismiss()
		}
		
		deleteButton.setOnClickListener {
			// deleteAllAsync removes the rows off the main thread; the empty listener means
			// nothing on this screen reacts when the delete finishes.
			LitePal.deleteAllAsync(LinkModel::class.java).listen { }
			
			dialog.dismiss()
		}
	}
	
	private fun showThemerDialog() {
		val context = this@SettingsActivity
		val view = LayoutInflater.from(context).inflate(R.layout.dlg_theme, null)
		
		val layout = view.findViewById(R.id.container) as LinearLayout
		val title = view.findViewById(R.id.title) as TextView
		val themeGroup = view.findViewById(R.id.themeGroup) as RadioGroup
		val light = view.findViewById(R.id.light) as RadioButton
		val dark = view.findViewById(R.id.dark) as RadioButton
		val cancelButton = view.findViewById(R.id.cancelButton) as TextView
		val saveButton = view.findViewById(R.id.saveButton) as TextView
		
		Themer.setWidgetColor(layout)
		Themer.setWidgetColor(title)
		Themer.setWidgetColor(light)
		Themer.setWidgetColor(dark)
		Themer.setWidgetColor(cancelButton)
		Themer.setWidgetColor(saveButton)
		
		// Preselecting a button here means a button is always checked when save is pressed.
		if (mTheme == Constant.THEME_LIGHT) {
			themeGroup.check(R.id.light)
		} else {
			themeGroup.check(R.id.dark)
		}
		
		val dialog = AlertDialog.Builder(context).create()
		dialog.setView(view, 0, 0, 0, 0)
		dialog.setCanceledOnTouchOutside(true)
		dialog.show()
		
		cancelButton.setOnClickListener {
			dialog.dismiss()
		}
		
		saveButton.setOnClickListener {
			val selectedId = themeGroup.checkedRadioButtonId
			val selections = (themeGroup.findViewById(selectedId) as RadioButton)
			// The theme is chosen by the checked button's position in the group, not by its id:
			// index 0 maps to light and 1 to dark, so reordering children in the dialog layout
			// changes what gets saved.
			when (themeGroup.indexOfChild(selections)) {
				0 -> {
					mTheme = Constant.THEME_LIGHT
					mPrefs.edit().putInt(Constant.KEY_THEME, mTheme).apply()
				}
				1 -> {
					mTheme = Constant.THEME_DARK
					mPrefs.edit().putInt(Constant.KEY_THEME, mTheme).apply()
				}
			}
			
			dialog.dismiss()
			// Restart runs after any save, even when the theme did not change.
			restart()
		}
	}
	
	private fun showNumberDialog() {
		val context = this@SettingsActivity
		val view = LayoutInflater.from(context).inflate(R.layout.dlg_number, null)
		
		val layout = view.findViewById(R.id.container) as LinearLayout
		val title = view.findViewById(R.id.title) as TextView
		val numberGroup = view.findViewById(R.id.numberGroup) as RadioGroup
		val num10 = view.findViewById(R.id.num10) as RadioButton
		val num20 = view.findViewById(R.id.num20) as RadioButton
		val num30 = view.findViewById(R.id.num30) as RadioButton
		val num50 = view.findViewById(R.id.num50) as RadioButton
		val num100 = view.findViewById(R.id.num100) as RadioButton
		val cancelButton = view.findViewById(R.id.cancelButton) as TextView
		val saveButton = view.findViewById(R.id.saveButton) as TextView
		
		Themer.setWidgetColor(layout)
		Themer.setWidgetColor(title)
		Themer.setWidgetColor(num10)
		Themer.setWidgetColor(num20)
		Themer.setWidgetColor(num30)
		Themer.setWidgetColor(num50)
		Themer.setWidgetColor(num100)
		Themer.setWidgetColor(cancelButton)
		Themer.setWidgetColor(saveButton)
		
		// A stored value matching none of the five constants leaves no button preselected.
		when (mPrefs.getInt(Constant.KEY_NUMBER, Constant.NUMBER_50)) {
			Constant.NUMBER_10	-> numberGroup.check(R.id.num10)
			Constant.NUMBER_20	-> numberGroup.check(R.id.num20)
			Constant.NUMBER_30	-> numberGroup.check(R.id.num30)
			Constant.NUMBER_50	-> numberGroup.check(R.id.num50)
			Constant.NUMBER_100	-> numberGroup.check(R.id.num100)
		}
		
		val dialog = AlertDialog.Builder(context).create()
		dialog.setView(view, 0, 0, 0, 0)
		dialog.setCanceledOnTouchOutside(true)
		dialog.show()
		
		cancelButton.setOnClickListener {
			dialog.dismiss()
		}
		
		saveButton.setOnClickListener {
			val selectedId = numberGroup.checkedRadioButtonId
			val selections = (numberGroup.findViewById(selectedId) as RadioButton)
			// Position maps to value: e.g. checking the third button gives index 2, which stores
			// NUMBER_30, and refreshSettings then shows that value.
			when (numberGroup.indexOfChild(selections)) {
				0	-> mPrefs.edit().putInt(Constant.KEY_NUMBER, Constant.NUMBER_10).apply()
				1	-> mPrefs.edit().putInt(Constant.KEY_NUMBER, Constant.NUMBER_20).apply()
				2	-> mPrefs.edit().putInt(Constant.KEY_NUMBER, Constant.NUMBER_30).apply()
				3	-> mPrefs.edit().putInt(Constant.KEY_NUMBER, Constant.NUMBER_50).apply()
				4	-> mPrefs.edit().putInt(Constant.KEY_NUMBER, Constant.NUMBER_100).apply()
			}
			
			dialog.dismiss()
			// The theme is untouched here, so relabeling is enough and no restart is done.
			refreshSettings()
		}
	}
	
	private fun refreshSettings() {
		if (DBG) Log.i(TAG, "refreshSettings()")
		
		// apply() updates the in-memory preferences at once, so these reads already see the values
		// the dialogs just wrote.
		themerVal.text = if (mTheme == Constant.THEME_LIGHT) getString(R.string.light) else getString(R.string.dark)
		numberVal.text = mPrefs.getInt(Constant.KEY_NUMBER, Constant.NUMBER_50).toString()
	}
	
	private fun restart() {
		// finishAffinity closes this activity and those below it in the same task, so the new
		// MainActivity starts on a cleared stack and picks up the saved theme.
		finishAffinity() // close all activities
		startActivity(Intent(applicationContext, MainActivity::class.java))
	}
}
