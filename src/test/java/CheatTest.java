/*
 * Launches with the cheat property on, checks the bank starts at 100000, then goes from the main
 * menu to the level select, pages on to the fifth hospital and taps its last level to show a level
 * past the locked ones starts.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheatTest {

    @Test
    public void cheatOpensEveryLevelAndFillsTheBank() throws Exception {
        final GameDriver d = new GameDriver().property("cheat", "on").launch().toMainMenu();
        assertEquals(100000, d.getInt("money"));
        d.key(GameDriver.SELECT);
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the level select", 3000, () -> d.getInt("currentPage") == 2);
        // Each tap on the arrow pages one hospital of five levels on, so four taps reach levels 20
        // to 24.
        d.tap(550, 295);
        d.tap(550, 295);
        d.tap(550, 295);
        d.tap(550, 295);
        // the last level, 5-5, starts: with money in the bank the upgrade screen comes first
        d.tap(423 + 25, 279 + 25);
        GameDriver.waitFor("the level", 20000, () -> d.get("minigame") != null && d.getInt("minigame.gameState") == 7);
        // Level 5-5 counted from 0.
        assertEquals(24, d.getInt("selectedLevel"));
    }
}
