/*
 * Drives the injection minigame of a single type 2 patient in level 0. The first test taps each
 * time the needle enters the zone until the minigame closes, then checks the patient is cured and
 * ends at stage 6. The second test opens the minigame by keys and lets its time run out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InjectionMinigameTest {
    /**
     * Written as level1-1.pat, which the MIDlet finds ahead of the shipped file.
     */
    private static final String[] LEVEL = {"PATIENTS 1", "2,500", "SCORES 50 100 150", "TIME 90000"};

    @Test
    public void tappingWhileTheNeedleIsInTheGreenZoneCuresThePatientWhoseTreatmentRunsOn() throws Exception {
        final GameDriver d = new GameDriver().resource("level1-1.pat", LEVEL).launch().toMainMenu();
        // The minigame opens by a tap and shows prompt text 110 before it starts.
        assertEquals(d.text(110), d.startMinigame(0, true));
        d.tap(320, 180);
        GameDriver.waitFor("the game", 2000, () -> d.is("minigame.activeEvent.introShown"));
        final String g = "minigame.activeEvent.";
        // a tap counts a frame or three after it is made: it is made as the needle (6 px a frame) enters the zone
        for (int n = 0; n < 10 && d.get("minigame.activeEvent") != null; n++) {
            GameDriver.waitFor("the needle in the zone", 5000, () -> {
                final int into = d.getInt(g + "needleX") - d.getInt(g + "zoneX");
                // Moving right (speed > 0), it taps within 12 px past the zone's left edge. Moving
                // left, it taps within 12 px of its right edge. For example, zoneX 200 and needleX
                // 205 give 5, so it taps.
                return d.getInt(g + "speed") > 0 ? into >= 0 && into < 12 : into <= d.getInt(g + "zoneWidth") && into > d.getInt(g + "zoneWidth") - 12;
            });
            d.tap(320, 120);
        }
        // altImage marks a cured patient; loseMinigameByTime asserts it stays false.
        assertTrue(d.is("minigame.patients[0].altImage"));
        d.waitAt(0, 9, 15000);
        assertEquals(6, d.getInt("minigame.patients[0].treatmentStage"));
    }

    @Test
    public void lettingTheTimeRunOutLeavesThePatientUncuredInTheRoom() throws Exception {
        final GameDriver d = new GameDriver().resource("level1-1.pat", LEVEL).launch().toMainMenu();
        assertEquals(d.text(110), d.startMinigame(0, false));
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the game", 2000, () -> d.is("minigame.activeEvent.introShown"));
        d.loseMinigameByTime(0);
    }
}
