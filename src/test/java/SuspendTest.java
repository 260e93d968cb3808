import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class SuspendTest {

    @Test
    public void awayTheGamePausesAndBackTheMusicResumesWhileALevelStaysPaused() throws Exception {
        final GameDriver d = new GameDriver().launch();
        GameDriver.waitFor("the splash", 15000, () -> d.getInt("gameState") == 5);
        // Splash, language, then sound on.
        d.key(GameDriver.SELECT);
        d.key(GameDriver.SELECT);
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the main menu", 5000, () -> d.getInt("currentPage") == 0);
        final MIDletAccess host = MIDletBridge.getMIDletAccess();
        // The host's own pause, as when the phone takes the screen away.
        host.pauseApp();
        assertTrue(d.is("suspended"));
        // the paused screen: texts 61 and 62 on black
        assertEquals(0, d.pixel(630, 10));
        host.startApp();
        // A frame after startApp restarts the music and clears musicResumePending.
        GameDriver.waitFor("the music back", 3000, () -> !d.is("musicResumePending"));
        assertFalse(d.is("suspended"));
        assertTrue(d.is("musicPlaying"));
        // the frame that starts the music again can outlast a key press; let it end first
        d.frameEnded("a frame after the resume", 3000);
        d.startLevel(0);
        GameDriver.waitFor("play", 8000, () -> d.getInt("minigame.gameState") == 0);
        assertEquals(Player.STARTED, d.musicState());
        host.pauseApp();
        host.startApp();
        // Frames pass after the resume before the level is checked.
        Thread.sleep(500);
        assertTrue(d.is("minigame.paused"));
        // no menu music under the level's pause menu; the level's own track comes back with it
        assertTrue(d.musicState() != Player.STARTED);
        // The right soft key resumes the level and its track.
        d.key(GameDriver.RIGHT_SOFT);
        assertFalse(d.is("minigame.paused"));
        assertEquals(Player.STARTED, d.musicState());
    }
}
