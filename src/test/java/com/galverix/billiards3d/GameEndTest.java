/*
 * Checks GameEndActivity: the picture that the victory extra selects, both buttons, and what each
 * button starts. It runs once under Phone after a real game and once alone, without the AdService.
 */
package com.galverix.billiards3d;

import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameEndTest {
    final Phone phone = new Phone();

    @After
    public void shutDown() {
        phone.shutDown();
    }

    /**
     * The resource id the drawable was created from, so R.drawable.victory or game_over can be
     * compared directly.
     */
    private static int picture(GameEndActivity screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.end_of_game_status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aWonGameShowsVictoryThenButtonsForBackAndANewGameInTheSameMode() {
        phone.launch().step("play1").step("GameEndActivity:victory=true,withComputer=false");
        GameEndActivity screen = (GameEndActivity) phone.front();
        assertEquals(R.drawable.victory, picture(screen));
        assertEquals(View.VISIBLE, screen.end_of_game_l_but.getVisibility());
        assertEquals(View.VISIBLE, screen.end_of_game_r_but.getVisibility());
        // Index 0 is the menu and 1 is the game that started this screen.
        NativeAct game = (NativeAct) phone.activities.get(1).get();

        // The right button closes the screen and starts a fresh NativeAct rather than returning to
        // the old one, keeping withComputer false.
        phone.step("end_of_game_r_but");
        assertTrue(screen.isDestroyed());
        assertTrue(phone.front() instanceof NativeAct);
        assertNotSame(game, phone.front());
        assertEquals(false, phone.front().getIntent().getBooleanExtra("withComputer", true));

        phone.step("GameEndActivity:victory=false").step("end_of_game_l_but");
        assertTrue(phone.front() instanceof NativeAct);
    }

    @Test
    public void withoutTheAdServiceTheButtonsShowAtOnceUnderGameOver() {
        // Only created, with no intent extras, so victory is absent and the game-over picture is
        // expected.
        GameEndActivity screen = Robolectric.buildActivity(GameEndActivity.class).create().get();
        assertEquals(R.drawable.game_over, picture(screen));
        assertEquals(View.VISIBLE, screen.end_of_game_l_but.getVisibility());
        assertEquals(View.VISIBLE, screen.end_of_game_r_but.getVisibility());
    }
}
