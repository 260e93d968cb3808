/*
 * Checks the surgery minigame, won through GameDriver.winSurgery. A win cures the patient, who
 * shows the alternate image and reaches treatment stage 6. A tap that misses the spots leaves the
 * sequence at its start, and running out of time leaves the patient uncured. A game won after its
 * patient has given up cures nobody.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SurgeryMinigameTest {
    private static final String[] LEVEL = {"PATIENTS 1", "3,500", "SCORES 50 100 150", "TIME 90000"};

    @Test
    public void tappingTheSpotsInOrderCuresThePatientWhoseTreatmentRunsOn() throws Exception {
        final GameDriver d = new GameDriver().resource("level1-1.pat", LEVEL).launch().toMainMenu();
        assertEquals(d.text(114), d.startMinigame(0, true));
        d.tap(320, 180);
        GameDriver.waitFor("the game", 2000, () -> d.is("minigame.activeEvent.introShown"));
        d.winSurgery();
        GameDriver.waitFor("the game's end", 2000, () -> d.get("minigame.activeEvent") == null);
        assertTrue(d.is("minigame.patients[0].altImage"));
        d.waitAt(0, 9, 15000);
        assertEquals(6, d.getInt("minigame.patients[0].treatmentStage"));
    }

    @Test
    public void aMissedTapCountsForNothingOnceTheTimeRunsOutThePatientWaitsUncuredAndAGameWonAfterItsPatientGaveUpCuresNobody() throws Exception {
        final GameDriver d = new GameDriver().resource("level1-1.pat", LEVEL).launch().toMainMenu();
        // The seed fixes the game's random choices so the run repeats.
        GameDriver.call(d.get("random"), "setSeed", 0L);
        assertEquals(d.text(114), d.startMinigame(0, true));
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the game", 2000, () -> d.is("minigame.activeEvent.introShown"));
        // beside the spots, over the patient in the ward behind the game
        d.tapPatient(0);
        assertEquals(0, d.getInt("minigame.activeEvent.next"));
        d.loseMinigameByTime(0);
        // the ward runs on a few frames: the missed tap does not open the game again
        Thread.sleep(300);
        assertNull(d.get("minigame.activeEvent"));
        // opened again, its patient gives up while it runs: won then, the game cures nobody
        d.tapPatient(0);
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the game", 2000, () -> d.is("minigame.activeEvent.introShown"));
        // Health below zero makes the patient give up while the game is still running.
        d.set("minigame.patients[0].health", -1);
        GameDriver.waitFor("the patient to give up", 2000, () -> d.is("minigame.patients[0].gaveUp"));
        d.winSurgery();
        GameDriver.waitFor("the game's end", 2000, () -> d.get("minigame.activeEvent") == null);
        assertFalse(d.is("minigame.patients[0].altImage"));
    }
}
