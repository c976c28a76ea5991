package com.lorrivan.fish

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class DietActivity : AppCompatActivity() {
    lateinit var mAdView: AdView
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diet)

        // Defaults to 0 when the extra is absent.
        var dietNumber = intent.getIntExtra("dNm",0)


        // Активация рекламы
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)



        val mainHtml : String = try {
            assets.open("main.html").bufferedReader().use {
                it.readText() // Slurp the thing
            }
        } catch (e : Exception) {
            "<h1>Error, file not read</h1>"
        }

        // The number is spliced into a CSS id selector: dietNumber 3 yields the rule "#diet-3 {
        // display:block;}", which sets that element of diets.html to block display.
        val headerHtml : String = mainHtml + """<div class="hdr"><a class="back-ico" href="menu://1"></a><div>${getString(R.string.diets)}</div></div><div class="hdr-size"></div><style> #diet-"""+dietNumber.toString()+""" { display:block;} </style>"""

        // The body and html tags are closed only after diets.html is appended; a read failure
        // inserts an error heading instead, so the page still renders.
        val indexHtml : String = headerHtml + try {
            assets.open("diets.html").bufferedReader().use {
                it.readText() // Slurp the thing
            }
        } catch (e : Exception) {
            "<h1>Error, file not read</h1>"
        } + "</body></html>"

        // Настройка отображения страницы
        val myWebView: WebView = findViewById(R.id.webIndex)
        val webSettings : WebSettings = myWebView.getSettings()
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(false)
        // A transparent page lets the activity background show through.
        findViewById<WebView>(R.id.webIndex).setBackgroundColor(Color.TRANSPARENT)

        // Перехват команд из javascript
        myWebView.webViewClient = object: WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val inUri = Uri.parse(url)

                if (inUri.scheme == "menu"){

                    val menuItem = inUri.host.toString().toIntOrNull()
                    when(menuItem) {
                        1 -> {
                            onBackPressed()
                        }
                    }

                    return true
                }

                // Links of any other scheme load normally in the WebView.
                return false
            }
        }

        // Показываем страницу
        myWebView.loadDataWithBaseURL("file:///android_asset/", indexHtml, "text/html", "UTF-8", null)
    }
}
