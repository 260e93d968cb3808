import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XRayScreenTest {

    @Test
    public void draggingTheWindowOntoTheBoneAndLettingGoThereCuresThePatientWhoseTreatmentRunsOn() throws Exception {
        final GameDriver d = new GameDriver().resource("level1-1.pat", "PATIENTS 1", "9,500", "SCORES 50 100 150", "TIME 90000")
            .launch().toMainMenu();
        // with this seed the 50/50 pick for types 1 and 5..9 falls on the x-ray
        GameDriver.call(d.get("random"), "setSeed", 0L);
        // The x-ray's title, text 116, is what starting this patient's game returns.
        assertEquals(d.text(116), d.startMinigame(0, true));
        d.tap(320, 180);
        // The drags are sent only once the intro has been shown, so they act on the running x-ray.
        GameDriver.waitFor("the game", 2000, () -> d.is("minigame.activeEvent.introShown"));
        final String g = "minigame.activeEvent.";
        // the bone (30 px) lies in the middle of the window (60 px)
        final int dx = d.getInt(g + "boneX") - 15 - d.getInt(g + "cursorX");
        final int dy = d.getInt(g + "boneY") - 15 - d.getInt(g + "cursorY");
        // letting go is a tap: half way it finds nothing, over the bone it finds it
        d.drag(320, 180, 320 + dx / 2, 180 + dy / 2);
        assertFalse(d.is(g + "finished"));
        // Moves the remaining half. Using dx - dx / 2 makes the two steps add up to dx even when
        // it is odd; for dx = 7 they are 3 then 4.
        d.drag(320, 180, 320 + dx - dx / 2, 180 + dy - dy / 2);
        GameDriver.waitFor("the game's end", 2000, () -> d.get("minigame.activeEvent") == null);
        assertTrue(d.is("minigame.patients[0].altImage"));
        d.waitAt(0, 9, 15000);
        // The treatment goes on after the x-ray and reaches stage 6.
        assertEquals(6, d.getInt("minigame.patients[0].treatmentStage"));
    }

    @Test
    public void lettingTheTimeRunOutLeavesThePatientUncuredInTheRoom() throws Exception {
        final GameDriver d = new GameDriver().resource("level1-1.pat", "PATIENTS 1", "5,500", "SCORES 50 100 150", "TIME 90000")
            .launch().toMainMenu();
        // with this seed the 50/50 pick for types 1 and 5..9 falls on the x-ray
        GameDriver.call(d.get("random"), "setSeed", 2L);
        assertEquals(d.text(116), d.startMinigame(0, false));
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the game", 2000, () -> d.is("minigame.activeEvent.introShown"));
        d.loseMinigameByTime(0);
    }
}
