/*
 * Drives AdService directly, without Phone: a ServiceController creates it, each test hands it
 * boolean-extra commands through onStartCommand, and the listener records each callback in order
 * in events. Callbacks that ad loads post reach the listener only once the main looper is idled,
 * so the order of onStartCommand and idle calls decides what each test expects.
 */
package com.galverix.billiards3d;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
    final ServiceController<AdService> controller = Robolectric.buildService(AdService.class);
    final List<String> events = new ArrayList<>();

    @After
    public void destroy() {
        controller.destroy();
    }

    private AdService create() {
        AdService service = controller.create().get();
        service.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                events.add("failed");
            }

            @Override
            public void onAdOpened() {
                events.add("opened");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        });
        return service;
    }

    /**
     * Each name becomes an extra set to true, so start(s, "end", "dim") sends one Intent carrying
     * both; idling afterwards delivers whatever the command posted to the main thread.
     */
    private void start(AdService service, String... commands) {
        Intent intent = new Intent();
        for (String command : commands) {
            intent.putExtra(command, true);
        }
        service.onStartCommand(intent, 0, 1);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void initShowsNothingAndEndShowsTheEndOfGameAdOverDim() {
        AdService service = create();
        start(service, "init", "end", "dim");
        assertEquals(Arrays.asList(), events);
        start(service, "end", "dim");
        assertEquals(Arrays.asList("closed"), events);
    }

    @Test
    public void anEndAdNotYetReloadedIsReportedAsAFailureAndReloaded() {
        AdService service = create();
        Intent end = new Intent().putExtra("end", true);
        // Both commands reach the service before the looper runs, so nothing the first one posted
        // has been handled when the second arrives.
        service.onStartCommand(end, 0, 1);
        service.onStartCommand(end, 0, 2);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("closed", "failed"), events);
        start(service, "end");
        assertEquals(Arrays.asList("closed", "failed", "closed"), events);
    }

    @Test
    public void theFirstDimIsReportedAsAFailureAndTheNextIsShown() {
        AdService service = create();
        start(service, "dim");
        start(service, "dim");
        assertEquals(Arrays.asList("failed", "opened", "closed"), events);
    }

    @Test
    public void anEndAdReloadThatCompletesAfterTheServiceStopsIsDropped() {
        AdService service = create();
        service.onStartCommand(new Intent().putExtra("end", true), 0, 1);
        // Runs only the first queued task, so any work posted after it is handled only after
        // destroy.
        shadowOf(getMainLooper()).runOneTask();
        controller.destroy();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("closed"), events);
    }
}
