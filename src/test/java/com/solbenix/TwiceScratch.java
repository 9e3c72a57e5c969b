package com.solbenix;

import com.solbenix.syberapp.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// scratch (INTEGRATION), deleted after use
@RunWith(RobolectricTestRunner.class)
public class TwiceScratch {
    @Test public void twice() {
        AppDriver.startBackend();
        AppDriver d = new AppDriver() {
            @Override public android.app.Activity launch(android.content.Intent i) {
                android.app.Activity a = super.launch(i);
                System.out.println("### launched " + (a == null ? i : a.getClass().getSimpleName()));
                return a;
            }
        };
        d.register("0911000771", "secret1", "One", "1234");
        System.out.println("### --- logout");
        d.clickNavigation(R.id.toolbar_notification);
        d.clickText(d.app.getString(R.string.nav_item_logout));
        System.out.println("### --- register 2");
        d.register("0911000772", "secret1", "Two", "1234");
        System.out.println("### --- now " + d.current.getClass().getSimpleName());
        d.settle();
        System.out.println("### --- after settle " + d.current.getClass().getSimpleName());
    }
}
