import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    private static int musicState(final GameDriver d) throws Exception {
        final java.lang.reflect.Field player = d.game.getClass().getClassLoader().loadClass("SoundPlayer").getDeclaredField("midiPlayer");
        player.setAccessible(true);
        return ((Player) player.get(null)).getState();
    }

    @Test
    public void soundOnStartsTheMusicTrackAndOffStopsIt() throws Exception {
        final GameDriver d = new GameDriver().launch();
        GameDriver.waitFor("the splash", 15000, () -> d.getInt("gameState") == 5);
        d.key(GameDriver.SELECT);
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the sound page", 3000, () -> d.getInt("currentPage") == 13);
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the main menu", 5000, () -> d.getInt("currentPage") == 0);
        assertTrue(d.is("musicPlaying"));
        assertEquals(Player.STARTED, musicState(d));
        // options, sound, off
        d.key(GameDriver.DOWN);
        d.key(GameDriver.SELECT);
        d.key(GameDriver.DOWN);
        d.key(GameDriver.DOWN);
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the sound options", 3000, () -> d.getInt("currentPage") == 5);
        d.key(GameDriver.DOWN);
        d.key(GameDriver.SELECT);
        assertFalse(d.is("musicPlaying"));
        assertTrue(musicState(d) != Player.STARTED);
    }
}
