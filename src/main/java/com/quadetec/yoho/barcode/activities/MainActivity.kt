/*
 * MainActivity keeps a history of scanned links in a LitePal database and shows it in a list. From
 * that list the user can start a ZXing scan, mark favourites, edit a tag or delete an entry. The
 * floating button starts a scan through the integrator. The result comes back in onActivityResult,
 * where it is saved by url. After a successful save the history is trimmed to the configured
 * limit, reloaded, and a dialog offers to open the link. onResume also trims and reloads. mLinks
 * is the single list shared with LinkAdapter, so every reload clears and refills it in place and
 * then notifies the adapter.
 */
package com.quadetec.yoho.barcode.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.zxing.integration.android.IntentIntegrator
import com.quadetec.yoho.barcode.R
import com.quadetec.yoho.barcode.adapters.LinkAdapter
import com.quadetec.yoho.barcode.callbacks.ItemOperationCb
import com.quadetec.yoho.barcode.constants.Configuration
import com.quadetec.yoho.barcode.constants.Constant
import com.quadetec.yoho.barcode.models.LinkModel
import com.quadetec.yoho.barcode.utils.Themer
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import kotlinx.android.synthetic.main.activity_main.*
import org.litepal.LitePal

class MainActivity : BaseActivity(), ItemOperationCb {

    /*******************
     *
     * vals & vars
     *
     */
    private val TAG = MainActivity::class.java.simpleName

    /**
     * Built in init(). startScan uses a safe call, so a scan requested while this is still null
     * does nothing.
     */
    private var mIntegrator: IntentIntegrator? = null

    /**
     * This same instance is handed to LinkAdapter in initView. Reassigning it instead of mutating
     * it would leave the adapter showing the old list.
     */
    internal var mLinks: MutableList<LinkModel> = ArrayList()


    /*******************
     *
     * callback api
     *
     */

    override fun getResourceId(): Int {
        if (DBG) Log.i(TAG, "getResourceId()")
        return R.layout.activity_main
    }

    override fun init() {
        if (DBG) Log.i(TAG, "init()")
        mIntegrator = initZxingIntegrator(this)
        setDefaultPrefs()
    }

    override fun initView() {
        if (DBG) Log.i(TAG, "initView()")

        setSupportActionBar(toolbar)

        toolbar.titleMarginStart = Configuration.TITLE_MARGIN_START
        toolbar.subtitle = resources.getString(R.string.history)
        Themer.setStatusAndActionBarColor(this)
        Themer.setWidgetColor(recycler)

        Themer.setWidgetColor(fab)
        fab.setOnClickListener { startScan() }

        recycler.layoutManager = LinearLayoutManager(applicationContext)
        // The activity is passed as the ItemOperationCb, so favourite, click and long-click events
        // from rows come back to the overrides below.
        recycler.adapter = LinkAdapter(this, mLinks, this)

    }

    /*******************
     *
     * callback listener
     *
     */

    override fun onFavoriteChanged(position: Int, model: LinkModel, favor: Int) {
        // Update and refresh
        model.favorite = favor
        // Every field is zero-padded, so comparing these strings gives time order, which the "date
        // DESC" sort relies on. Stamping a new date moves the entry to the top of its favourite
        // group.
        val date = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                .format(Date())
        model.date = date
        // Matching on url updates the existing row instead of inserting a duplicate. The
        // listener's boolean reports whether the save succeeded.
        model.saveOrUpdateAsync("url = ?", model.url)
                .listen {
                    // Refresh only after the save has finished
                    if (it) {
                        runOnUiThread({
                            queryLinkModel()
                        })
                    }
                }
    }


