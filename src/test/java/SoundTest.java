/*
 * Walks the first run's start pages with sound switched on and checks that the music player has
 * started at the main menu. It then goes through options to the sound page, switches the sound off
 * and checks that the player is no longer in its started state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    @Test
    public void soundOnStartsTheMusicTrackAndOffStopsIt() throws Exception {
        final GameDriver d = new GameDriver().launch();
        GameDriver.waitFor("the splash", 15000, () -> d.getInt("gameState") == 5);
        // The first SELECT leaves the splash and the second passes the language page.
        d.key(GameDriver.SELECT);
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the sound page", 3000, () -> d.getInt("currentPage") == 13);
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the main menu", 5000, () -> d.getInt("currentPage") == 0);
        assertTrue(d.is("musicPlaying"));
        assertEquals(Player.STARTED, d.musicState());
        // options, sound, off
        d.key(GameDriver.DOWN);
        d.key(GameDriver.SELECT);
        d.key(GameDriver.DOWN);
        d.key(GameDriver.DOWN);
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the sound options", 3000, () -> d.getInt("currentPage") == 5);
        // DOWN moves to "off" and SELECT applies it at once.
        d.key(GameDriver.DOWN);
        d.key(GameDriver.SELECT);
        assertFalse(d.is("musicPlaying"));
        assertTrue(d.musicState() != Player.STARTED);
    }
}
