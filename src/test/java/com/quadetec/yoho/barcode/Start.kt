/*
 * Seeds three links straight into the database, then starts whatever activity the manifest names
 * as launcher rather than naming MainActivity. It reads the toolbar and the laid-out rows, then
 * draws the full window.
 */
package com.quadetec.yoho.barcode

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The start, kept out of the test run (mvn test -Dtest=Start): the app boots as a launcher opens it,
 * with three saved links, prints what the main screen shows and saves its picture as target/main.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        save("https://www.example.com", "example", "2026/12/01 10:00:00", 0)
        save("https://www.wikipedia.org", "wikipedia", "2026/12/02 10:00:00", 1)
        save("https://tw.yahoo.com", "yahoo", "2026/12/03 10:00:00", 0)

        val app = RuntimeEnvironment.getApplication()
        // The !! fails the run if the manifest declares no launcher activity, since the package
        // manager then gives null.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val main = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()

        println("Subtitle: " + main.findViewById<Toolbar>(R.id.toolbar).subtitle)
        val recycler = main.findViewById<RecyclerView>(R.id.recycler)
        // The recycler's children are only the rows laid out on screen, which can be fewer than
        // the adapter's items.
        for (i in 0 until recycler.childCount) {
            val row = recycler.getChildAt(i)
            println(row.findViewById<TextView>(R.id.tagName).text.toString() + "  " + row.findViewById<TextView>(R.id.url).text)
        }
        // Native graphics mode makes draw paint real pixels; the decor view's measured size covers
        // the whole window, toolbar included.
        val screen = main.window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        // The path is relative to the working directory; if target does not exist,
        // FileOutputStream throws.
        FileOutputStream("target/main.png").use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
