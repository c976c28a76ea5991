package com.lorrivan.fish

import android.app.Activity
import android.content.Context
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The HTML that the activity's WebView last loaded. */
fun Activity.page(id: Int = R.id.webIndex): String =
    shadowOf(findViewById<WebView>(id)).lastLoadDataWithBaseURL.data

/** Taps a link of the page, as the WebView hands it to the activity's client. */
fun Activity.tap(url: String, id: Int = R.id.webIndex): Boolean {
    val web = findViewById<WebView>(id)
    // The client is called directly, as the WebView would on a click; its result is returned
    // unchanged.
    return shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
}

/**
 * The same preferences file that the app reads and writes.
 */
fun settings() = RuntimeEnvironment.getApplication()
    .getSharedPreferences("mysettings", Context.MODE_PRIVATE)
