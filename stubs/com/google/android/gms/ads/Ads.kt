/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that no registry serves: only the members
 * that this app calls. It reaches no network and shows no ad.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/** The banner slot that the layouts inflate; it stays empty. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

/** Answers isLoaded once loadAd was called; show() shows nothing. */
class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        // True at once, unlike the SDK's asynchronous load.
        isLoaded = true
    }

    fun show() {}
}

object MobileAds {
    fun initialize(context: Context, appId: String) {}
}
