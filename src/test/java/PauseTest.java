import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

    @Test
    public void pauseMenuResumesRestartsTogglesSoundAndQuitsEachAfterItsConfirm() throws Exception {
        final GameDriver d = new GameDriver().launch().toMainMenu().startLevel(0);
        GameDriver.waitFor("play", 8000, () -> d.getInt("minigame.gameState") == 0);
        // the pause icon, bottom right
        d.tap(620, 340);
        assertTrue(d.is("minigame.paused"));
        // Item 0 resumes.
        d.tapItem(0);
        assertFalse(d.is("minigame.paused"));
        // The right soft key opens the pause menu again.
        d.key(GameDriver.RIGHT_SOFT);
        // sound: toggled at once, with a popup that closes by itself
        d.tapItem(2);
        assertTrue(d.is("musicPlaying"));
        // pauseState 3 is the sound popup. It is read at once, before it closes by itself.
        assertEquals(3, d.getInt("minigame.pauseState"));
        GameDriver.waitFor("the popup to close", 2000, () -> d.getInt("minigame.pauseState") == 0);
        // restart asks first: no goes back, yes starts the level again
        d.tapItem(1);
        // In the confirm, item 0 is no and item 1 is yes.
        d.tapItem(0);
        assertEquals(0, d.getInt("minigame.pauseState"));
        d.tapItem(1);
        d.tapItem(1);
        assertFalse(d.is("minigame.paused"));
        // A restart goes through the countdown (gameState 9), so play is awaited again before the
        // next pause.
        assertEquals(9, d.getInt("minigame.gameState"));
        // quit asks first, then leaves to the main menu
        GameDriver.waitFor("play", 8000, () -> d.getInt("minigame.gameState") == 0);
        d.key(GameDriver.RIGHT_SOFT);
        d.tapItem(3);
        // pauseState 1 is the confirm.
        assertEquals(1, d.getInt("minigame.pauseState"));
        d.tapItem(1);
        GameDriver.waitFor("the main menu", 5000, () -> d.getInt("gameState") == 1 && d.getInt("currentPage") == 0);
    }
}
