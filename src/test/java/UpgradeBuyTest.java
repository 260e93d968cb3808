import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpgradeBuyTest {

    @Test
    public void aStationBoughtOnTheUpgradeScreenCostsItsPriceAndServesInTheLevelAfterTheCountdown() throws Exception {
        // four patients at once for the four chair places; the fourth chair (station 6) is not bought yet
        final GameDriver d = new GameDriver().property("cheat", "on")
            .resource("level1-1.pat", "PATIENTS 4", "1,0", "1,0", "1,0", "1,0", "SCORES 50 100 150", "TIME 8000").launch();
        d.toMainMenu().startLevel(0).upgradeScreen();
        final int bank = d.getInt("money");
        d.tapStation(6);
        assertEquals(6, d.getInt("minigame.cursor.selectedStation"));
        // cursorState 1 is the price panel, open on the tapped station.
        assertEquals(1, d.getInt("minigame.cursor.cursorState"));
        // the tick shows beside the price, $100
        d.tap(d.getInt("minigame.cursor.cursorX") + 20, d.getInt("minigame.cursor.cursorY") + 20);
        assertEquals(bank - 100, d.getInt("money"));
        assertEquals(1, d.getInt("minigame.stations[6].frame"));
        d.key(GameDriver.RIGHT_SOFT);
        assertEquals(0, d.getInt("minigame.cursor.cursorState"));
        // done, top left
        d.tap(20, 20);
        GameDriver.waitFor("the countdown", 1000, () -> d.getInt("minigame.gameState") == 9);
        // Still counting down after two seconds.
        Thread.sleep(2000);
        assertEquals(9, d.getInt("minigame.gameState"));
        GameDriver.waitFor("play", 4000, () -> d.getInt("minigame.gameState") == 0);
        // the bought chair slows health loss: 15 a millisecond instead of 20
        d.waitAt(3, 6, 15000);
        final int before = d.getInt("minigame.patients[3].health");
        final long start = (Long) d.get("gameTimeMs");
        Thread.sleep(1000);
        // Health lost per game millisecond, read against gameTimeMs rather than the wall clock. 15
        // is expected, within 10%.
        final double rate = (before - d.getInt("minigame.patients[3].health")) / (double) ((Long) d.get("gameTimeMs") - start);
        assertTrue("rate " + rate, rate > 13.5 && rate < 16.5);
    }
}
