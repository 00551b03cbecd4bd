/*
 * Applies light or dark colors to an activity's status bar and toolbar and to single widgets,
 * based on a theme id kept in shared static state. setTheme stores the theme and a Context, and
 * both color methods read those fields. setTheme must therefore run first, or reading the lateinit
 * context throws. Widgets are matched by runtime class in a fixed order, and unmatched views are
 * colored as dividers.
 */
package com.quadetec.yoho.barcode.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.github.ivbaranov.mfb.MaterialFavoriteButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.quadetec.yoho.barcode.R
import com.quadetec.yoho.barcode.constants.Constant.Companion.THEME_DARK
import com.quadetec.yoho.barcode.constants.Constant.Companion.THEME_LIGHT

class Themer {

    companion object {
        /**
         * This defaults to THEME_LIGHT, so the light branch runs even when setTheme was never
         * called, and it then fails on mContext.
         */
        var mTheme = THEME_LIGHT
        /**
         * All color, color-state-list and drawable lookups go through this context, except the
         * status bar colors, which are read from the activity.
         */
        lateinit var mContext: Context
        /**
         * This replaces both shared fields. Later color calls use the new theme, but views colored
         * earlier keep their colors until they are recolored.
         */
        fun setTheme(context:Context,theme: Int) {
            mTheme = theme
            mContext = context
        }

        /**
         * The activity's layout must contain a Toolbar with id toolbar that has an overflow icon,
         * or the !! throws.
         */
        fun setStatusAndActionBarColor(activity: Activity) {
            if (mTheme == THEME_LIGHT) {
                activity.window.statusBarColor = activity.resources.getColor(R.color.theme_light_status_bar)
                // Assigning the flag asks for dark status bar icons, and it replaces any other
                // system UI flags on the decor view.
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                activity.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(mContext.resources.getColor(R.color.theme_light_action_bar))
                activity.findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(mContext.resources.getColor(R.color.theme_light_title))
                activity.findViewById<Toolbar>(R.id.toolbar).setSubtitleTextColor(mContext.resources.getColor(R.color.theme_light_sub_title))
                // SRC_ATOP tints only the icon's existing pixels black, so its shape is kept.
                activity.findViewById<Toolbar>(R.id.toolbar).overflowIcon!!.setColorFilter(Color.BLACK,PorterDuff.Mode.SRC_ATOP)
            } else if (mTheme == THEME_DARK) {
                activity.window.statusBarColor = activity.resources.getColor(R.color.theme_dark_status_bar)
                activity.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(mContext.resources.getColor(R.color.theme_dark_action_bar))
                activity.findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(mContext.resources.getColor(R.color.theme_dark_title))
                activity.findViewById<Toolbar>(R.id.toolbar).setSubtitleTextColor(mContext.resources.getColor(R.color.theme_dark_sub_title))
                activity.findViewById<Toolbar>(R.id.toolbar).overflowIcon!!.setColorFilter( Color.WHITE,PorterDuff.Mode.SRC_ATOP)
            }
        }

        /**
         * Colors one view by its runtime type, and the first matching branch wins. A RadioButton
         * and a TextInputEditText are both TextViews, so they must be checked before the plain
         * TextView branch.
         */
        fun setWidgetColor(view: View) {
            if (mTheme == THEME_LIGHT) {
                if (view is TextInputEditText) {
                    view.setTextColor(mContext.resources.getColor(R.color.black))
                } else if (view is RadioButton) {
                    view.setTextColor(mContext.resources.getColor(R.color.theme_light_text))
                    view.buttonTintList = mContext.resources.getColorStateList(R.color.theme_light_radio)
                } else if (view is LinearLayout || view is RecyclerView) {
                    view.setBackgroundColor(mContext.resources.getColor(R.color.theme_light_bg))
                } else if (view is TextView) {
                    view.setTextColor(mContext.resources.getColor(R.color.theme_light_text))
                    view.setLinkTextColor(mContext.resources.getColor(R.color.theme_light_text))
                } else if (view is FloatingActionButton){
                    view.backgroundTintList = mContext.resources.getColorStateList(R.color.theme_light_fab)
                    // The light theme pairs the FAB tint with the white scan icon, and the dark
                    // theme uses the black one.
                    view.setImageDrawable(mContext.resources.getDrawable(R.drawable.barcode_scan_white))
                } else if (view is MaterialFavoriteButton) {
                    view.setType(MaterialFavoriteButton.STYLE_HEART)
                    view.setColor(MaterialFavoriteButton.STYLE_BLACK)
                } else {
                    view.setBackgroundColor(mContext.resources.getColor(R.color.theme_light_divider))
                }
            } else if (mTheme == THEME_DARK) {
                if (view is TextInputEditText) {
                    view.setTextColor(mContext.resources.getColor(R.color.white))
                } else if (view is RadioButton) {
                    view.setTextColor(mContext.resources.getColor(R.color.theme_dark_text))
                    view.buttonTintList = mContext.resources.getColorStateList(R.color.theme_dark_radio)
                } else if (view is LinearLayout || view is RecyclerView) {
                    view.setBackgroundColor(mContext.resources.getColor(R.color.theme_dark_bg))
                } else if (view is TextView) {
                    view.setTextColor(mContext.resources.getColor(R.color.theme_dark_text))
                    view.setLinkTextColor(mContext.resources.getColor(R.color.theme_dark_text))
                } else if (view is FloatingActionButton){
                    view.backgroundTintList = mContext.resources.getColorStateList(R.color.theme_dark_fab)
                    view.setImageDrawable(mContext.resources.getDrawable(R.drawable.barcode_scan_black))
                } else if (view is MaterialFavoriteButton) {
                    view.setType(MaterialFavoriteButton.STYLE_HEART)
                    view.setColor(MaterialFavoriteButton.STYLE_WHITE)
                } else {
                    view.setBackgroundColor(mContext.resources.getColor(R.color.theme_dark_divider))
                }
            }
        }
    }
}
