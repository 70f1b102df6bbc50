/*
 * Checks the home activity alone: the prompt shown when location is off, and that each bottom
 * navigation tab puts its own fragment in the pager container.
 */
package com.qualerio.livreur;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    @Test
    public void homeAsksToTurnLocationOnWhenItIsOff() {
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // The GPS and network providers are both turned off before home is built, so its start-up
        // check sees location disabled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        home activity = Robolectric.buildActivity(home.class).setup().get();
        // The still flag stays false, and the latest dialog carries the location prompt.
        assertFalse(activity.still);
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Le service de localisation est désactivé"));
    }

    @Test
    public void eachTabShowsItsFragment() throws Exception {
        home activity = Robolectric.buildActivity(home.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // The two arrays are paired by index, with home selected last after the other four.
        int[] tabs = {R.id.clients, R.id.journal, R.id.articles, R.id.setting, R.id.home};
        Class<?>[] fragments = {ClientsFragment.class, JournalFragment.class, ArticlesFragment.class, SettingsFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            navigation.setSelectedItemId(tabs[i]);
            // Server.waitFor is given a condition already met, letting the tab change settle
            // before the pager is checked.
            Server.waitFor(() -> true);
            assertTrue("tab " + i, fragments[i].isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.pager)));
        }
    }
}
