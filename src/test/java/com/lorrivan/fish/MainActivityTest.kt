/*
 * Opens the screen named by the launcher intent and follows its WebView links to the day, how-to,
 * diet and journal screens. The "days" preference decides whether each day link gets the done
 * class. The menu page is rebuilt on resume, so a day marked on the day screen shows as done after
 * returning.
 */
package com.lorrivan.fish

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherMenuOpensEachScreenAndMarksFinishedDays() {
        settings().edit().putString("days", "|12|").commit()
        val context = RuntimeEnvironment.getApplication()
        // The package manager's launch intent picks the class, so the test follows whatever the
        // manifest declares as launcher.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val menu = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
        val main = menu.get()
        assertTrue(main.page().contains(".day-ok {"))
        assertTrue(main.page().contains("<a href=\"day://12\" class=\"day-ok\">12</a>"))
        assertTrue(main.page().contains("<a href=\"day://1\" class=\"day\">1</a>"))

        // A day link starts DayActivity with the tapped number as the int extra "dayNm".
        main.tap("day://5")
        val dayIntent = shadowOf(main).nextStartedActivity
        assertEquals(DayActivity::class.java.name, dayIntent.component!!.className)
        assertEquals(5, dayIntent.getIntExtra("dayNm", 0))
        // Pausing the menu before day 5 is marked lets resume() rebuild its page with the new
        // mark.
        menu.pause()
        val day = Robolectric.buildActivity(DayActivity::class.java, dayIntent).setup().get()
        day.tap("day://1")
        assertTrue(day.isFinishing)
        menu.resume()
        assertTrue(main.page().contains("<a href=\"day://5\" class=\"day-ok\">5</a>"))

        for ((link, screen) in listOf("menu://1" to HowActivity::class.java, "menu://2" to DietsActivity::class.java,
                "menu://3" to WriteActivity::class.java)) {
            main.tap(link)
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }
}
