package com.lorrivan.fish

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * A top-level property, so one value is shared across the process rather than held per activity.
 */
var adsCounter = 0;

/**
 * The main menu: the days 1 to 30, with finished days marked, and the links to the how-to page,
 * the diets and the journal.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<WebView>(R.id.webIndex).settings.setSupportZoom(false)
        findViewById<WebView>(R.id.webIndex).setBackgroundColor(Color.TRANSPARENT)
        findViewById<WebView>(R.id.webIndex).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)
                when (uri.scheme) {
                    "day" -> {
                        val intent = Intent(this@MainActivity, DayActivity::class.java)
                        intent.putExtra("dayNm", uri.host!!.toInt())
                        startActivity(intent)
                    }
                    "menu" -> when (uri.host.toString().toIntOrNull()) {
                        1 -> startActivity(Intent(this@MainActivity, HowActivity::class.java))
                        2 -> startActivity(Intent(this@MainActivity, DietsActivity::class.java))
                        3 -> startActivity(Intent(this@MainActivity, WriteActivity::class.java))
                    }
                    else -> return false
                }
                return true
            }
        }
    }

    fun menuShow() {
        val bodyHtml = try {
            assets.open("main.html").bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            "<h1>Error, file not read</h1>"
        }
        val dayList = getSharedPreferences("mysettings", Context.MODE_PRIVATE).getString("days", "") ?: ""
        var daysHtml = ""
        for (day in 1..30) {
            // The day is matched with its pipes on both sides, as DayActivity stores it.
            val mark = if (dayList.contains("|$day|")) "day-ok" else "day"
            daysHtml += "<a href=\"day://$day\" class=\"$mark\">$day</a>"
        }
        val html = bodyHtml + "<div class=\"hdr\"><div>" + getString(R.string.app_name) + "</div></div><div class=\"hdr-size\"></div>" +
                "<div class=\"days\">" + daysHtml + "</div><div class=\"diet-div\">" +
                "<a href=\"menu://1\">" + getString(R.string.how) + "</a><br>" +
                "<a href=\"menu://2\">" + getString(R.string.diets) + "</a><br>" +
                "<a href=\"menu://3\">" + getString(R.string.write_name) + "</a></div></body></html>"
        // The assets base URL lets relative links in main.html resolve to asset files.
        findViewById<WebView>(R.id.webIndex).loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null)
    }

    override fun onResume() {
        // Drawn on every resume, so a day marked in DayActivity shows on return.
        menuShow()
        super.onResume()
    }
}
