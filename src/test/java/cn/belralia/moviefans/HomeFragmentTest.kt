/*
 * Robolectric tests of the home fragment's tab strip and pager inside MainActivity. Tests that
 * need categories create a BackendStub first. Without one, the fragment's request fails, which is
 * what backendDownShowsMessageAndRecommendTabAlone and searchBarOpensSearch run under. The helpers
 * read the tab texts, the pager's top margin, and which tab has a bottom compound drawable, which
 * marks the selected tab.
 */
package cn.belralia.moviefans

import android.graphics.drawable.ColorDrawable
import android.widget.FrameLayout
import android.widget.TextView
import cn.belralia.moviefans.ui.activity.MainActivity
import cn.belralia.moviefans.ui.activity.SearchActivity
import cn.belralia.moviefans.ui.fragment.HomeFragment
import cn.belralia.moviefans.ui.fragment.RecommendFragment
import kotlinx.android.synthetic.main.fragment_first.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.BackendStub

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    private var backend: BackendStub? = null

    @After
    fun stopBackend() {
        backend?.close()
    }

    private fun launch(): HomeFragment {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val home = activity.supportFragmentManager.findFragmentById(R.id.homeFragment) as HomeFragment
        // Waits for the tab adapter and at least one tab row, which covers both a successful and a
        // failed category request.
        waitUntil { home.getTabAdapter() != null && tabs(home).childCount > 0 }
        return home
    }

    private fun tabs(home: HomeFragment) = home.tabListView

    private fun pager(home: HomeFragment) = home.viewPager

    private fun titles(home: HomeFragment) = tabs(home).rows().map { (it as TextView).text.toString() }

    /**
     * Expects FrameLayout params on the pager; a positive top margin places it below the toolbar.
     */
    private fun topMargin(home: HomeFragment) = (pager(home).layoutParams as FrameLayout.LayoutParams).topMargin

    /** The marked tab is the one bold tab with an underline. */
    private fun markedTab(home: HomeFragment) = tabs(home).rows().indexOfFirst { (it as TextView).compoundDrawables[3] != null }

    @Test
    fun launchShowsRecommendThenEachCategoryWithItsPage() {
        backend = BackendStub()
        val home = launch()
        // Recommend comes first, followed by the backend's categories in order.
        assertEquals(listOf("Recommend", "Movies", "Series", "Anime"), titles(home))
        assertEquals(4, pager(home).adapter!!.count)
        assertTrue(home.getFragments()[0] is RecommendFragment)
        waitUntil { home.getFragments()[2].view != null }
        // The Series page is a TextView holding the category name, a blank line, then its entries
        // one per line.
        assertEquals("Series\n\nDrama\nCrime", (home.getFragments()[2].view as TextView).text.toString())
    }

    @Test
    fun backendDownShowsMessageAndRecommendTabAlone() {
        val home = launch()
        // The test only checks that some toast appeared, not its text.
        assertNotNull(ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Recommend"), titles(home))
        assertEquals(1, pager(home).adapter!!.count)
    }

    @Test
    fun tabsAndPagerFollowEachOtherAndStyleTheToolbar() {
        backend = BackendStub()
        val home = launch()
        val toolbar = home.toolbar
        val searchIcon = home.searchIcon

        // Tapping tab 2 must also move the pager to page 2.
        tabs(home).getChildAt(2).performClick()
        waitUntil { markedTab(home) == 2 }
        assertEquals(2, pager(home).currentItem)
        // On a category page the toolbar is opaque white, tab text is dark, the search icon is the
        // black one, and the pager sits below the toolbar.
        assertEquals(0xffffffff.toInt(), (toolbar.background as ColorDrawable).color)
        assertEquals(0xff222222.toInt(), (tabs(home).getChildAt(0) as TextView).currentTextColor)
        assertEquals(R.mipmap.tab_search_black_icon, shadowOf(searchIcon.drawable).createdFromResId)
        assertTrue(topMargin(home) > 0)

        // With setFullyVisible(true) and page 0 chosen through the pager, the strip must follow
        // back to tab 0. The toolbar must then turn transparent, with white tab text, the plain
        // search icon and no top margin.
        home.setFullyVisible(true)
        pager(home).currentItem = 0
        waitUntil { markedTab(home) == 0 }
        assertEquals(0, (toolbar.background as ColorDrawable).color)
        assertEquals(0xffffffff.toInt(), (tabs(home).getChildAt(1) as TextView).currentTextColor)
        assertEquals(R.mipmap.tab_search_icon, shadowOf(searchIcon.drawable).createdFromResId)
        assertEquals(0, topMargin(home))
    }

    @Test
    fun searchBarOpensSearch() {
        // Runs with no backend, so the search bar must work even when categories failed to load.
        val home = launch()
        home.searchLay.performClick()
        // shadowOf(home.activity) reads the intent started from the host activity.
        assertEquals(SearchActivity::class.java.name, shadowOf(home.activity).nextStartedActivity.component!!.className)
    }
}
