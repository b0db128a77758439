/*
 * Starts the main activity under Robolectric and checks that the tab bar holds exactly two tabs,
 * "Installed" then "Archived", and that a support action bar is set; the labels are compared as
 * literal English text.
 */
package com.elrerex.app.ibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsBothTabs() {
        MainAct_ activity = Host.startMain().get();
        TabLayout tabs = activity.findViewById(R.id.v_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Installed", tabs.getTabAt(0).getText().toString());
        assertEquals("Archived", tabs.getTabAt(1).getText().toString());
        assertNotNull(activity.getSupportActionBar());
    }
}
