/*
 * Checks the timing of DimensionTogglerActivity on the main clock. With the game behind it, it
 * gives way to NativeAct 200 ms after starting. Alone, it finishes within about a second, and a
 * pause stops both.
 */
package com.galverix.billiards3d;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DimensionTogglerTest {
    final Phone phone = new Phone();

    @After
    public void shutDown() {
        phone.shutDown();
    }

    // Showing a new screen takes the host 30 ms of the main clock, counted in the first wait below.

    @Test
    public void theToggleAsksForTheAdAfter200MsAndClosesWithIt() {
        // Launch, play through the menu's ad to NativeAct, then start the toggle from it; 30 + 120
        // = 150 ms is still short of 200 ms.
        phone.launch().step("play").step("DimensionTogglerActivity").step("wait:120");
        assertTrue(phone.front() instanceof DimensionTogglerActivity);
        // Another 50 ms brings the total to 200 ms: the toggle has closed, and settle has brought
        // NativeAct back to the front.
        phone.step("wait:50");
        assertTrue(phone.front() instanceof NativeAct);
    }

    @Test
    public void withoutTheAdServiceTheToggleBacksOutAfterOneSecond() {
        DimensionTogglerActivity toggle = Robolectric.buildActivity(DimensionTogglerActivity.class).setup().get();
        // Built outside Phone, so no AdService was ever started; the finish lands between 900 and
        // 970 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(toggle.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(70));
        assertTrue(toggle.isFinishing());
    }

    @Test
    public void aPauseCancelsBothTheAdAndTheBackStep() {
        phone.launch().step("play").step("DimensionTogglerActivity").step("GameEndActivity").step("wait:1000");
        // Index 2 is the toggle, over NativeAct and the menu and under GameEndActivity; a second
        // later it still has not finished.
        assertTrue(phone.activities.get(2).get() instanceof DimensionTogglerActivity);

        phone.shutDown();
        ActivityController<DimensionTogglerActivity> alone = Robolectric.buildActivity(DimensionTogglerActivity.class).setup().pause();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(alone.get().isFinishing());
    }
}
