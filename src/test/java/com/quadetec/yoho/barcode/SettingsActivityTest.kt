/*
 * Settings-screen tests that reuse the main-screen helpers. Each test opens SettingsActivity
 * through MainActivity's toolbar menu and answers a radio or delete dialog. It then checks what
 * landed in the preferences and the database, and how MainActivity looks afterwards.
 */
package com.quadetec.yoho.barcode

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.quadetec.yoho.barcode.activities.MainActivity
import com.quadetec.yoho.barcode.activities.SettingsActivity
import com.quadetec.yoho.barcode.constants.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private fun settings(main: MainActivity): SettingsActivity {
        // Robolectric records the activity the menu item starts but does not run it, so that
        // intent is built into a SettingsActivity here.
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_settings, 0)
        return Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun text(settings: SettingsActivity, id: Int) = settings.findViewById<TextView>(id).text.toString()

    private fun choose(settings: SettingsActivity, row: Int, group: Int, choice: Int) {
        // Opens the choice dialog from a settings row, checks a radio button and presses save;
        // both dialog() calls return that same latest dialog.
        settings.findViewById<View>(row).performClick()
        dialog().findViewById<RadioGroup>(group).check(choice)
        click(dialog(), R.id.saveButton)
    }

    @Test
    fun menuOpensSettingsWithThemeSizeAndVersion() {
        val settings = settings(main())
        // These are the values a fresh start should show: Light theme, size 50 and version 1.0.
        assertEquals(listOf("Light", "50", "1.0"), listOf(R.id.themerVal, R.id.numberVal, R.id.version).map { text(settings, it) })
    }

    @Test
    fun themeChoiceRestartsAppInThatTheme() {
        for ((theme, choice) in listOf(Constant.THEME_DARK to R.id.dark, Constant.THEME_LIGHT to R.id.light)) {
            // Both themes run in one test, so the light pass starts with the dark preferences and
            // the database left by the first; saving a again updates its row by URL rather than
            // adding one.
            save("https://a.com", "a", "2026/12/01 10:00:00", 1)
            val settings = settings(main())
            choose(settings, R.id.themer, R.id.themeGroup, choice)
            assertEquals(theme, prefs().getInt(Constant.KEY_THEME, -1))
            assertTrue(settings.isFinishing)
            // Settings finishes and starts a new activity, which is built here into a fresh
            // MainActivity to check it came up in the chosen theme.
            val main = main(shadowOf(settings).nextStartedActivity)
            val dark = theme == Constant.THEME_DARK
            val colors = (if (dark) listOf(R.color.theme_dark_status_bar, R.color.theme_dark_action_bar, R.color.theme_dark_bg)
                    else listOf(R.color.theme_light_status_bar, R.color.theme_light_action_bar, R.color.theme_light_bg)).map { main.getColor(it) }
            assertEquals(colors, listOf(main.window.statusBarColor,
                    (main.findViewById<View>(R.id.toolbar).background as ColorDrawable).color,
                    (main.findViewById<View>(R.id.recycler).background as ColorDrawable).color))
            val hearts = row(main, 0).let { listOf(it.findViewById<View>(R.id.favor_white), it.findViewById<View>(R.id.favor_black)) }
            // In dark, the white heart shows on row 0 and the black one is gone; in light it is
            // the reverse.
            assertEquals(if (dark) listOf(View.VISIBLE, View.GONE) else listOf(View.GONE, View.VISIBLE), hearts.map { it.visibility })
            // createdFromResId gives the resource the fab's drawable came from: the black scan
            // icon in dark, the white in light.
            assertEquals(if (dark) R.drawable.barcode_scan_black else R.drawable.barcode_scan_white,
                    shadowOf(main.findViewById<android.widget.ImageView>(R.id.fab).drawable).createdFromResId)
        }
    }

    @Test
    fun sizeChoiceIsShownAndTrimsOnNextResume() {
        for (i in 10..31) save("https://$i.com", "$i", "2026/12/01 10:00:$i", 0)
        // The controller is kept, not just the activity, so the same MainActivity can be paused
        // and resumed.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val settings = settings(main.get())
        choose(settings, R.id.number, R.id.numberGroup, R.id.num20)
        assertEquals(20, prefs().getInt(Constant.KEY_NUMBER, -1))
        assertEquals("20", text(settings, R.id.numberVal))
        // The new size applies on resume: 22 links with seconds 10 to 31 are cut to the 20 newest,
        // 31 down to 12.
        main.pause().resume()
        assertEquals((31 downTo 12).map { "$it" }, tags(main.get()))
    }

    @Test
    fun deleteAllRemovesEveryLinkOnlyOnConfirm() {
        save("https://a.com", "a", "2026/12/01 10:00:00", 0)
        save("https://b.com", "b", "2026/12/02 10:00:00", 0)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val settings = settings(main.get())
        settings.findViewById<View>(R.id.delete).performClick()
        click(dialog(), R.id.cancelButton)
        // The list is read again only on resume, hence pause().resume() before each check. Cancel
        // keeps both links, and saveButton, the dialog's confirm, removes all.
        main.pause().resume()
        assertEquals(2, tags(main.get()).size)
        settings.findViewById<View>(R.id.delete).performClick()
        click(dialog(), R.id.saveButton)
        main.pause().resume()
        assertEquals(0, tags(main.get()).size)
    }
}
