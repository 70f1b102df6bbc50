package com.qualerio.livreur;

import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    @Test
    public void eachTabShowsItsFragment() throws Exception {
        home activity = Robolectric.buildActivity(home.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        int[] tabs = {R.id.clients, R.id.journal, R.id.articles, R.id.setting, R.id.home};
        Class<?>[] fragments = {ClientsFragment.class, JournalFragment.class, ArticlesFragment.class, SettingsFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            navigation.setSelectedItemId(tabs[i]);
            Server.waitFor(() -> true);
            Class<?> shown = activity.getSupportFragmentManager().findFragmentById(R.id.pager).getClass();
            assertTrue(shown + " for tab " + i, fragments[i].isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.pager)));
        }
    }
}
