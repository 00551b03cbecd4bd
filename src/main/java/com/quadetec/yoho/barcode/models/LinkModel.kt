/*
 * Stores one link as a LitePal table row; url must be present and unique, while the tag, date and
 * favorite columns allow null.
 */
package com.quadetec.yoho.barcode.models

import java.io.Serializable

import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

data class LinkModel(
    @Column(nullable = false,unique = true) val url:String,
    @Column(nullable = true) var tag:String?,
    @Column(nullable = true) var date:String,
    @Column(nullable = true) var favorite:Int?
):LitePalSupport(),Serializable{
    var id : Long = 0L
}
