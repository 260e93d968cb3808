import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTest {

    @Test
    public void aPatientIsTreatedStageByStageAndTheLevelEndsOnceTimeIsUpAndTheWardEmpty() throws Exception {
        final GameDriver d = new GameDriver()
            .resource("level1-1.pat", "PATIENTS 2", "3,500", "0,90000", "SCORES 50 100 150", "TIME 8000").launch();
        d.toMainMenu().startLevel(0);
        // State 9 is the countdown before play.
        GameDriver.waitFor("the countdown", 3000, () -> d.getInt("minigame.gameState") == 9);
        GameDriver.waitFor("play", 6000, () -> d.getInt("minigame.gameState") == 0);
        // the patient comes in and sits on the first chair, losing health while waiting
        d.waitAt(0, 3, 15000);
        final int health = d.getInt("minigame.patients[0].health");
        Thread.sleep(500);
        assertTrue(d.getInt("minigame.patients[0].health") < health);
        // by touch: the patient, then reception
        d.tapPatient(0);
        assertEquals(0, d.getInt("minigame.selectedPatient"));
        d.tapStation(0);
        d.waitAt(0, 0, 15000);
        // The stage goes 2 after reception, 4 after the doctor, 6 after the room and 7 once paid.
        assertEquals(2, d.getInt("minigame.patients[0].treatmentStage"));
        // by keys: the doctor, then a treatment room
        d.send(0, 7);
        d.waitAt(0, 7, 15000);
        assertEquals(4, d.getInt("minigame.patients[0].treatmentStage"));
        d.send(0, 9);
        GameDriver.waitFor("the patient ready in the room", 15000, () -> d.is("minigame.patients[0].finished"));
        d.selectPatient(0);
        d.key(GameDriver.SELECT);
        d.key(GameDriver.SELECT);
        d.winSurgery();
        d.waitAt(0, 9, 15000);
        assertEquals(6, d.getInt("minigame.patients[0].treatmentStage"));
        // Back to reception to pay.
        d.send(0, 0);
        GameDriver.waitFor("the patient paid", 15000, () -> d.getInt("minigame.patients[0].treatmentStage") == 7);
        assertTrue(d.getInt("minigame.money") > 0);
        // the second patient never came in before the time ran out: the level ends once the first is gone
        GameDriver.waitFor("the results", 20000, () -> d.getInt("minigame.gameState") == 1);
        // Time has run out by the results.
        assertEquals(0L, ((Long) d.get("minigame.timePassed")).longValue());
        assertEquals(1, d.getInt("minigame.patientsCured"));
        assertEquals(1, d.getInt("minigame.patientsServed"));
    }
}
