/*
 * Follows a first run from the logos and splash through the language and sound pages to the main
 * menu. There it checks that the music plays and that the menu lists its six text ids, the first
 * of which reads "Play".
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstRunShowsLogosSplashLanguageAndSoundPagesThenTheMainMenu() throws Exception {
        final GameDriver d = new GameDriver().launch();
        GameDriver.waitFor("the logos", 5000, () -> d.getInt("gameState") == 3);
        GameDriver.waitFor("the splash", 10000, () -> d.getInt("gameState") == 5);
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the language page", 3000, () -> d.getInt("currentPage") == 17);
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the sound page", 3000, () -> d.getInt("currentPage") == 13);
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the main menu", 5000, () -> d.getInt("currentPage") == 0);
        assertTrue(d.is("musicPlaying"));
        assertArrayEquals(new int[] {15, 16, 9, 8, 17, 35}, (int[]) d.get("currentMenuItems"));
        assertEquals("Play", d.text(15));
    }
}
