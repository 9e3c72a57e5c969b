/*
 * Registers a new user from Login through phone verification, app lock and the skipped first card,
 * then checks the home grid and the account the backend stored.
 */
package com.solbenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.solbenix.activities.management.HomeActivity;
import com.solbenix.syberapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;

/** Registration with phone verification, app lock and the skipped first card, up to the home grid. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @BeforeClass
    public static void backend() {
        // Started once for the class, before the app's first request.
        AppDriver.startBackend();
    }

    @Test
    public void registersAndReachesHome() {
        AppDriver d = new AppDriver();
        assertTrue(d.register("0911000101", "secret1", "Reg User", "1234") instanceof HomeActivity);
        // Counts the grid adapter's entries, not the views currently laid out.
        assertEquals(15, d.<GridView>view(R.id.grid).getAdapter().getCount());
        // Reads the account the backend stored under the phone, showing the typed name was sent.
        assertEquals("Reg User", Backend.get().account("0911000101").fullName);
    }
}
