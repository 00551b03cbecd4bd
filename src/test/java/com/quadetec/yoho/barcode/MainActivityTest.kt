/*
 * Main-screen tests under Robolectric. The top-level helpers are shared with the settings tests:
 * they seed links through the model's saveOrUpdateAsync, build MainActivity, read the adapter's
 * items, fetch laid-out rows and fake a scan result. Each test saves links first, then builds the
 * activity so that its start loads them. It then acts on rows, dialogs or result intents and
 * checks the adapter order and stored fields. The preferences file and the database are the state
 * the helpers and the activity share.
 */
package com.quadetec.yoho.barcode

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.client.android.Intents
import com.quadetec.yoho.barcode.activities.CaptureActivityPortrait
import com.quadetec.yoho.barcode.activities.MainActivity
import com.quadetec.yoho.barcode.activities.TagActivity
import com.quadetec.yoho.barcode.adapters.LinkAdapter
import com.quadetec.yoho.barcode.constants.Constant
import com.quadetec.yoho.barcode.models.LinkModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * This is the same preferences file the app uses, opened with mode 0 (private), so a test can set
 * the theme or list size before the app reads it, or check what the app wrote.
 */
fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREF_NAME_DEFAULT, 0)

/**
 * listen gets an empty callback, so whether the row was stored is dropped; with the LitePal calls
 * here running at once, the row exists when save returns.
 */
fun save(url: String, tag: String, date: String, favorite: Int?) =
        LinkModel(url, tag, date, favorite).saveOrUpdateAsync("url = ?", url).listen { }

/**
 * setup() runs create, start, resume and makes the activity visible, so whatever the activity does
 * on start and resume (defaults, loading, trimming) is done on return.
 */
fun main(intent: Intent? = null): MainActivity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

/**
 * This copies the adapter's items in adapter order and needs no layout pass, unlike row.
 */
fun links(main: MainActivity): List<LinkModel> {
    val adapter = main.findViewById<RecyclerView>(R.id.recycler).adapter as LinkAdapter
    return List(adapter.itemCount) { adapter.getItem(it) }
}

fun tags(main: MainActivity) = links(main).map { it.tag }

/** The row at that position, as the list lays it out now. */
fun row(main: MainActivity, position: Int): View {
    // Runs queued main-looper work such as a pending layout, so a view holder exists at that
    // position; without it findViewHolderForAdapterPosition can give null and the !! throws.
    shadowOf(Looper.getMainLooper()).idle()
    return main.findViewById<RecyclerView>(R.id.recycler).findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * Clicks the scan button, then answers the activity started for a result with RESULT_OK and url as
 * the scan text; a null url gives a result with no text.
 */
fun scan(main: MainActivity, url: String?) {
    main.findViewById<View>(R.id.fab).performClick()
    val scan = shadowOf(main).nextStartedActivityForResult
    shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, url))
}

fun click(dialog: AlertDialog, id: Int) = dialog.findViewById<View>(id).performClick()

/**
 * This is the most recent alert dialog shown, so after a second dialog opens the first is no
 * longer returned.
 */
