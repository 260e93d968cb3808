/*
 * Checks the scoring rules by setting the level and the money and calling completeLevel directly,
 * with no play. Stars need money strictly above each target. The stored best and stars for the
 * level only ever rise, and the bank grows only by the amount that beats the previous best.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoringRulesTest {

    private static void finishWith(final GameDriver d, final int money) {
        d.set("selectedLevel", 0);
        d.set("minigame.money", money);
        GameDriver.call(d.get("minigame"), "completeLevel");
    }

    @Test
    public void starsNeedMoneyAboveEachTargetAndTheBankGainsOnlyWhatBeatsTheBest() throws Exception {
        final GameDriver d = new GameDriver()
            .resource("level1-1.pat", "PATIENTS 1", "0,90000", "SCORES 100 200 300", "TIME 90000").launch();
        d.toMainMenu().startLevel(0);
        // 100 equals the first target without passing it, so this gives no stars and no unlock.
        finishWith(d, 100);
        assertEquals(0, d.getInt("minigame.starRating"));
        assertEquals(0, d.getInt("unlockedLevel"));
        assertEquals(100, d.getInt("money"));
        // 201 passes 100 and 200 but not 300, so this gives two stars and unlocks the next level.
        finishWith(d, 201);
        assertEquals(2, d.getInt("minigame.starRating"));
        assertEquals(1, d.getInt("unlockedLevel"));
        assertEquals(201, d.getInt("money"));
        assertEquals(201, d.getInt("levelScores[0]"));
        // a poorer result keeps the best, the stars and the bank
        finishWith(d, 150);
        assertEquals(1, d.getInt("minigame.starRating"));
        assertEquals(2, d.getInt("levelStars[0]"));
        assertEquals(201, d.getInt("money"));
        // The bank rises from 201 to 301, a gain of exactly the 100 by which the new best beats
        // the old one.
        finishWith(d, 301);
        assertEquals(3, d.getInt("levelStars[0]"));
        assertEquals(301, d.getInt("money"));
    }
}
