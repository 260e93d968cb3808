/*
 * Checks that station upgrades are kept for each hospital. The fourth chair is bought in hospital
 * 1 and the nurse in hospital 2, leaving each level through quitLevel. The nurse must still be
 * there on level 2-2, and the chair on level 1-2 after a relaunch. startLevel's index counts
 * within the current hospital: from hospital 2, index 1 gives selectedLevel 6, and after the
 * relaunch it gives 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UpgradeSavedTest {

    @Test
    public void eachHospitalKeepsItsUpgradesOnItsNextLevelAndAfterARestart() throws Exception {
        final GameDriver d = new GameDriver().property("cheat", "on").launch();
        // hospital 1, level 1-1: the fourth chair (station 6)
        d.toMainMenu().startLevel(0).upgradeScreen();
        d.tapStation(6);
        // SELECT buys the chosen station and RIGHT_SOFT then closes its panel.
        d.key(GameDriver.SELECT);
        d.key(GameDriver.RIGHT_SOFT);
        quitLevel(d);
        // hospital 2, level 2-1: the nurse
        d.startLevel(5).upgradeScreen();
        d.tapStation(15);
        d.key(GameDriver.SELECT);
        assertEquals(1, d.getInt("minigame.nurseStation.frame"));
        d.key(GameDriver.RIGHT_SOFT);
        quitLevel(d);
        // its next level, 2-2
        d.startLevel(1).upgradeScreen();
        assertEquals(6, d.getInt("selectedLevel"));
        assertEquals(1, d.getInt("minigame.nurseStation.frame"));
        // a restart, then level 1-2 of hospital 1
        d.launch().toMainMenu().startLevel(1).upgradeScreen();
        assertEquals(1, d.getInt("selectedLevel"));
        assertEquals(1, d.getInt("minigame.stations[6].frame"));
    }

    /** Done, past the countdown, then the pause menu's quit, confirmed. */
    private static void quitLevel(final GameDriver d) throws Exception {
        // RIGHT_SOFT presses done and SELECT skips the countdown. In play, RIGHT_SOFT opens the
        // pause menu, where item 3 is quit and item 1 confirms it.
        d.key(GameDriver.RIGHT_SOFT);
        GameDriver.waitFor("the countdown", 3000, () -> d.getInt("minigame.gameState") == 9);
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("play", 3000, () -> d.getInt("minigame.gameState") == 0);
        d.key(GameDriver.RIGHT_SOFT);
        d.tapItem(3);
        d.tapItem(1);
        GameDriver.waitFor("the main menu", 10000, () -> d.getInt("gameState") == 1 && d.getInt("currentPage") == 0);
    }

}
