/*
 * Starts the app through launchMap and checks that the map screen comes up. It also checks that
 * the store's category groups for the current map are the four expected titles, and that opening
 * the drawer without animation shows at least the first two of them.
 */
package io.zaltalia.rdr2map

import android.view.Gravity
import io.zaltalia.rdr2map.data.store.AppSelectors
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.ui.MapActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTestSupport() {
    @Test
    fun launcherOpensTheMapWithTheCurrentMapsGroupsInTheDrawer() {
        val activity = launchMap()

        assertEquals(MapActivity::class.java, activity.javaClass)
        val groups = AppSelectors.getCategoryGroups(store.state).map { it.title }
        assertEquals(listOf("Places", "Wildlife", "Treasures", "Collectibles"), groups)
        activity.drawerLayout.openDrawer(Gravity.LEFT, false)
        idle()
        val drawer = shownTexts(activity.navigationView)
        // The list shows as many rows as fit; the first groups head it.
        assertTrue(drawer.toString(), drawer.containsAll(groups.take(2)))
    }
}
