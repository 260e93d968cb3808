import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpgradeRefusedTest {

    @Test
    public void aStationTheBankCannotPayForOrOneAtItsTopLevelIsNotBought() throws Exception {
        final GameDriver d = new GameDriver()
            .resource("level1-1.pat", "PATIENTS 1", "3,500", "SCORES 50 100 150", "TIME 1000").launch();
        // A short level, so one patient leaves only a small bank.
        d.toMainMenu().startLevel(0).playOnePatient();
        // from the results to the level select, and the next level
        d.key(GameDriver.LEFT_SOFT);
        GameDriver.waitFor("the level select", 10000, () -> d.getInt("currentPage") == 2);
        // Select on the level select opens level 1-2.
        d.key(GameDriver.SELECT);
        d.upgradeScreen();
        final int bank = d.getInt("money");
        assertTrue("a bank of " + bank, bank > 0 && bank < 600);
        // station 10, a treatment room not bought yet, costs 600: no tick is offered
        d.tapStation(10);
        assertEquals(10, d.getInt("minigame.cursor.selectedStation"));
        // The cursor is not at the left button's place, so no tick is offered.
        assertTrue(d.getInt("leftButtonX") != d.getInt("minigame.cursor.cursorX"));
        d.key(GameDriver.LEFT_SOFT);
        assertEquals(bank, d.getInt("money"));
        assertEquals(0, d.getInt("minigame.stations[10].frame"));
        // with a big bank, a restart later: station 1, the second reception place, is at its top level
        d.property("cheat", "on").launch().toMainMenu().startLevel(0).upgradeScreen();
        d.tapStation(1);
        assertEquals(1, d.getInt("minigame.cursor.selectedStation"));
        d.key(GameDriver.SELECT);
        // Select on a station at its top level spends nothing.
        assertEquals(100000, d.getInt("money"));
        assertEquals(1, d.getInt("minigame.stations[1].frame"));
    }
}
