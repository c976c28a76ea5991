/*
 * Lists journal entries kept in the "jurnal" preference as links in a WebView and opens
 * EditorActivity to add or change them. onCreate loads an ad, builds the page head from main.html
 * plus a header with a back link and an add link, then calls jurnalShow. jurnalShow appends one
 * link per entry and the closing tags, then loads the page. Taps are routed by scheme: "menu"
 * links go back or open the editor without extras, and "loc" links open the editor with one entry.
 * onResume calls jurnalShow again on every resume after the first, so the list picks up changes
 * made in the editor.
 */
package com.lorrivan.fish

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class WriteActivity : AppCompatActivity() {
    lateinit var mAdView : AdView
    /**
     * This stays 0 until the first onResume, which follows onCreate. That first resume skips the
     * redraw because onCreate has just drawn the list.
     */
    private var resumstat = 0
    /**
     * This holds only the page head, without closing tags. jurnalShow joins the entries and
     * closing tags into a new string each time, so repeated redraws do not pile up content here.
     */
    private var bodyHtml = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write)

        // load ads
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        bodyHtml = try {
            assets.open("main.html").bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            "<h1>Error, file not read</h1>"
        }

        bodyHtml += "<div class=\"hdr\"><a class=\"back-ico\" href=\"menu://1\"></a><div>"+getString(R.string.write_name)+"</div></div>" +
                "<div class=\"hdr-size\"></div>" +
                "<div class=\"info-bt\"><a href=\"menu://2\" class=\"ico-plus\">Добавить запись</a></div>"


        findViewById<WebView>(R.id.webIndex).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webIndex).settings.setSupportZoom(false);
        findViewById<WebView>(R.id.webIndex).setBackgroundColor(Color.TRANSPARENT);
        findViewById<WebView>(R.id.webIndex).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)
                if(uri.getScheme()=="menu"){
                    // A host that is not a number gives null, so the tap is consumed with no
                    // action.
                    val host = uri.getHost().toString().toIntOrNull()

                    if(host!=null && host==1) onBackPressed()

                    if(host!=null && host==2) startActivity(Intent(this@WriteActivity, EditorActivity::class.java))

                    return true
                }
                if(uri.getScheme()=="loc"){
                    val host = uri.getHost()!!.toInt()
                    val mPath: String = uri.getPath().toString()

                    val newPath = mPath.replace("/","")

                    val intent = Intent(this@WriteActivity, EditorActivity::class.java)
                        intent.putExtra("intentDataID", host)
                        intent.putExtra("intentData", newPath)
                        startActivity(intent)

                    return true
                }

                return false
            }
        }
        jurnalShow()
    }

    fun jurnalShow(){
        val mySettings = this.getSharedPreferences("mysettings", Context.MODE_PRIVATE)
        var jurString = ""
        // Entries are joined by "|". Each entry's fields are joined by ";" in the order
        // id;date;waist;hips;weight.
        if(!mySettings.contains("jurnal")){jurString =""
        }else{jurString =  mySettings.getString("jurnal","") ?: ""}
        var entriesHtml = ""

        // With no entries, the page shows only the header and add button, with no list wrapper.
        if(jurString!=""){
            var jurArr = jurString.split("|").toTypedArray() //разбиваем по | в массив

            for (elementStr: String in jurArr) {
                // Each entry needs at least five fields, or indexing below throws. For example,
                // "3;1.1;40;;2" shows hips as 0.
                var fields = elementStr.split(";").toTypedArray()
                //Ид + ; + дата + ; + талия + ; + бёдра + ; + вес
                entriesHtml += "<a href=\"loc://"+TextUtils.htmlEncode(fields[0])+"/"+TextUtils.htmlEncode(elementStr)+"\"><span>Дата: "+TextUtils.htmlEncode(fields[1])+"</span> "+TextUtils.htmlEncode(zeroIfEmpty(fields[2]))+" х "+TextUtils.htmlEncode(zeroIfEmpty(fields[3]))+" см. "+TextUtils.htmlEncode(zeroIfEmpty(fields[4]))+" кг.</a>"
            }
            entriesHtml = "<div class=\"jurnal-wrp\">"+entriesHtml+"</div>"
        } //if jur

        // Loading with the asset folder as base lets relative references in main.html resolve
        // against the app's assets.
        findViewById<WebView>(R.id.webIndex).loadDataWithBaseURL("file:///android_asset/", bodyHtml + entriesHtml + "</body></html>", "text/html", "UTF-8",  null);
    }

    /**
     * Only the empty string becomes "0"; whitespace or any other text passes through unchanged.
     */
    fun zeroIfEmpty(str:String): String = if (str=="") "0" else str

    override fun onResume() {
        if(resumstat==1) {
            jurnalShow()
        }
        resumstat = 1
        super.onResume()
    }
}