fun dialog() = ShadowAlertDialog.getLatestAlertDialog()

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startWritesDefaultsAndShowsFavouritesFirstThenNewest() {
        save("https://a.com", "a", "2026/12/01 10:00:00", 0)
        save("https://b.com", "b", "2026/12/02 10:00:00", 0)
        save("https://c.com", "c", "2026/11/01 10:00:00", 1)
        // c is the only favourite, so it leads though oldest; b (12/02) comes before a (12/01).
        // Start also writes light theme and size 50 into the empty preferences.
        val main = main()
        assertEquals(Constant.THEME_LIGHT, prefs().getInt(Constant.KEY_THEME, -1))
        assertEquals(50, prefs().getInt(Constant.KEY_NUMBER, -1))
        assertEquals("History", main.findViewById<Toolbar>(R.id.toolbar).subtitle)
        assertEquals(listOf("c", "b", "a"), tags(main))
        assertEquals("b", row(main, 1).findViewById<TextView>(R.id.tagName).text)
    }

    @Test
    fun scanOpensPortraitCaptureScreenWithSavedTheme() {
        val main = main()
        // The theme is saved only after MainActivity started, so only a later read of the
        // preference can give the capture screen its dark status bar.
        prefs().edit().putInt(Constant.KEY_THEME, Constant.THEME_DARK).commit()
        main.findViewById<View>(R.id.fab).performClick()
        val scan = shadowOf(main).nextStartedActivityForResult
        assertEquals(Constant.REQUEST_CODE_INTEGRATOR, scan.requestCode)
        val capture = Robolectric.buildActivity(CaptureActivityPortrait::class.java, scan.intent).setup().get()
        assertEquals(capture.getColor(R.color.theme_dark_status_bar), capture.window.statusBarColor)
    }

    @Test
    fun scannedLinkIsSavedWithItsTagShownFirstAndOpened() {
        save("https://a.com", "a", "2026/12/01 10:00:00", 0)
        val main = main()
        // The new link is expected first with tag google, ahead of the older a. The dialog shows
        // the full URL, and Go starts a VIEW intent for it and closes the dialog.
        scan(main, "https://www.google.com.tw/")
        assertEquals(listOf("google", "a"), tags(main))
        val dialog = dialog()
        assertEquals("https://www.google.com.tw/", dialog.findViewById<TextView>(R.id.subtitle).text)
        click(dialog, R.id.go)
        val go = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, go.action)
        assertEquals(Uri.parse("https://www.google.com.tw/"), go.data)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun rescanKeepsTagAndFavouriteAndCancelledScanSavesNothing() {
        save("https://a.com", "mine", "2026/01/01 10:00:00", 1)
        val main = main()
        // Rescanning a saved URL updates its row: tag and favourite stay, only the date changes,
        // and there is still one row.
        scan(main, "https://a.com")
        click(dialog(), R.id.cancel)
        assertFalse(dialog().isShowing)
        val link = links(main).single()
        assertEquals("mine" to 1, link.tag to link.favorite)
        assertNotEquals("2026/01/01 10:00:00", link.date)
        scan(main, null)
        assertEquals(1, links(main).size)
    }

    @Test
    fun failedSaveShowsToast() {
        val main = main()
        // The database refuses every new row, as a full disk would.
        main.openOrCreateDatabase("litepal.db", 0, null).use {
            it.execSQL("CREATE TRIGGER full BEFORE INSERT ON LinkModel BEGIN SELECT RAISE(ABORT, 'full'); END")
        }
        // The insert aborts, so saveOrUpdate gives false; the app must then show store_fail and
        // add nothing to the list.
        scan(main, "https://a.com")
        assertEquals(main.getString(R.string.store_fail), ShadowToast.getTextOfLatestToast())
        assertEquals(0, links(main).size)
    }

    @Test
    fun heartStoresFavouriteAndListResorts() {
        save("https://a.com", "a", "2026/12/01 10:00:00", 0)
        save("https://b.com", "b", "2026/12/02 10:00:00", 0)
        val main = main()
        // a, the older link, sits at position 1. Hearting it moves it to the top, so the second
        // tap at position 0 hits a again. Clearing it leaves a before the newer b, so the list is
        // not re-sorted by date then.
        row(main, 1).findViewById<View>(R.id.favor_black).performClick()
        assertEquals(listOf("a" to 1, "b" to 0), links(main).map { it.tag to it.favorite })
        row(main, 0).findViewById<View>(R.id.favor_black).performClick()
        assertEquals(listOf("a" to 0, "b" to 0), links(main).map { it.tag to it.favorite })
    }

    private fun editTag(main: MainActivity, confirm: Boolean, text: String) {
        // A tap opens TagActivity for a result. Its field must hold the row's tag with the cursor
        // at the end (3 for "old").
        row(main, 0).performClick()
        val edit = shadowOf(main).nextStartedActivityForResult
        val tag = Robolectric.buildActivity(TagActivity::class.java, edit.intent).setup().get()
        val field = tag.findViewById<EditText>(R.id.edit)
        assertEquals("old" to 3, field.text.toString() to field.selectionStart)
        field.setText(text)
        tag.findViewById<View>(if (confirm) R.id.confirm else R.id.cancel).performClick()
        assertEquals(if (confirm) Activity.RESULT_OK else Activity.RESULT_CANCELED, shadowOf(tag).resultCode)
        // The tag screen's result code and data are handed back to MainActivity as a real return
        // from that screen would deliver them.
        shadowOf(main).receiveResult(edit.intent, shadowOf(tag).resultCode, shadowOf(tag).resultIntent)
    }

    @Test
    fun rowTapEditsTagInTagScreenOnlyOnConfirm() {
        save("https://a.com", "old", "2026/12/01 10:00:00", 0)
        val main = main()
        editTag(main, false, "news")
        assertEquals(listOf("old"), tags(main))
        // Confirmed text is trimmed: "  news  " is stored as "news".
        editTag(main, true, "  news  ")
        assertEquals(listOf("news"), tags(main))
    }

    @Test
    fun longPressDeletesLinkOnlyOnConfirm() {
        save("https://a.com", "a", "2026/12/01 10:00:00", 0)
        save("https://b.com", "b", "2026/12/02 10:00:00", 0)
        val main = main()
        row(main, 0).performLongClick()
        click(dialog(), R.id.cancel)
        assertEquals(listOf("b", "a"), tags(main))
        row(main, 0).performLongClick()
        // This holds a's row view from before the delete. After confirming, b is gone and the next
        // layout has not run yet.
        val next = row(main, 1)
        click(dialog(), R.id.confirm)
        // A tap, long press or heart before the list is laid out again has no position and does nothing.
        next.performClick()
        next.performLongClick()
        next.findViewById<View>(R.id.favor_black).performClick()
        // No tag screen was started, a was neither deleted nor hearted.
        assertEquals(null, shadowOf(main).nextStartedActivityForResult)
        assertEquals(listOf("a" to 0), links(main).map { it.tag to it.favorite })
    }

    @Test
    fun resumeTrimsTheOldestPastTheChosenSize() {
        prefs().edit().putInt(Constant.KEY_NUMBER, 10).commit()
        for (i in 10..21) save("https://$i.com", "$i", "2026/12/01 10:00:$i", 0)
        val main = main()
        // With size 10 and twelve links whose dates differ only in seconds 10 to 21, the ten
        // newest (21 down to 12) stay and 10 and 11 are dropped.
        assertEquals((21 downTo 12).map { "$it" }, tags(main))
    }
}
