/*
 * Edits one diary record kept inside a single SharedPreferences string under "jurnal" in
 * "mysettings", where records are joined by '|'. Without an intentDataID extra the screen starts a
 * new record dated today; with one, it fills the fields from the intentData record and shows the
 * delete button. A calendar popup stages a date that only the setDt button commits. Save and
 * delete rewrite the whole string through jurnalEditor or jurnalDelete, both built on poiskZamena,
 * and then leave the screen.
 */
package com.lorrivan.fish

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CalendarView
import android.widget.Toast
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_editor.*
import java.text.SimpleDateFormat
import java.util.Date

class EditorActivity : AppCompatActivity() {

    /**
     * Set to 1 while the calendar popup is open and back to 0 when it closes; onBackPressed reads
     * it to close the popup instead of leaving.
     */
    private var calendarStat = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor)

        val headStart = "<div class=\"hdr\"><a class=\"back-ico\" href=\"menu://1\"></a><div>"
        var headTitle = "Добавить запись"
        val headEnd = "</div></div><div class=\"hdr-size\"></div><br>"
        // The listeners below capture and change these: dataChange is the dd.MM.yyyy text,
        // dataIdTemp is the picked but uncommitted id, and dataID is the key that save and delete
        // use.
        var dataChange: String
        var dataID: String
        var dataIdTemp: String;

        // New records start on today, with the id written as yyyyMMdd so that ids sort in time
        // order as strings.
        val myDate = Date(System.currentTimeMillis())
        val formatDD= SimpleDateFormat("dd")
        val formatMM= SimpleDateFormat("MM")
        val formatYYYY= SimpleDateFormat("yyyy")
        val currDay = formatDD.format(myDate)
        val currMonth = formatMM.format(myDate)
        val currYear = formatYYYY.format(myDate)
        dataChange = "$currDay.$currMonth.$currYear"
        dataIdTemp = "$currYear$currMonth$currDay"
        dataID = "$currYear$currMonth$currDay"

        editData.setText(dataChange)

        // The default of 0 means a new record, and any other value is the id being edited.
        val intentDataID = intent.getIntExtra("intentDataID", 0)
        if(intentDataID != 0){ //если редактирование дневника
            val intentData = intent.getStringExtra("intentData")
            // intentData has the shape built on save: index 0 is the id, 1 is the date text and 2
            // to 4 are the three field texts; fewer than five parts throws here.
            val intentDt = intentData!!.split(";")

            editData.setText(intentDt[1])
            editTaliya.setText(intentDt[2])
            editJopa.setText(intentDt[3])
            editVes.setText(intentDt[4])
            dataChange = intentDt[1]
            dataIdTemp = intentDt[1]
            dataID = intentDataID.toString()

            headTitle = intentDt[1]

            editData.visibility = View.INVISIBLE
            textView1.visibility = View.INVISIBLE
            buttonDel.visibility = View.VISIBLE
        }

        val cal = findViewById<CalendarView>(R.id.calendarVw)
        if (cal != null) {
            cal.setOnDateChangeListener(object: CalendarView.OnDateChangeListener {
                override fun onSelectedDayChange(view: CalendarView, year: Int, month: Int, day: Int) {
                    // CalendarView months are 0-based and unpadded, so month 2 and day 7 become
                    // "03" and "07", matching the shapes of today's date above.
                    val actualMonth = month+1
                    var actualDay = day.toString()
                    var actualMonth2 = actualMonth.toString()
                    if(day<=9){ actualDay = "0$actualDay" }
                    if(actualMonth<=9){ actualMonth2 = "0$actualMonth2" }
                    dataChange =  "$actualDay.$actualMonth2.$year"
                    dataIdTemp =  "$year$actualMonth2$actualDay"
                }
            })
        }

        editData.setOnClickListener {
            calendarStat = 1
            popupCalendar.visibility = View.VISIBLE
        }

        val setDt = findViewById<Button>(R.id.setDt)
        // The picked date reaches the field and dataID only here, never in the calendar listener.
        setDt.setOnClickListener {
            editData.setText(dataChange)
            dataID = dataIdTemp

            calendarStat = 0
            popupCalendar.visibility = View.INVISIBLE
        }

        val btnSave = findViewById<Button>(R.id.buttonSave)
        btnSave.setOnClickListener {

            if(editData.text.toString() != "") {
                // The stored record is dataID, the date text and the three field texts, joined by
                // ';'.
                val dbjurnal = dataID + ";" + editData.text.toString() + ";" + editTaliya.text.toString() + ";" + editJopa.text.toString() + ";" + editVes.text.toString()
                jurnalEditor(dataID, dbjurnal)
                // super.onBackPressed skips the override's popup check and leaves directly.
                super.onBackPressed()
            }else{
                Toast.makeText(this@EditorActivity, "Укажите дату", Toast.LENGTH_LONG).show()
            }
        }

        val btnDel = findViewById<Button>(R.id.buttonDel)
        btnDel.setOnClickListener {
            jurnalDelete(dataID)
            super.onBackPressed()
        }

        val mainHtml = try {
            this.assets.open("main.html").bufferedReader().use { it.readText() }
        } catch (e: Exception) { "<h1>Error, file not read</h1>" }
        val paragraph = mainHtml + headStart + headTitle + headEnd + "</body></html>"

        val webSettings: WebSettings = webIndex.settings
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(false)
        webIndex.setBackgroundColor(Color.TRANSPARENT)

        webIndex.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return when (Uri.parse(url).scheme) {
                    "menu" -> when (Uri.parse(url).host!!.toInt()) {
                        1 -> {
                            this@EditorActivity.onBackPressed()
                            true }
                        else -> true }
                    else -> false }
            }
        }
        webIndex.loadDataWithBaseURL("file:///android_asset/", paragraph,"text/html", "UTF-8",null)


    }

    fun jurnalDelete(id: String){
        val sp = getSharedPreferences("mysettings", AppCompatActivity.MODE_PRIVATE)
        if(sp.contains("jurnal")) {
            val prefsUser = sp.getString("jurnal", "") ?: ""
            var replaceDB = ""
            // Without '|' the string holds at most one record, and the key is set to an empty
            // string; nothing happens when the key is absent.
            if(prefsUser.contains("|")) {
                // poiskZamena drops the match and adds "{replaceMy}", which sorts first because
                // '{' ranks above digits, so r1|r2 with r2 matching gives "{replaceMy}|r1",
                // wrapped as "|{replaceMy}|r1|" and then reduced to "|r1|".
                val jurnalDB = "|" + poiskZamena(id, "{replaceMy}", prefsUser) + "|"
                // wrap in "|{*}" ... "{*}|" markers so the leading and trailing separators get stripped together
                replaceDB = ("|{*}" + jurnalDB.replace("|{replaceMy}|","|") + "{*}|").replace("|{*}|","")
            }

            val editor = sp.edit()
            editor.putString("jurnal", replaceDB)
            editor.apply()
        }
    }

    /**
     * An empty or absent store becomes just vl; otherwise poiskZamena replaces the record matching
     * id.
     */
    fun jurnalEditor(id: String, vl: String){
        val sp = this@EditorActivity.getSharedPreferences("mysettings", AppCompatActivity.MODE_PRIVATE)
        var prefsUser = ""
        if(sp.contains("jurnal")) { prefsUser = sp.getString("jurnal", "") ?: "" }

        val replaceDB = if(prefsUser!="") poiskZamena(id, vl, prefsUser)  else vl

        val editor = sp.edit()
        editor.putString("jurnal", replaceDB)
        editor.apply()
    }

    /**
     * Drops every '|' part containing id anywhere in its text, appends vl, sorts descending so
     * yyyyMMdd ids put the latest day first, and rejoins with '|'.
     */
    fun poiskZamena(id: String, vl: String, vlStr: String) : String{
        val xs = vlStr.split("|").filter { !it.contains(id) }
        val out = xs.plus(vl).sortedDescending()
        return out.joinToString(
            separator = "|",
            prefix = "",
            postfix = "")

    }

    /**
     * While the calendar popup is open, back only closes it.
     */
    override fun onBackPressed() {
        if(calendarStat == 0) {
            super.onBackPressed()
        }else{
            calendarStat = 0
            popupCalendar.visibility = View.INVISIBLE
        }
    }

}
