/*
 * Checks SoundPlayer through NativeAct. Each engine sound type from 0 to 3 plays its raw sound
 * once at the loudness given. An unknown type is dropped, the queue is capped, and destroying the
 * game stops the playing job.
 */
package com.galverix.billiards3d;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    final Phone phone = new Phone();

    @After
    public void shutDown() {
        phone.shutDown();
    }

    @Test
    public void theGamePlaysEachSoundTheEnginePutsAtItsLoudness() {
        phone.launch().step("play");
        for (int type = 0; type < Phone.SOUNDS.length; type++) {
            // Loudness is (type + 1) / 10, so type 0 plays at 0.1 and type 3 at 0.4; each value is
            // distinct and is checked on both channels.
            phone.step("putSound:" + type + "," + (type + 1) / 10f);
        }
        for (int type = 0; type < Phone.SOUNDS.length; type++) {
            List<ShadowSoundPool.Playback> played = phone.played(Phone.SOUNDS[type]);
            assertEquals(Phone.SOUNDS[type], 1, played.size());
            assertEquals((type + 1) / 10f, played.get(0).leftVolume, 0f);
            assertEquals((type + 1) / 10f, played.get(0).rightVolume, 0f);
        }
    }

    @Test
    public void anUnknownSoundIsIgnored() {
        // Type 4 lies past the last of the four sounds; type 0 follows to show that the queue
        // still plays.
        phone.launch().step("play").step("putSound:4,1").step("putSound:0,1");
        assertTrue(((NativeAct) phone.front()).soundPlayer.sounds.isEmpty());
        assertEquals(1, phone.played("ball_ball").size());
        for (int type = 1; type < Phone.SOUNDS.length; type++) {
            assertTrue(phone.played(Phone.SOUNDS[type]).isEmpty());
        }
    }

    @Test
    public void aFullQueueDropsFurtherSounds() {
        SoundPlayer player = new SoundPlayer(phone.app);
        // MAX_QUEUE_SIZE + 1 puts, one more than the limit; the last is expected to be dropped.
        for (int i = 0; i <= SoundPlayer.MAX_QUEUE_SIZE; i++) {
            player.putSound(new SoundPlayer.Sound());
        }
        assertEquals(SoundPlayer.MAX_QUEUE_SIZE, player.sounds.size());
    }

    @Test
    public void destroyingTheGameStopsTheSoundJob() throws InterruptedException {
        phone.launch().step("play");
        NativeAct game = (NativeAct) phone.front();
        phone.step("back");
        assertTrue(game.soundPlayer.stopped);
        game.putSound(SoundPlayer.BALL_BALL, 1f);
        // Once stopped, nothing drains the queue, so the sound put after back is still waiting 200
        // ms later.
        Thread.sleep(200);
        assertEquals(1, game.soundPlayer.sounds.size());
    }
}
