/*
 * Shared values for theme ids, preference names and keys, request codes and numeric choices.
 */
package com.quadetec.yoho.barcode.constants

class Constant {
    companion object{
        /**
         * Themer compares its theme against THEME_LIGHT and THEME_DARK; any other value makes it
         * apply no colors.
         */
        val THEME_LIGHT = 0
        var PREF_NAME_DEFAULT ="default"
        var REQUEST_CODE_INTEGRATOR = 10001
        var REQUEST_CODE_TAG = 10002
        var THEME_DARK = 1
        var NUMBER_10 = 10
        var NUMBER_20 = 20
        var NUMBER_30 = 30
        var NUMBER_50 = 50
        var NUMBER_100 = 100
        var KEY_THEME = "theme"
        var KEY_NUMBER = "number"
        var KEY_MODEL = "model"
    }
}