    override fun onSingleClicked(position: Int, model: LinkModel) {
        val intent = Intent(this, TagActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable(Constant.KEY_MODEL, model)
        intent.putExtras(bundle)
        // The model travels as a Serializable. The edited copy returns through onActivityResult
        // under REQUEST_CODE_TAG.
        startActivityForResult(intent, Constant.REQUEST_CODE_TAG)
    }

    override fun onLongClicked(position: Int, model: LinkModel) {
        showDeleteDialog(model)
    }

    override fun onResume() {
        if (DBG) Log.i(TAG, "onResume()")
        super.onResume()
        // After each app resumes, check and delete scan link history according to configuration
        deleteLinkModels()
        // Query history records after resume
        queryLinkModel()
    }

    /*******************
     *
     * custom methods
     *
     */


    private fun setDefaultPrefs() {
        // Defaults are written only when a key is absent, so values the user chose in settings are
        // never overwritten.
        if (!mPrefs.contains(Constant.KEY_THEME)) {
            mPrefs.edit().putInt(Constant.KEY_THEME, Constant.THEME_LIGHT).apply()
        }

        if (!mPrefs.contains(Constant.KEY_NUMBER)) {
            mPrefs.edit().putInt(Constant.KEY_NUMBER, Constant.NUMBER_50).apply()
        }
    }

    private fun initZxingIntegrator(activity: Activity): IntentIntegrator {
        if (DBG) Log.i(TAG, "initZxingIntegrator()")
        val i = IntentIntegrator(activity)
        i.setCameraId(0)
        i.setBeepEnabled(true)
        i.setOrientationLocked(true)
        i.setTimeout(Configuration.SCAN_TIMEOUT)
        // This request code selects the scan branch in onActivityResult.
        i.setRequestCode(Constant.REQUEST_CODE_INTEGRATOR)
        i.setCaptureActivity(CaptureActivityPortrait::class.java)
        return i
    }

    private fun startScan() {
        if (DBG) Log.i(TAG, "startScan()")
        mIntegrator?.initiateScan()
    }

    /**
     * After the scan link is successful, a dialog box pops up
     *
     * @param url link address
     */
    fun showUrlDialog(url: String) {
        val view = LayoutInflater.from(this)
                .inflate(R.layout.dlg_url, null)
        val layout = view.findViewById<LinearLayout>(R.id.container)
        val title = view.findViewById<TextView>(R.id.title)
        val subtitle = view.findViewById<TextView>(R.id.subtitle)
        val cancel = view.findViewById<TextView>(R.id.cancel)
        val go = view.findViewById<TextView>(R.id.go)

        Themer.setWidgetColor(layout)
        Themer.setWidgetColor(title)
        Themer.setWidgetColor(subtitle)
        Themer.setWidgetColor(cancel)
        Themer.setWidgetColor(go)

        subtitle.text = url
        val dialog = AlertDialog.Builder(this)
                .create()
        // Zero spacing lets the custom layout fill the dialog without the default padding.
        dialog.setView(view, 0, 0, 0, 0)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        cancel.setOnClickListener { dialog.dismiss() }
        // Listeners are attached after show(). The lambdas capture the dialog so each button can
        // dismiss it.
        go.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }
    }

    /**
     * Display the long press confirmation delete dialog
     *
     * @param model LinkModel
     */
    private fun showDeleteDialog(model: LinkModel) {
        val view = LayoutInflater.from(this)
                .inflate(R.layout.dlg_delete_single, null)
        val layout = view.findViewById<LinearLayout>(R.id.container)
        val title = view.findViewById<TextView>(R.id.title)
        val subtitle = view.findViewById<TextView>(R.id.subtitle)
        val cancel = view.findViewById<TextView>(R.id.cancel)
        val confirm = view.findViewById<TextView>(R.id.confirm)

        Themer.setWidgetColor(layout)
        Themer.setWidgetColor(title)
        Themer.setWidgetColor(subtitle)
        Themer.setWidgetColor(cancel)
        Themer.setWidgetColor(confirm)

        val dialog = AlertDialog.Builder(this)
                .create()
        dialog.setView(view, 0, 0, 0, 0)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        cancel.setOnClickListener { dialog.dismiss() }
        confirm.setOnClickListener {

            // The delete runs asynchronously and the dialog closes without waiting. The list is
            // reloaded only when at least one row was actually removed.
            model.deleteAsync()
                    .listen { rowsAffected ->
                        if (rowsAffected > 0) {
                            queryLinkModel()
                        }
                    }
            dialog.dismiss()
        }
    }

    /**
     * After an arbitrary data change, all data starts to be fetched according to the scan time or favorite.
     */
    fun queryLinkModel() {
        // Favourites come first, then newest first. For example, an old favourite is listed above
        // an unfavourited link scanned a moment ago.
        LitePal.order("favorite DESC, date DESC")
                .findAsync(LinkModel::class.java)
                .listen { list ->
                    if (list.size >= 0) {
                        runOnUiThread({
                            // The list is cleared and refilled in place on the UI thread because
                            // the adapter holds this exact list.
                            mLinks.clear()
                            mLinks.addAll(list)
                            recycler.adapter?.notifyDataSetChanged()
                        })
                    }
                }
    }


