/*
 * Drives Main2Activity through Phone. Launching creates MyApp and the menu and starts AdService,
 * and play or play1 starts NativeAct when the ad closes. A timer starts the game five seconds
 * after the press if no ad answers, the stars show from the third menu until rated, and the exit
 * dialog links the store or closes everything. Preferences persist across launches within one
 * test.
 */
package com.galverix.billiards3d;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    final Phone phone = new Phone();

    @After
    public void shutDown() {
        phone.shutDown();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(phone.app);
    }

    private Intent game() {
        return phone.front().getIntent();
    }

    @Test
    public void launchCreatesTheAppShowsTheMenuAndRunsTheAdService() {
        phone.launch();
        assertSame(phone.app, MyApp.self);
        assertEquals(phone.app.getResources().getDisplayMetrics().density, MyApp.density, 0f);
        Main2Activity menu = (Main2Activity) phone.front();
        assertTrue(menu.adLoaded);
        assertTrue(phone.services.containsKey(AdService.class.getName()));
        assertSame(phone.services.get(AdService.class.getName()).get(), AdService.self);
        // Both counters are expected at 1 after a single launch on empty preferences.
        assertEquals(1, prefs().getInt(Main2Activity.KEY_LAUNCH_COUNTER, 0));
        assertEquals(1, prefs().getInt("started", 0));
    }

    @Test
    public void playStartsTheGameAgainstTheComputerWhenTheAdCloses() {
        phone.launch().step("play");
        assertTrue(phone.front() instanceof NativeAct);
        assertTrue(game().getBooleanExtra("withComputer", false));
        assertFalse(game().getBooleanExtra("rus", true));
    }

    @Test
    @Config(qualifiers = "ru")
    public void aRussianPlayerGetsTheRussianGame() {
        phone.launch().step("play");
        assertTrue(game().getBooleanExtra("rus", false));
    }

    @Test
    public void play1StartsTheGameForTwoPlayers() {
        phone.launch().step("play1");
        assertTrue(phone.front() instanceof NativeAct);
        assertFalse(game().getBooleanExtra("withComputer", true));
    }

    @Test
    public void withNoAdAnswerTheGameStartsFiveSecondsAfterThePress() {
        // Built outside Phone, so the activities it starts stay in the shadow queue, where
        // getNextStartedActivity reads them.
        ActivityController<Main2Activity> menu = Robolectric.buildActivity(Main2Activity.class)
                .create().start().postCreate(null).resume();
        // The ad network never answers: what it has posted is dropped before it arrives.
        shadowOf(getMainLooper().getQueue()).reset();
        menu.visible().get().findViewById(R.id.play).performClick();
        // At 4900 ms nothing has started; the next 100 ms reaches 5000, and the game starts with
        // withComputer true.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(phone.app).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent intent = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(NativeAct.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("withComputer", false));
        menu.pause().stop().destroy();
    }

    @Test
    public void theTimeoutAfterTheAdClosedStartsNoSecondGame() {
        // Play starts the game when the ad closes; 5000 ms later the timer must not start another,
        // so only the menu and one game remain.
        phone.launch().step("play").step("wait:5000");
        assertEquals(2, phone.activities.size());
        assertTrue(phone.front() instanceof NativeAct);
    }

    @Test
    public void starsShowFromTheThirdMenuAndATapRatesTheGameInTheStore() {
        for (int creation = 1; creation <= 2; creation++) {
            phone.launch();
            assertEquals(View.INVISIBLE, phone.front().findViewById(R.id.stars).getVisibility());
            // back opens the exit dialog and btn_exit closes the menu, so the next launch creates
            // it anew.
            phone.step("back").step("btn_exit");
        }
        // step throws unless the view is shown, so tapping stars here also proves they are visible
        // on the third launch.
        phone.launch().step("stars");
        assertTrue(prefs().getBoolean(Main2Activity.KEY_WAS_RATED, false));
        // The store link is not an app activity, so Phone keeps it in left instead of opening it.
        assertEquals(Uri.parse("market://details?id=com.example.billiards3d"), phone.left.get(0).getData());
    }

    @Test
    public void starsStayHiddenOnceRated() {
        // A counter of 5 is past the third launch, so only the rated flag can keep the stars
        // hidden.
        prefs().edit().putInt(Main2Activity.KEY_LAUNCH_COUNTER, 5).putBoolean(Main2Activity.KEY_WAS_RATED, true).commit();
        phone.launch();
        assertEquals(View.INVISIBLE, phone.front().findViewById(R.id.stars).getVisibility());
    }

    @Test
    public void theExitDialogCancelsLinksTheOtherGameAndExits() {
        // back opens the exit dialog; gameScreen and btnGooglePlay each send one store intent, and
        // btn_cancel closes the dialog.
        phone.launch().step("back").step("gameScreen").step("btnGooglePlay").step("btn_cancel");
        assertNull(phone.dialog());
        Uri store = Uri.parse("market://details?id=com.example.froggy");
        assertEquals(store, phone.left.get(0).getData());
        assertEquals(store, phone.left.get(1).getData());
        phone.step("back").step("btn_exit");
        // Checked before @After shuts the phone down, so the exit itself must have cleared these.
        assertTrue(phone.activities.isEmpty());
        assertNull(AdService.self);
    }

    @Test
    public void withNoStoreAppTheStorePageOpensOnTheWeb() {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.froggy"));
        // Only the web URL resolves, and checkActivities(true) makes Robolectric throw for an
        // Intent that nothing resolves, so the market link fails and the web page is expected.
        shadowOf(phone.app.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        shadowOf(phone.app).checkActivities(true);
        phone.launch().step("back").step("btnGooglePlay");
        assertEquals(web.getData(), phone.left.get(0).getData());
    }

    @Test
    public void loadAdRequestsARewardedVideoOnceTheMenuIsCreated() {
        phone.launch();
        assertNotNull(Main2Activity.mAd);
        // Called again after creation to show that a repeat request runs without error.
        Main2Activity.loadAd();
    }
}
