package com.lorrivan.fish

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

class NagruzkaActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nagruzka)

        // This is a var because the list and closing tags are appended to it below. If the asset
        // cannot be read, the error heading is still followed by the full list.
        var bodyHtml:String = try {
            assets.open("main.html").bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            "<h1>Error, file not read</h1>"
        }

        val mySettings = this.getSharedPreferences("mysettings", Context.MODE_PRIVATE)
        // With no saved value, the list is appended unchanged, so no link is marked active.
        if(!mySettings.contains("nagruzka")){
            bodyHtml += "<style> body { background-color: #FFFFFF;}</style>\n" +
                    "<div class=\"nagr-list\">\n" +
                    "<a href=\"loc://0\" class=\"repl0\">Стандартная</a>\n" +
                    "<a href=\"loc://-50\" class=\"repl-50\">-50%</a>\n" +
                    "<a href=\"loc://-40\" class=\"repl-40\">-40%</a>\n" +
                    "<a href=\"loc://-30\" class=\"repl-30\">-30%</a>\n" +
                    "<a href=\"loc://-20\" class=\"repl-20\">-20%</a>\n" +
                    "<a href=\"loc://-10\" class=\"repl-10\">-10%</a>\n" +
                    "<a href=\"loc://10\" class=\"repl10\">+10%</a>\n" +
                    "<a href=\"loc://20\" class=\"repl20\">+20%</a>\n" +
                    "<a href=\"loc://30\" class=\"repl30\">+30%</a>\n" +
                    "<a href=\"loc://40\" class=\"repl40\">+40%</a>\n" +
                    "<a href=\"loc://50\" class=\"repl50\">+50%</a>\n" +
                    "<a href=\"loc://60\" class=\"repl60\">+60%</a>\n" +
                    "<a href=\"loc://70\" class=\"repl70\">+70%</a>\n" +
                    "<a href=\"loc://80\" class=\"repl80\">+80%</a>\n" +
                    "<a href=\"loc://90\" class=\"repl90\">+90%</a>\n" +
                    "<a href=\"loc://100\" class=\"repl100\">+100%</a></div>" +
                    "</body></html>"
        }else{
            // The replacement below matches the class together with its quotes. A saved "10" turns
            // only class="repl10" into class="ck-act" and leaves "repl100" alone, and a saved
            // "-30" marks the -30% link. A value that matches no link leaves the list unchanged.
            var selected:String =  mySettings.getString("nagruzka","0").toString()
            // the selected item is marked only inside the list, not in main.html
            bodyHtml += ("<style> body { background-color: #FFFFFF;}</style>\n" +
                    "<div class=\"nagr-list\">\n" +
                    "<a href=\"loc://0\" class=\"repl0\">Стандартная</a>\n" +
                    "<a href=\"loc://-50\" class=\"repl-50\">-50%</a>\n" +
                    "<a href=\"loc://-40\" class=\"repl-40\">-40%</a>\n" +
                    "<a href=\"loc://-30\" class=\"repl-30\">-30%</a>\n" +
                    "<a href=\"loc://-20\" class=\"repl-20\">-20%</a>\n" +
                    "<a href=\"loc://-10\" class=\"repl-10\">-10%</a>\n" +
                    "<a href=\"loc://10\" class=\"repl10\">+10%</a>\n" +
                    "<a href=\"loc://20\" class=\"repl20\">+20%</a>\n" +
                    "<a href=\"loc://30\" class=\"repl30\">+30%</a>\n" +
                    "<a href=\"loc://40\" class=\"repl40\">+40%</a>\n" +
                    "<a href=\"loc://50\" class=\"repl50\">+50%</a>\n" +
                    "<a href=\"loc://60\" class=\"repl60\">+60%</a>\n" +
                    "<a href=\"loc://70\" class=\"repl70\">+70%</a>\n" +
                    "<a href=\"loc://80\" class=\"repl80\">+80%</a>\n" +
                    "<a href=\"loc://90\" class=\"repl90\">+90%</a>\n" +
                    "<a href=\"loc://100\" class=\"repl100\">+100%</a></div>").replace("\"repl"+selected+"\"","\"ck-act\"")
            // The closing tags are added after the replacement, so they take no part in it.
            bodyHtml += "</body></html>"
        }

        findViewById<WebView>(R.id.webIndex).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webIndex).settings.setSupportZoom(false);
        findViewById<WebView>(R.id.webIndex).setBackgroundColor(Color.TRANSPARENT);
        findViewById<WebView>(R.id.webIndex).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)
                if(uri.getScheme()=="loc"){
                    val host = uri.getHost().toString()
                    val mySettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE)
                    val myEdit = mySettings.edit() // Включаем редактор настроек
                    myEdit.putString("nagruzka", host) // сохраняем значение с ключём "nagruzka"
                    // apply updates the in-memory preferences at once and writes to disk
                    // asynchronously, so a later read in this process sees the new value.
                    myEdit.apply()
                    onBackPressed()
                    return true
                }
                return false
            }
        }

        // Using the asset folder as the base URL lets relative references in the page resolve to
        // files in the app's assets.
        findViewById<WebView>(R.id.webIndex).loadDataWithBaseURL("file:///android_asset/", bodyHtml, "text/html", "UTF-8",  null);

    }
}
