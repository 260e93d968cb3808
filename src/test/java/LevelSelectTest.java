/*
 * Compares painted pixels of the level select with the shipped button images. It checks that on a
 * fresh run only level 1-1 is open, that a locked level does not start and that the arrow tap
 * pages to the next hospital.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelSelectTest {

    @Test
    public void levelsOfFiveHospitalsShowLockedOrOpenAndOnlyOpenOnesStart() throws Exception {
        final GameDriver d = new GameDriver().launch().toMainMenu();
        d.key(GameDriver.SELECT);
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the level select", 3000, () -> d.getInt("currentPage") == 2);
        // level 1-1 is open and selected, 1-2 .. 1-5 locked
        assertEquals(GameDriver.colourOf("level_select1_on.png", 1, 1), d.pixel(168, 280));
        assertEquals(GameDriver.colourOf("level_select2_off.png", 1, 1), d.pixel(232, 280));
        d.key(GameDriver.RIGHT);
        // Selecting locked 1-2 switches it to its _on image.
        assertEquals(GameDriver.colourOf("level_select2_on.png", 1, 1), d.pixel(232, 280));
        d.key(GameDriver.SELECT);
        Thread.sleep(500);
        // SELECT on a locked level leaves both the page and gameState unchanged.
        assertEquals(2, d.getInt("currentPage"));
        assertEquals(1, d.getInt("gameState"));
        // five hospitals of five levels: the right arrow pages to the next hospital
        d.tap(550, 295);
        // Level 2-1, counted from 0.
        assertEquals(5, d.getInt("selectedLevel"));
    }
}
