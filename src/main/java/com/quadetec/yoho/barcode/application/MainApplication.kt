/*
 * Initializes LitePal with the application context when the app process starts.
 */
package com.quadetec.yoho.barcode.application

import android.app.Application

import org.litepal.LitePal

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        LitePal.initialize(this)
    }
}