    /**
     * Return the LinkModel associated with the scanned link
     *
     * @param url link address
     * @return LinkModel
     */
    private fun getLinkModel(url: String): LinkModel? {
        // Searches the in-memory list from the last query, not the database, and returns the first
        // entry whose url matches exactly.
        for (l in mLinks) {
            if (l.url == url) {
                return l
            }
        }
        return null
    }

    /**
     * Clean up scan link history based on configuration information
     */
    fun deleteLinkModels() {
        if (DBG) Log.i(TAG, "deleteLinkModels()")
        // The history limit chosen in settings, falling back to NUMBER_50.
        val number = mPrefs.getInt(Constant.KEY_NUMBER, Constant.NUMBER_50)

        LitePal.order("favorite DESC, date DESC")
                .findAsync(LinkModel::class.java)
                .listen { list ->
                    if (list.size > number) {
                        val ids = ArrayList<Long>()
                        // Rows are walked from the end of the sorted list down to the limit index.
                        // With 53 rows and a limit of 50, indices 52, 51 and 50 are collected, so
                        // the three lowest-ranked rows go. Non-favourites are removed before
                        // favourites, but favourites are removed too if they alone exceed the
                        // limit.
                        for (i in list.size - 1 downTo number) {
                            ids.add(list[i].id)
                        }
                        for (id in ids) {
                            // Each id gets its own asynchronous delete with an empty listener, so
                            // nothing here refreshes the list afterwards.
                            LitePal.deleteAsync(LinkModel::class.java, id)
                                    .listen { }
                        }
                    }
                }
    }
    /*******************
     *
     * action menu
     *
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId

        // Only the settings item is handled here; everything else goes to the superclass.
        return if (id == R.id.action_settings) {
            startActivity(Intent(this, SettingsActivity::class.java))
            true
        } else super.onOptionsItemSelected(item)

    }

    /*******************
     *
     * activity result
     *
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_CODE_INTEGRATOR) {

            val res = IntentIntegrator.parseActivityResult(resultCode, data)
            // Contents are null when the scan produced nothing, for example when it was cancelled,
            // and then nothing is stored.
            if (res.contents != null) {
                val url = res.contents
                // return the new time to save
                val date = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                        .format(Date())

                val temp = url.replace("https://", "")
                        .replace("http://", "")
                        .replace("www.", "")
                        .replace("tw.", "")
                        .replace(".tw", "").replace(".com", "")
                        .replace("/", "")
                val temps = temp.split(".")
                // With no dot left, the whole stripped string becomes the tag.
                val tag = if (temps.isNotEmpty()) temps[0] else ""

                // A link already in the history keeps its tag and favourite flag and only gets a
                // fresh date. A new link starts unfavourited with the derived tag.
                val linkModel = getLinkModel(url)
                val model: LinkModel
                if (linkModel == null) {
                    model = LinkModel(url, tag, date, 0)
                } else {
                    model = LinkModel(url, linkModel.tag, date, linkModel.favorite)
                }
                model.saveOrUpdateAsync("url = ?", url)
                        .listen {
                            // Only after a successful save are the history trimmed, reloaded and
                            // the open-link dialog shown. A failed save shows a toast instead.
                            if (it) {
                                runOnUiThread({
                                    deleteLinkModels()
                                    queryLinkModel()
                                    showUrlDialog(url)
                                })
                            } else {
                                Toast.makeText(applicationContext,
                                        getString(R.string.store_fail), Toast.LENGTH_LONG).show()
                            }
                        }
            }

        } else if (requestCode == Constant.REQUEST_CODE_TAG && resultCode == Activity.RESULT_OK) {
            // The edited model comes back as a Serializable extra from TagActivity. It is handled
            // only when TagActivity returned RESULT_OK.
            val model = data?.extras?.getSerializable(Constant.KEY_MODEL) as LinkModel
            // Saving by url overwrites the stored row with the edited fields before the list is
            // reloaded.
            model.saveOrUpdateAsync("url = ?", model.url)
                    .listen {
                        if (it) {
                            runOnUiThread({
                                queryLinkModel()
                            })
                        }
                    }
        }
    }

}
