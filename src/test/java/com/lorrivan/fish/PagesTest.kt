/*
 * Covers the read-only pages: the how-to page, the diet list and a single diet. Their WebView
 * links either start the next screen, passing the chosen diet's number in the int extra "dNm", or
 * finish the current one.
 */
package com.lorrivan.fish

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagesTest {

    @Test
    fun howToShowsItsPageAndLinksToDiets() {
        val how = Robolectric.buildActivity(HowActivity::class.java).setup().get()
        assertTrue(how.page().contains("<div>Как заниматься</div>"))
        assertTrue(how.page().contains("Программа рассчитана на 30 дней"))
        how.tap("loc://1")
        assertEquals(DietsActivity::class.java.name, shadowOf(how).nextStartedActivity.component!!.className)
    }

    @Test
    fun dietListOpensTheChosenDiet() {
        val diets = Robolectric.buildActivity(DietsActivity::class.java).setup().get()
        assertTrue(diets.page().contains("<a href=\"loc://5\">Фитнес диета - максимум белка</a>"))
        diets.tap("loc://3")
        val intent = shadowOf(diets).nextStartedActivity
        assertEquals(DietActivity::class.java.name, intent.component!!.className)
        assertEquals(3, intent.getIntExtra("dNm", 0))
    }

    @Test
    fun dietPageShowsOnlyTheChosenBlock() {
        val diet = Robolectric.buildActivity(DietActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DietActivity::class.java).putExtra("dNm", 3)).setup().get()
        val page = diet.page()
        // Every diet block is in the page but hidden by the .diet rule. The #diet-3 rule, matching
        // the "dNm" extra, shows only that block.
        assertTrue(page.contains(".diet { display: none;"))
        assertTrue(page.contains("#diet-3 { display:block;}"))
        assertTrue(page.contains("<div class=\"diet\" id=\"diet-3\">\n<h2>Меню на 7 дней</h2>"))
        diet.tap("menu://1")
        assertTrue(diet.isFinishing)
    }
}
