/*
 * Holds mutable app-wide settings: a title start margin and scan timeout.
 */
package com.quadetec.yoho.barcode.constants

class Configuration {
    companion object{
        var TITLE_MARGIN_START = 80
        var SCAN_TIMEOUT = 60000L
    }
}
