/*
 * Holds a single read-only DEBUG flag, set to false.
 */
package com.quadetec.yoho.barcode.utils

class Debugger {
    companion object{
        val DEBUG = false
    }
}
