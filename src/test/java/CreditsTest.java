import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CreditsTest {

    @Test
    public void aFirstClearOfTheLastLevelShowsTheBonusThenTheCreditsThenTheMainMenu() throws Exception {
        // One surgery patient (type 3) and a short time, so the level ends once that patient has
        // paid.
        final GameDriver d = new GameDriver()
            .resource("level5-5.pat", "PATIENTS 1", "3,500", "SCORES 50 100 100000", "TIME 5000").launch();
        d.toMainMenu();
        // only time stands between a player and the last level: the 24 before it are taken as cleared
        d.set("unlockedLevel", 24);
        d.startLevel(24);
        d.playOnePatient();
        assertTrue(d.is("minigame.showBonusText"));
        // This tap dismisses the bonus text. State 12 is the credits.
        d.tap(320, 180);
        GameDriver.waitFor("the credits", 3000, () -> d.getInt("minigame.gameState") == 12);
        d.tap(320, 180);
        GameDriver.waitFor("the main menu", 8000, () -> d.getInt("currentPage") == 0 && d.getInt("gameState") == 1);
    }
}
