/*
 * Plays level 1-1 with a single patient and checks the results: stars, cured and served counts,
 * the bank and the unlock of the next level. It then leaves through the results page and
 * relaunches. The best score, the bank and the unlock must all have been saved, and the level
 * select must draw the unlocked level's image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResultsTest {

    @Test
    public void resultsScoreTheLevelUnlockTheNextAndAreStillThereAfterARestart() throws Exception {
        final GameDriver d = new GameDriver()
            .resource("level1-1.pat", "PATIENTS 1", "3,500", "SCORES 50 100 100000", "TIME 5000").launch();
        d.toMainMenu().startLevel(0);
        d.playOnePatient();
        final int money = d.getInt("minigame.money");
        assertTrue(money > 100);
        assertEquals(2, d.getInt("minigame.starRating"));
        assertEquals(1, d.getInt("minigame.patientsCured"));
        assertEquals(1, d.getInt("minigame.patientsServed"));
        assertEquals(0, d.getInt("minigame.score"));
        // On a first result the whole takings go into the bank.
        assertEquals(money, d.getInt("money"));
        assertEquals(1, d.getInt("unlockedLevel"));
        // the results page's OK leads back to the level select
        d.key(GameDriver.LEFT_SOFT);
        GameDriver.waitFor("the level select", 5000, () -> d.getInt("currentPage") == 2 && d.getInt("gameState") == 1);
        // all of it saved: after a restart, 1-1 shows two stars and 1-2 is open
        d.launch().toMainMenu();
        assertEquals(1, d.getInt("unlockedLevel"));
        assertEquals(money, d.getInt("levelScores[0]"));
        assertEquals(money, d.getInt("money"));
        // Two SELECT presses lead from the main menu to the level select, where the pixel is
        // compared with the "on" image of the level button.
        d.key(GameDriver.SELECT);
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the level select", 3000, () -> d.getInt("currentPage") == 2);
        assertEquals(GameDriver.colourOf("level_select4_on.png", 1, 1), d.pixel(168, 280));
    }
}
