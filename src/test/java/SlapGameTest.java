/*
 * Checks the bandage minigame, where swipes must alternate, left first. After maxSlaps swipes a
 * further swipe wraps the bandage and wins the game. The patient then shows the alternate image
 * and reaches treatment stage 5. Letting the time run out leaves the patient uncured.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SlapGameTest {
    private static final String[] LEVEL = {"PATIENTS 1", "4,500", "SCORES 50 100 150", "TIME 90000"};

    @Test
    public void swipingLeftThenRightInTurnWrapsTheBandageAndCuresThePatientWhoseTreatmentRunsOn() throws Exception {
        final GameDriver d = new GameDriver().resource("level1-1.pat", LEVEL).launch().toMainMenu();
        assertEquals(d.text(106), d.startMinigame(0, true));
        d.tap(320, 180);
        GameDriver.waitFor("the game", 2000, () -> d.is("minigame.activeEvent.introShown"));
        // as the prompt says, left first; the game ends on the wrap after maxSlaps
        final int swipes = d.getInt("minigame.activeEvent.maxSlaps") + 1;
        for (int n = 0; n < swipes; n++) {
            // Even swipes start at 520 and end at 120, which is leftward. Odd swipes mirror that
            // from 120 to 520, since 640 - from gives the other end.
            final int from = n % 2 == 0 ? 520 : 120;
            d.drag(from, 200, 640 - from, 200);
        }
        GameDriver.waitFor("the game's end", 2000, () -> d.get("minigame.activeEvent") == null);
        assertTrue(d.is("minigame.patients[0].altImage"));
        d.waitAt(0, 9, 15000);
        assertEquals(5, d.getInt("minigame.patients[0].treatmentStage"));
    }

    @Test
    public void lettingTheTimeRunOutLeavesThePatientUncuredInTheRoom() throws Exception {
        final GameDriver d = new GameDriver().resource("level1-1.pat", LEVEL).launch().toMainMenu();
        assertEquals(d.text(106), d.startMinigame(0, false));
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the game", 2000, () -> d.is("minigame.activeEvent.introShown"));
        d.loseMinigameByTime(0);
    }
}
