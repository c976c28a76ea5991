/*
 * Shows one day of an exercise plan in two WebViews: a header strip with a back link, and a body
 * built from asset HTML plus per-day repetition counts. The counts are scaled by a percentage
 * stored in the "mysettings" preferences as "nagruzka". The set of finished days is kept there as
 * "days", and the body's links toggle it. Custom link schemes are caught in WebViewClient
 * callbacks and turned into navigation, preference writes or interstitial display. onResume
 * rebuilds the body, so changes made in NagruzkaActivity show on return.
 */
package com.lorrivan.fish

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import kotlin.math.ceil

class DayActivity : AppCompatActivity() {

    private var bodyHtml: String = ""
    private var dayNm: Int = 0
    private lateinit var mInterstitialAd: InterstitialAd
    lateinit var mAdView : AdView

    /**
     * Base counts for each exercise, indexed directly by dayNm, so dayNm must lie in 0..30. Zeros
     * sit at the rest days 4, 8, …, 28, where createPage shows stop.html instead of the counts.
     */
    private val jopa: Array<Int> = arrayOf(0, 25, 30, 33, 0, 35, 35, 40, 0, 40, 40, 45, 0, 40, 45, 45, 0, 45, 50, 50, 0, 55, 55, 55, 0, 60, 60, 60, 0, 65, 65)
    private val taliya: Array<Int> = arrayOf(0, 30, 30, 30, 0, 35, 35, 40, 0, 40, 40, 40, 0, 40, 40, 45, 0, 45, 45, 45, 0, 45, 50, 50, 0, 50, 55, 55, 0, 60, 60)
    private val mahi: Array<Int> = arrayOf(0, 40, 45, 45, 0, 45, 50, 55, 0, 55, 60, 65, 0, 60, 65, 60, 0, 65, 70, 75, 0, 70, 75, 75, 0, 70, 65, 60, 0, 65, 70)
    private val prised: Array<Int> = arrayOf(0, 50, 55, 60, 0, 70, 75, 80, 0, 100, 105, 110, 0, 130, 135, 140, 0, 150, 155, 160, 0, 180, 185, 190, 0, 220, 225, 230, 0, 240, 250)
    private val pres: Array<Int> = arrayOf(0, 20, 25, 25, 0, 25, 30, 35, 0, 35, 40, 35, 0, 30, 35, 40, 0, 45, 50, 55, 0, 50, 55, 55, 0, 50, 55, 60, 0, 55, 60)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_day)
        mAdView = findViewById(R.id.adView)


        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // The interstitial is created only while adsCounter is 0; showMyAds touches
        // mInterstitialAd under the same check.
        if (adsCounter == 0) {
            // Инициализация микропрограммы mobile ads SDK.
            MobileAds.initialize(this, getString(R.string.ads_id))

            // Создайте InterstitialAd и установите для него идентификатор блока объявлений.
            mInterstitialAd = InterstitialAd(this)
            mInterstitialAd.adUnitId = getString(R.string.ads_interstitial)

            mInterstitialAd.loadAd(AdRequest.Builder().build())
        }

        dayNm = intent.getIntExtra("dayNm", 0)

        try {
            bodyHtml = assets.open("main.html")
                .bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            bodyHtml = "<h1>Error, file not read</h1>"
        }


        // main.html is treated as an open document prefix; the header markup and the closing body
        // and html tags are appended after it.
        val htmldata1 =
            bodyHtml + """<div class="hdr"><a class="back-ico" href="menu://1"></a><div>День №$dayNm</div></div><div class="hdr-size-2"></div></body></html>"""


        this.findViewById<WebView>(R.id.webIndex).settings.setSupportZoom(false)
        this.findViewById<WebView>(R.id.webHdr).setBackgroundColor(Color.TRANSPARENT)

        this.findViewById<WebView>(R.id.webHdr).setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri: Uri = Uri.parse(url)
                if (uri.scheme == "menu") {
                    val menuItem = uri.host.toString().toIntOrNull()
                    if (menuItem != null) {
                        when(menuItem){
                            1 -> goHome()
                        }
                    }
                    return true
                }
                return false
            }
        })
        // The asset base URL lets relative links in the HTML resolve against the app's assets.
        this.findViewById<WebView>(R.id.webHdr).loadDataWithBaseURL("file:///android_asset/", htmldata1, "text/html", "UTF-8", null)

        createPage(bodyHtml)



    }

    /**
     * htm is the shared main.html prefix; the day's markup is appended and the page is closed
     * here.
     */
    fun createPage(htm: String){
        var page = "day.html"
        if (dayNm == 4 || dayNm == 8 || dayNm == 12 || dayNm == 16 || dayNm == 20 || dayNm == 24 || dayNm == 28) {
            page = "stop.html"
        }

        var bodyCenter: String = ""
        try {
            bodyCenter = assets.open(page)
                .bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            bodyCenter = "<h1>Error, file not read</h1>"
        }
        var dayList: String = ""
        val sharedPreference =  getSharedPreferences("mysettings", Context.MODE_PRIVATE)
        if(sharedPreference.contains("days")){
            dayList = sharedPreference.getString("days", "") ?: ""
        }
        // Only non-rest days get the counts block and the done/undone button; rest days get just
        // the stop.html text.
        val html: String = if(page != "stop.html"){
            var kf = 0
            if(sharedPreference.contains("nagruzka")){
                // The load is stored as a string percentage, for example "-15" or "10".
                kf = sharedPreference.getString("nagruzka", "0")?.toInt()!!
            }
            var info = "стандартная"
            if(kf < 0){
                info = kf.toString()+"%"
            }
            if(kf > 0){
                info = "+"+kf.toString()+"%"
            }
            var btn = "<a href=\"day://1\" id=\"gotovo-bt\">Отметить как выполненное</a>"
            // Days are stored pipe-delimited, so matching "|5|" will not match day 15.
            if(dayList.contains("|"+dayNm.toString()+"|")){
                btn = "<a href=\"day://0\" id=\"negotovo-bt\">Отметить как невыполненное</a>"
            }
            htm + """<div class="day-wrp"><div class="uprj">
  <div class="fornagr"><a class="set-nagr" href="nagr://1">Нагрузка: ${info}</a></div>  <div><span>Ягодицы:</span> ${showNagr(jopa[this.dayNm], kf)} раз</div>
  <div><span>Талия:</span> ${showNagr(taliya[this.dayNm], kf)} раз <em>(в каждую сторону)</em></div>
  <div><span>Махи ногами:</span> ${showNagr(mahi[this.dayNm], kf)} раз <em>(в каждую сторону)</em></div>
  <div><span>Приседания:</span> ${showNagr(prised[this.dayNm], kf)} раз</div>
  <div><span>Пресс:</span> ${showNagr(pres[this.dayNm], kf)} раз</div>
</div><div class="forbt">${btn}</div>${bodyCenter}</div>"""
        }else{
            htm+bodyCenter
        }
        val htmldata2 = html+"""</body></html>"""

        this.findViewById<WebView>(R.id.webIndex).settings.javaScriptEnabled = true
        this.findViewById<WebView>(R.id.webIndex).settings.mediaPlaybackRequiresUserGesture = false
        this.findViewById<WebView>(R.id.webIndex).settings.setSupportZoom(false)
        this.findViewById<WebView>(R.id.webIndex).setBackgroundColor(Color.TRANSPARENT)
        this.findViewById<WebView>(R.id.webIndex).setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri: Uri = Uri.parse(url)
                if (uri.scheme == "menu") {
                    val menuItem = uri.host.toString().toIntOrNull()
                    if (menuItem != null) {
                        when(menuItem){
                            1 -> goHome()
                        }
                    }
                    return true
                }
                if (uri.scheme == "day") {
                    val tp = uri.host!!.toInt()
                    editDays(dayNm, tp)
                    showMyAds()
                    return true
                }

                // Opens the load setting screen; onResume refreshes the counts after it closes.
                if (uri.scheme == "nagr") {
                    val intent = Intent(this@DayActivity, NagruzkaActivity::class.java)
                    startActivity(intent)

                    return true
                }
                return false
            }
        })
        this.findViewById<WebView>(R.id.webIndex).loadDataWithBaseURL("file:///android_asset/", htmldata2, "text/html", "UTF-8", null)
    }

    /**
     * adsCounter becomes 1 after the first shown interstitial, so it appears at most once while
     * that value stays 1.
     */
    fun showMyAds(){
        if (adsCounter == 0) {
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
                adsCounter = 1
            }
        }
    }

    /**
     * The page is blanked before leaving.
     */
    fun goHome(){

        showMyAds()

        this.findViewById<WebView>(R.id.webIndex).loadDataWithBaseURL("file:///android_asset/", "", "text/html", "UTF-8", null)
        // super is called because this class's onBackPressed routes back into goHome.
        super.onBackPressed()
    }

    override fun onBackPressed() {
        goHome()
    }

    /**
     * Updates the stored day list, then leaves the screen via onBackPressed.
     */
    fun editDays(dayNm: Int, tp: Int){
        var day = ""
        val sharedPreference =  getSharedPreferences("mysettings", Context.MODE_PRIVATE)
        if(sharedPreference.contains("days")){
            day = sharedPreference.getString("days", "") ?: ""
        }

        if(tp == 1){
            day += "|"+dayNm.toString()+"|"
        }
        if(tp == 0){
            // Removing "|5|" from "|3|5|7|" gives "|3|7|", keeping one separator between
            // neighbours.
            day = day.replace("|"+dayNm.toString()+"|","|")
        }
        // Appending "|7|" to "|3|5|" gives "|3|5||7|"; collapsing "||" yields "|3|5|7|".
        day = day.replace("||","|")
        with (sharedPreference.edit()) {
            putString("days", day)
            apply()
        }
        onBackPressed()

    }

    /**
     * Adds kf percent of vl to vl and rounds up: vl=40, kf=10 gives 44, and vl=25, kf=-15 gives
     * 21.25, which becomes 22.
     */
    fun showNagr(vl: Int, kf: Int): String{
        return if(kf == 0){ vl.toString() }else{ ceil(kf.toDouble()/100*vl.toDouble() + vl.toDouble()).toInt().toString() }
    }

    /**
     * Runs after onCreate too, so the body is built twice on first start.
     */
    override fun onResume() {
        createPage(bodyHtml)
        super.onResume()
    }

}
