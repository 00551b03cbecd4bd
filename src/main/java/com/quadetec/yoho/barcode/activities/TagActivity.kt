/*
 * Lets the user rename the tag of a LinkModel that arrives in the launching intent's extras under
 * Constant.KEY_MODEL. initView reads mModel, so init must run before it, or the lateinit access
 * throws. Cancel returns RESULT_CANCELED with no data. Confirm writes the trimmed text back into
 * the model and returns it as RESULT_OK under the same key.
 */
package com.quadetec.yoho.barcode.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import com.quadetec.yoho.barcode.R
import com.quadetec.yoho.barcode.constants.Constant
import com.quadetec.yoho.barcode.models.LinkModel
import com.quadetec.yoho.barcode.utils.Themer
import kotlinx.android.synthetic.main.activity_tag.*

class TagActivity : BaseActivity(), View.OnClickListener {
    private val TAG = TagActivity::class.java.simpleName

    private lateinit var mModel: LinkModel


    override fun getResourceId(): Int {
        // Window features must be requested before content is added, so this only works while the
        // layout has not yet been set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        return R.layout.activity_tag
    }

    override fun init() {
        if (DBG) Log.i(TAG, "init()")

        // With no extras or no entry under the key, the cast of null to the non-null type throws,
        // so callers must always supply the model.
        mModel = intent.extras?.getSerializable(Constant.KEY_MODEL) as LinkModel
    }

    override fun initView() {
        if (DBG) Log.i(TAG, "initView()")

        Themer.setWidgetColor(container)
        Themer.setWidgetColor(titleLbl)
        Themer.setWidgetColor(edit)
        Themer.setWidgetColor(cancel)
        Themer.setWidgetColor(confirm)

        val tag = mModel.tag.toString()
        tagName.requestFocus()
        tagName.editText?.setText(tag)
        // Puts the caret after the last character, e.g. tag "work" gives position 4.
        tagName.editText?.setSelection(tag.length)
        cancel.setOnClickListener(this)
        confirm.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancel -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            R.id.confirm -> {
                val tag = tagName.editText?.text.toString()
                // Surrounding spaces are dropped, so "  work " is stored as "work".
                mModel.tag = tag.trim()

                val intent = Intent()
                val bundle = Bundle()
                bundle.putSerializable(Constant.KEY_MODEL, mModel)
                intent.putExtras(bundle)

                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

}
