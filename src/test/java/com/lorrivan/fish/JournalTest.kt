/*
 * Checks the measurement journal, which is kept as one "jurnal" preference string of entries
 * joined by "|". Each entry is a yyyyMMdd key, the shown date, two sizes in centimetres and a
 * weight in kilograms. WriteActivity lists the entries and opens EditorActivity. The editor adds,
 * edits or deletes one entry and writes the whole string back, newest first. An existing entry
 * reaches the editor as its key in the int extra "intentDataID" plus its full text in
 * "intentData". A new entry passes neither extra.
 */
package com.lorrivan.fish

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CalendarView
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class JournalTest {

    /**
     * The key is the date as yyyyMMdd, so numeric order is date order: 20240310 sorts above
     * 20240305.
     */
    private val march5 = "20240305;05.03.2024;70;90;60"
    private val march1 = "20240301;01.03.2024;72;92;62"
    private val march10 = "20240310;10.03.2024;69;89;59"

    private fun journal(value: String) = settings().edit().putString("jurnal", value).commit()

    /**
     * Without an entry no extras are set, which opens the editor for a new entry.
     */
    private fun openEditor(entry: String? = null) = Robolectric.buildActivity(EditorActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), EditorActivity::class.java).apply {
            if (entry != null) {
                putExtra("intentDataID", entry.substringBefore(";").toInt())
                putExtra("intentData", entry)
            }
        }).setup().get()

    private fun EditorActivity.field(id: Int) = findViewById<EditText>(id)

    private fun EditorActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun journalListsEntriesAndOpensTheEditor() {
        // An entry with empty sizes and weight is listed with zeros.
        journal("$march5|20240301;01.03.2024;;;")
        val controller = Robolectric.buildActivity(WriteActivity::class.java).setup()
        val write = controller.get()
        assertTrue(write.page().contains("<span>Дата: 05.03.2024</span> 70 х 90 см. 60 кг.</a>"))
        assertTrue(write.page().contains("<span>Дата: 01.03.2024</span> 0 х 0 см. 0 кг.</a>"))

        write.tap("menu://2")
        val add = shadowOf(write).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, add.component!!.className)
        assertFalse(add.hasExtra("intentDataID"))

        // An entry link carries its key, then a slash and the whole entry text. Both become the
        // editor's extras.
        write.tap("loc://20240305/$march5")
        val edit = shadowOf(write).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, edit.component!!.className)
        assertEquals(20240305, edit.getIntExtra("intentDataID", 0))
        assertEquals(march5, edit.getStringExtra("intentData"))

        // The list is rebuilt on resume. A journal written while the screen was paused replaces
        // the entries shown before.
        controller.pause()
        journal(march10)
        controller.resume()
        assertTrue(write.page().contains("Дата: 10.03.2024"))
        assertFalse(write.page().contains("Дата: 05.03.2024"))
    }

    @Test
    fun newEntryTakesThePickedDateAndIsSortedIn() {
        journal("$march10|$march1")
        val editor = openEditor()
        // A new entry starts with today's date in dd.MM.yyyy format.
        assertEquals(SimpleDateFormat("dd.MM.yyyy").format(Date()), editor.field(R.id.editData).text.toString())

        editor.click(R.id.editData)
        val popup = editor.findViewById<View>(R.id.popupCalendar)
        assertEquals(View.VISIBLE, popup.visibility)
        val calendar = editor.findViewById<CalendarView>(R.id.calendarVw)
        // The calendar's date listener sits inside its internal delegate. The test fetches it by
        // reflection and calls it directly. Month 2 means March, since CalendarView counts months
        // from 0.
        val delegate = ReflectionHelpers.getField<Any>(calendar, "mDelegate")
        ReflectionHelpers.getField<CalendarView.OnDateChangeListener>(delegate, "mOnDateChangeListener")
            .onSelectedDayChange(calendar, 2024, 2, 5)
        // setDt copies the picked date into the date field and hides the popup.
        editor.click(R.id.setDt)
        assertEquals(View.INVISIBLE, popup.visibility)
        assertEquals("05.03.2024", editor.field(R.id.editData).text.toString())

        editor.field(R.id.editTaliya).setText("70")
        editor.field(R.id.editJopa).setText("90")
        editor.field(R.id.editVes).setText("60")
        editor.click(R.id.buttonSave)
        assertTrue(editor.isFinishing)
        // The new 5 March entry lands between 10 and 1 March, which keeps the keys in descending
        // order.
        assertEquals("$march10|$march5|$march1", settings().getString("jurnal", ""))
    }

    @Test
    fun backClosesTheDatePopupFirst() {
        val editor = openEditor()
        editor.click(R.id.editData)
        // The first back press only hides the open date popup. The second one closes the screen.
        editor.onBackPressed()
        assertEquals(View.INVISIBLE, editor.findViewById<View>(R.id.popupCalendar).visibility)
        assertFalse(editor.isFinishing)
        editor.onBackPressed()
        assertTrue(editor.isFinishing)
    }

    @Test
    fun existingEntryIsEditedInPlace() {
        journal("$march10|$march5|$march1")
        val editor = openEditor(march5)
        // An existing entry shows the delete button and hides the date field. Its sizes and weight
        // are prefilled from the intentData text.
        assertEquals(View.VISIBLE, editor.findViewById<Button>(R.id.buttonDel).visibility)
        assertEquals(View.INVISIBLE, editor.field(R.id.editData).visibility)
        assertEquals("90", editor.field(R.id.editJopa).text.toString())
        editor.field(R.id.editVes).setText("58")
        editor.click(R.id.buttonSave)
        assertTrue(editor.isFinishing)
        // The edited entry keeps its position in the string. Only its weight changes, from 60 to
        // 58.
        assertEquals("$march10|20240305;05.03.2024;70;90;58|$march1", settings().getString("jurnal", ""))
    }

    @Test
    fun deleteDropsTheEntryAndTheLastOneEmptiesTheJournal() {
        journal("$march10|$march5|$march1")
        val editor = openEditor(march5)
        editor.click(R.id.buttonDel)
        assertTrue(editor.isFinishing)
        assertEquals("$march10|$march1", settings().getString("jurnal", ""))

        journal(march1)
        openEditor(march1).click(R.id.buttonDel)
        // Deleting the only entry leaves an empty string under the key rather than removing the
        // key.
        assertEquals("", settings().getString("jurnal", null))
    }

    @Test
    fun emptyDateSavesNothing() {
        val editor = openEditor()
        // A blank date is refused with a toast. The screen stays open and the journal key is never
        // written.
        editor.field(R.id.editData).setText("")
        editor.click(R.id.buttonSave)
        assertEquals("Укажите дату", ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)
        assertNull(settings().getString("jurnal", null))
    }
}
