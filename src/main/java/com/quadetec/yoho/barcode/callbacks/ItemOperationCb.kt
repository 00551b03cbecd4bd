/*
 * Callback for list item actions, each receiving the item's adapter position and its LinkModel.
 */
package com.quadetec.yoho.barcode.callbacks

import com.quadetec.yoho.barcode.models.LinkModel

interface ItemOperationCb {
    fun onFavoriteChanged(position: Int, model: LinkModel, favor: Int)
    fun onLongClicked(position: Int, model: LinkModel)
    fun onSingleClicked(position: Int, model: LinkModel)
}
