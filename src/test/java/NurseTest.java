/*
 * Checks that a nurse bought on the upgrade screen of level 2-1, with cheat on, can be sent to the
 * first doctor and stays there. Choosing her again and then backing out must not move her. The one
 * patient is then walked through reception, that doctor and the couch, and the couch treatment
 * must run at the shortened length.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NurseTest {

    @Test
    public void aHiredNurseSentToADoctorShortensThatDoctorsCouchTreatment() throws Exception {
        final GameDriver d = new GameDriver().property("cheat", "on")
            .resource("level2-1.pat", "PATIENTS 1", "6,500", "SCORES 50 100 150", "TIME 90000").launch();
        d.toMainMenu().startLevel(5);
        GameDriver.waitFor("the upgrade screen", 5000, () -> d.getInt("minigame.gameState") == 7);
        d.tapStation(15);
        // The tick that confirms the purchase is drawn 20 px right of and below the cursor
        // position kept in PageCursor.
        d.tap(d.staticInt("PageCursor", "cursorX") + 20, d.staticInt("PageCursor", "cursorY") + 20);
        assertEquals(1, d.getInt("minigame.nurseStation.frame"));
        // close the panel, then done
        d.key(GameDriver.RIGHT_SOFT);
        d.key(GameDriver.RIGHT_SOFT);
        GameDriver.waitFor("play", 8000, () -> d.getInt("minigame.gameState") == 0);
        // the nurse, then the first doctor's desk
        d.tapMap(270, 170);
        assertEquals(2, d.getInt("minigame.mode"));
        d.tapStation(8);
        assertEquals(0, d.getInt("minigame.doctorIndex"));
        // she waits by that doctor
        assertEquals(d.get("minigame.doctors[0].entryPoint"), GameDriver.call(d.get("minigame"), "getNurseTarget"));
        // chosen again and stepped on to the next doctor, Back: she stays with the first
        d.tapMap(d.getInt("minigame.doctors[0].entryPoint.x"), d.getInt("minigame.doctors[0].entryPoint.y") - 40);
        d.key(GameDriver.SELECT);
        assertEquals(1, d.getInt("minigame.selectedDoctor"));
        // The left soft key backs out of the choice, so the target checked next is still doctor
        // 0's entry point and not doctor 1's.
        d.key(GameDriver.LEFT_SOFT);
        assertEquals(d.get("minigame.doctors[0].entryPoint"), GameDriver.call(d.get("minigame"), "getNurseTarget"));
        // a couch patient of that doctor: reception, doctor, couch
        GameDriver.waitFor("the patient seated", 15000, () -> d.getInt("minigame.patients[0].currentStation") > 2);
        d.sendOn(0);
        d.waitAt(0, 0, 15000);
        d.sendOn(0);
        d.waitAt(0, 8, 15000);
        d.sendOn(0);
        GameDriver.waitFor("the couch", 15000, () -> d.getInt("minigame.patients[0].currentStation") == 9 && d.is("minigame.patients[0].inTreatment"));
        final long time = (Long) d.get("minigame.patients[0].treatmentEnd") - (Long) d.get("minigame.patients[0].treatmentStart");
        // The expected length is 3000 * 60 / 100 = 1800 ms, 60 percent of a 3000 ms treatment.
        assertEquals(3000 * 60 / 100, time);
    }
}
