import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PillsMinigameTest {

    @Test
    public void tappingThePillsShownInTurnCuresThePatientWhoseTreatmentRunsOn() throws Exception {
        final GameDriver d = new GameDriver().resource("level1-1.pat", "PATIENTS 1", "6,500", "SCORES 50 100 150", "TIME 90000")
            .launch().toMainMenu();
        // with this seed the 50/50 pick for types 1 and 5..9 falls on the pills
        GameDriver.call(d.get("random"), "setSeed", 1L);
        // startMinigame gives the game's title. Text 108 is the pills game.
        assertEquals(d.text(108), d.startMinigame(0, true));
        d.tap(320, 180);
        GameDriver.waitFor("the game", 2000, () -> d.is("minigame.activeEvent.introShown"));
        final String g = "minigame.activeEvent.";
        for (int n = d.getInt(g + "maxSequence"); n > 0; n--) {
            // pill k lies on the table at x 166 + 32 k, y 213 (30 x 30)
            d.tap(181 + 32 * ((int[]) d.get(g + "pillOrder"))[d.getInt(g + "sequenceLength") - 1], 228);
        }
        // The game clears activeEvent when it ends.
        GameDriver.waitFor("the game's end", 2000, () -> d.get("minigame.activeEvent") == null);
        assertTrue(d.is("minigame.patients[0].altImage"));
        d.waitAt(0, 9, 15000);
        // After the pills, the treatment in room 9 goes on to stage 5.
        assertEquals(5, d.getInt("minigame.patients[0].treatmentStage"));
    }

    @Test
    public void lettingTheTimeRunOutLeavesThePatientUncuredInTheRoom() throws Exception {
        final GameDriver d = new GameDriver().resource("level1-1.pat", "PATIENTS 1", "1,500", "SCORES 50 100 150", "TIME 90000")
            .launch().toMainMenu();
        // with this seed the 50/50 pick for types 1 and 5..9 falls on the pills
        GameDriver.call(d.get("random"), "setSeed", 3L);
        assertEquals(d.text(108), d.startMinigame(0, false));
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the game", 2000, () -> d.is("minigame.activeEvent.introShown"));
        d.loseMinigameByTime(0);
    }
}
