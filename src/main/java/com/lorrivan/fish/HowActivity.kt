/*
 * Shows a how-to page in a WebView, built as main.html from assets, a header with a back link,
 * how.html and closing tags, while requesting an ad for the adView banner.
 */
package com.lorrivan.fish

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import kotlinx.android.synthetic.main.activity_how.*

class HowActivity : AppCompatActivity() {

    // Assigned in onCreate before loadAd uses it.
    lateinit var mAdView : AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how)

        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        val header = "<div class=\"hdr\"><a class=\"back-ico\" href=\"menu://1\"></a><div>"+getString(R.string.how)+"</div></div><div class=\"hdr-size\"></div>"

        // A failed read becomes an error heading, so the page still loads.
        var fileHead = try { this.assets.open("main.html").bufferedReader().use { it.readText() } } catch (e: Exception) { "<h1>Error, file not read</h1>" }
        var prog = fileHead + header

        fileHead = try  {this.assets.open("how.html").bufferedReader().use { it.readText() } } catch (e: Exception) { "<h1>Error, file not read</h1>" }
        prog += fileHead

        val endLine = "</body></html>"
        val paragraph = prog + endLine

        val webSettings: WebSettings = webIndex.settings
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(false)
        webIndex.setBackgroundColor(Color.TRANSPARENT)

        webIndex.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return when (Uri.parse(url).scheme) {
                    "menu" -> when (Uri.parse(url).host.toString().toIntOrNull()) {
                        1 -> {
                            this@HowActivity.onBackPressed()
                            true }
                        else -> true }
                    "loc" ->{
                        val intent = Intent(this@HowActivity, DietsActivity::class.java)
                        startActivity(intent)
                        true
                    }
                    else -> false }
            }
        }

        // The assets base URL lets relative links in the HTML resolve to asset files.
        webIndex.loadDataWithBaseURL("file:///android_asset/", paragraph,"text/html", "UTF-8",null)
    }
}
