/*
 * Shows a list of LinkModel rows, each with its tag, its url and a favourite toggle. Taps, long
 * presses and favourite toggles go to an ItemOperationCb, together with the row's current adapter
 * position and its model. The list is read as given on every count and bind, so changes to it
 * appear only once the caller notifies the adapter. Each holder picks its favourite button from
 * Themer.mTheme when it is created: light shows the black button, dark shows the white one, and
 * only the visible button gets a listener.
 */
package com.quadetec.yoho.barcode.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.ivbaranov.mfb.MaterialFavoriteButton
import com.quadetec.yoho.barcode.R
import com.quadetec.yoho.barcode.callbacks.ItemOperationCb
import com.quadetec.yoho.barcode.constants.Constant
import com.quadetec.yoho.barcode.models.LinkModel
import com.quadetec.yoho.barcode.utils.Themer

class LinkAdapter(private val activity: Activity,
                  private val links: List<LinkModel>,
                  private val operationCb: ItemOperationCb?) :
        RecyclerView.Adapter<LinkAdapter.LinkHolder>() {

    /**
     * Inner, so its listeners can reach the adapter's getItem.
     */
    inner class LinkHolder(view: View, operationCb: ItemOperationCb?) :
            RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {
        var callback = operationCb

        val tag = view.findViewById<TextView>(R.id.tagName)

        val url = view.findViewById<TextView>(R.id.url)

        val favorBlack = view.findViewById<MaterialFavoriteButton>(R.id.favor_black)

        val favorWhite = view.findViewById<MaterialFavoriteButton>(R.id.favor_white)

        init {
            view.setOnClickListener(this)
            view.setOnLongClickListener(this)

            // apply the theme colors
            Themer.setWidgetColor(tag)
            Themer.setWidgetColor(url)

            // The theme is read once, here. If it matches neither constant, both buttons keep
            // their layout visibility and neither reports changes.
            when (Themer.mTheme) {
                Constant.THEME_LIGHT -> {
                    favorWhite.visibility = View.GONE
                    favorBlack.visibility = View.VISIBLE
                    favorBlack.setOnFavoriteChangeListener(object : MaterialFavoriteButton.OnFavoriteChangeListener {
                        override fun onFavoriteChanged(buttonView: MaterialFavoriteButton, favorite: Boolean) {
                            // A checked star is reported as 1 and an unchecked one as 0, the same
                            // encoding that onBindViewHolder compares against.
                            if (adapterPosition != RecyclerView.NO_POSITION) callback?.onFavoriteChanged(adapterPosition, getItem(adapterPosition), if (favorite) 1 else 0)
                        }

                    })
                }

                Constant.THEME_DARK -> {
                    favorBlack.visibility = View.GONE
                    favorWhite.visibility = View.VISIBLE
                    favorWhite.setOnFavoriteChangeListener(object : MaterialFavoriteButton.OnFavoriteChangeListener {
                        override fun onFavoriteChanged(buttonView: MaterialFavoriteButton, favorite: Boolean) {
                            if (adapterPosition != RecyclerView.NO_POSITION) callback?.onFavoriteChanged(adapterPosition, getItem(adapterPosition), if (favorite) 1 else 0)
                        }
                    })
                }
            }
        }

        override fun onClick(v: View?) {
            // adapterPosition is NO_POSITION while a layout change is pending; such a tap is ignored,
            // as getItem would index out of range.
            if (adapterPosition != RecyclerView.NO_POSITION) callback?.onSingleClicked(adapterPosition, getItem(adapterPosition))
        }

        override fun onLongClick(v: View?): Boolean {
            if (adapterPosition != RecyclerView.NO_POSITION) callback?.onLongClicked(adapterPosition, getItem(adapterPosition))
            // Returning true consumes the press, so no click follows it, even when the position
            // was unknown and nothing was reported.
            return true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkHolder {
        // attachToRoot is false because the RecyclerView adds the row itself; passing the parent
        // still applies its layout params.
        return LinkHolder(LayoutInflater.from(activity).inflate(R.layout.item_link, parent, false), operationCb)
    }

    override fun getItemCount() = links.size

    override fun onBindViewHolder(holder: LinkHolder, position: Int) {
        val model = links[position]
        holder.tag.text = model.tag
        holder.url.text = model.url
        // Both buttons are set so the hidden one stays in step if the theme changes; binding shows the
        // stored value without reporting it as the user's change.
        holder.favorBlack.setFavoriteSuppressListener(model.favorite == 1)
        holder.favorWhite.setFavoriteSuppressListener(model.favorite == 1)
    }

    /**
     * Indexes the list directly, so any position outside 0 until the list size throws, including
     * NO_POSITION (-1). The holders check for NO_POSITION first.
     */
    fun getItem(position: Int): LinkModel = links[position]
}
