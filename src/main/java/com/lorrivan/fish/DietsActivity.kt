package com.lorrivan.fish

import android.annotation.SuppressLint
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

class DietsActivity : AppCompatActivity() {
    lateinit var mAdView: AdView
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diets)

        // Активация рекламы
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // If the asset can't be opened or read, an error heading replaces it so the list still
        // shows.
        val mainHtml : String = try {
            assets.open("main.html").bufferedReader().use {
                it.readText() // Slurp the thing
            }
        } catch (e : Exception) {
            "<h1>Error, file not read</h1>"
        }
        // Each link's host is the diet number passed on, and that number selects the #diet-N
        // element that DietActivity reveals.
        val indexHtml : String = mainHtml + """<div class="hdr"><a class="back-ico" href="menu://1"></a><div>${getString(R.string.diets)}</div></div><div class="hdr-size"></div><div class="diet-div">
    <a href="loc://1">Фитнес-диета для похудения</a><br>
    <a href="loc://2">Фитнес-диета. Скинуть 5 кг.</a><br>
    <a href="loc://3">Меню на 7 дней</a><br>
    <a href="loc://4">Меню на 14 дней</a><br>
    <a href="loc://5">Фитнес диета - максимум белка</a></div></body></html>"""


        // Настройка отображения страницы
        val myWebView: WebView = findViewById(R.id.webIndex)
        val webSettings : WebSettings = myWebView.getSettings()
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(false)
        // A transparent page lets the layout background show behind it.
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
                if (inUri.scheme == "loc"){

                    // Переходим на разворот статьи
                    val dNumber = inUri.host.toString().toIntOrNull()
                    val intent = Intent(this@DietsActivity, DietActivity::class.java)
                    intent.putExtra("dNm", dNumber)
                    startActivity(intent)

                    return true
                }

                return false
            }
        }

        // Показываем страницу
        myWebView.loadDataWithBaseURL("file:///android_asset/", indexHtml, "text/html", "UTF-8", null)
    }
}
