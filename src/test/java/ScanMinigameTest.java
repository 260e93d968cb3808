/*
 * Checks the scan minigame, which starts from a patient with the first argument of startMinigame.
 * A win comes from dragging the scanner bar over the hidden spot and tapping the spot. The patient
 * then gets the alternate image and reaches treatment stage 6. Letting the time run out leaves the
 * patient uncured.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScanMinigameTest {
    private static final String[] LEVEL = {"PATIENTS 1", "0,500", "SCORES 50 100 150", "TIME 90000"};

    @Test
    public void draggingTheScannerOverTheSpotAndTappingItCuresThePatientWhoseTreatmentRunsOn() throws Exception {
        final GameDriver d = new GameDriver().resource("level1-1.pat", LEVEL).launch().toMainMenu();
        assertEquals(d.text(112), d.startMinigame(0, true));
        d.tap(320, 180);
        GameDriver.waitFor("the game", 2000, () -> d.is("minigame.activeEvent.introShown"));
        final String g = "minigame.activeEvent.";
        // Adding 12 to spotX and spotY gives the centre of the 24 px spot.
        final int x = d.getInt(g + "spotX") + 12;
        final int y = d.getInt(g + "spotY") + 12;
        // the bar (8 px high) over the middle of the spot (24 px), dragged beside the body
        d.drag(200, 40, 200, 40 + d.getInt(g + "spotY") + 8 - d.getInt(g + "barY"));
        assertTrue((Boolean) GameDriver.call(d.get("minigame.activeEvent"), "isSpotShown"));
        d.tap(x, y);
        // The minigame has ended once activeEvent goes back to null.
        GameDriver.waitFor("the game's end", 2000, () -> d.get("minigame.activeEvent") == null);
        assertTrue(d.is("minigame.patients[0].altImage"));
        d.waitAt(0, 9, 15000);
        assertEquals(6, d.getInt("minigame.patients[0].treatmentStage"));
    }

    @Test
    public void lettingTheTimeRunOutLeavesThePatientUncuredInTheRoom() throws Exception {
        final GameDriver d = new GameDriver().resource("level1-1.pat", LEVEL).launch().toMainMenu();
        assertEquals(d.text(112), d.startMinigame(0, false));
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the game", 2000, () -> d.is("minigame.activeEvent.introShown"));
        d.loseMinigameByTime(0);
    }
}
