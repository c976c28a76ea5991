/*
 * Drives DayActivity under Robolectric. Each test opens a day by passing its number in the "dayNm"
 * extra, reads the HTML its WebView last loaded, and hands link URLs to the WebView client as if
 * they were tapped. The chosen load and the done marks live in the "mysettings" preferences. Tests
 * seed them before opening a day and check them after a tap.
 */
package com.lorrivan.fish

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DayActivityTest {

    @Before
    fun newProcess() {
        // adsCounter is a top-level variable, so it keeps its value when the next test gets a
        // fresh application. Zeroing it lets interstitialIsShownOncePerProcess count from zero,
        // whatever ran before.
        adsCounter = 0
    }

    /**
     * setup() runs create, start and resume, so the day's pages are already loaded when get()
     * returns.
     */
    private fun openDay(n: Int) = Robolectric.buildActivity(DayActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), DayActivity::class.java).putExtra("dayNm", n)).setup()

    @Test
    fun exerciseDayShowsCountsAndNote() {
        val day = openDay(5).get()
        assertTrue(day.page(R.id.webHdr).contains("День №5"))
        val page = day.page()
        assertTrue(page.contains("Нагрузка: стандартная"))
        assertTrue(page.contains("<span>Ягодицы:</span> 35 раз"))
        assertTrue(page.contains("<span>Приседания:</span> 70 раз"))
        assertTrue(page.contains("Выполните пять упражнений"))
        // A menu link tapped in the header WebView, not the main one, is what closes the day
        // screen.
        day.tap("menu://1", R.id.webHdr)
        assertTrue(day.isFinishing)
        val day21 = openDay(21).get().page()
        assertTrue(day21.contains("<span>Ягодицы:</span> 55 раз"))
        assertTrue(day21.contains("<span>Талия:</span> 45 раз"))
        assertTrue(openDay(30).get().page().contains("<span>Махи ногами:</span> 70 раз"))
    }

    @Test
    fun restDayShowsStopPageWithoutCounts() {
        // Days 4, 20 and 24 are rest days, and their page carries no exercise counts at all.
        for (n in listOf(4, 20, 24)) {
            val page = openDay(n).get().page()
            assertTrue(page.contains("Сегодня день отдыха"))
            assertFalse(page.contains("Ягодицы"))
        }
    }

    @Test
    fun chosenLoadScalesTheCounts() {
        val dayController = openDay(5)
        val day = dayController.get()
        day.tap("nagr://1")
        val nagrIntent = shadowOf(day).nextStartedActivity
        assertEquals(NagruzkaActivity::class.java.name, nagrIntent.component!!.className)
        // Pausing the day first lets resume() below rebuild its page from the newly saved load, as
        // returning from the load screen would.
        dayController.pause()
        val nagr = Robolectric.buildActivity(NagruzkaActivity::class.java, nagrIntent).setup().get()
        // Before any load is saved, no option carries the active class.
        assertFalse(nagr.page().contains("class=\"ck-act\""))
        nagr.tap("loc://10")
        assertTrue(nagr.isFinishing)
        assertEquals("10", settings().getString("nagruzka", ""))
        dayController.resume()
        assertTrue(day.page().contains("Нагрузка: +10%"))
        // 35 × 1.10 = 38.5, which is rounded up to 39.
        assertTrue(day.page().contains("<span>Ягодицы:</span> 39 раз"))

        val again = Robolectric.buildActivity(NagruzkaActivity::class.java).setup().get()
        assertTrue(again.page().contains("<a href=\"loc://10\" class=\"ck-act\">+10%</a>"))
        // Only the saved option carries the active class, exactly once on the page.
        assertEquals(1, Regex("class=\"ck-act\"").findAll(again.page()).count())
    }

    @Test
    fun loadRoundsUpAndTakesNegativePercents() {
        val day = openDay(1).get()
        // 45 × 1.10 = 49.5 rounds up to 50. 25 × 0.80 = 20 exactly. A zero percent leaves 45
        // unchanged.
        assertEquals("50", day.showNagr(45, 10))
        assertEquals("20", day.showNagr(25, -20))
        assertEquals("45", day.showNagr(45, 0))
        // A negative saved percent lowers the counts. The page shows 20, the same value
        // showNagr(25, -20) gives.
        settings().edit().putString("nagruzka", "-20").commit()
        val lighter = openDay(1).get().page()
        assertTrue(lighter.contains("Нагрузка: -20%"))
        assertTrue(lighter.contains("<span>Ягодицы:</span> 20 раз"))
    }

    @Test
    fun markAndUnmarkKeepTheDayMarks() {
        settings().edit().putString("days", "|12|").commit()
        val first = openDay(1).get()
        assertTrue(first.page().contains("id=\"gotovo-bt\""))
        first.tap("day://1")
        assertTrue(first.isFinishing)
        assertEquals("|12|1|", settings().getString("days", ""))

        settings().edit().putString("days", "|1|12|").commit()
        val again = openDay(1).get()
        assertTrue(again.page().contains("id=\"negotovo-bt\""))
        again.tap("day://0")
        assertTrue(again.isFinishing)
        assertEquals("|12|", settings().getString("days", ""))
    }

    @Test
    fun interstitialIsShownOncePerProcess() {
        // The menu tap counts one interstitial. Marking another day later must not add a second.
        openDay(2).get().tap("menu://1", R.id.webHdr)
        assertEquals(1, adsCounter)
        val later = openDay(3).get()
        later.tap("day://1")
        assertTrue(later.isFinishing)
        assertEquals(1, adsCounter)
    }
}
