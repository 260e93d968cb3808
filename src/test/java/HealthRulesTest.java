/*
 * Runs level 0 with one patient and checks the health rules. Health falls at a steady rate while
 * the patient waits on a chair and stays put during treatment. Once health is forced low, the
 * patient gives up, and the level ends with one served, none cured and the slot emptied.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HealthRulesTest {

    @Test
    public void healthFallsOnlyWhileWaitingAndAPatientWithNoneLeftGivesUpAndCountsAsLost() throws Exception {
        final GameDriver d = new GameDriver()
            .resource("level1-1.pat", "PATIENTS 1", "0,500", "SCORES 100 200 300", "TIME 90000").launch();
        d.toMainMenu().startLevel(0);
        final String p = "minigame.patients[0].";
        // Station 3 is the first chair, where the patient waits.
        d.waitAt(0, 3, 20000);
        // a chair of level 1 loses 15 a millisecond
        final int before = d.getInt(p + "health");
        final long start = (Long) d.get("gameTimeMs");
        Thread.sleep(1000);
        // Health lost per game millisecond: for example, 15000 lost over 1000 ms gives 15, inside
        // the 12 to 18 band that allows for timing.
        final double rate = (before - d.getInt(p + "health")) / (double) ((Long) d.get("gameTimeMs") - start);
        assertTrue("rate " + rate, rate > 12 && rate < 18);
        d.sendOn(0);
        GameDriver.waitFor("the check-in", 15000, () -> d.is(p + "inTreatment"));
        final int treated = d.getInt(p + "health");
        Thread.sleep(500);
        assertTrue(d.is(p + "inTreatment"));
        // In treatment, health is the same half a second later.
        assertEquals(treated, d.getInt(p + "health"));
        d.waitAt(0, 0, 10000);
        // running out takes a minute of waiting: the patient is left with almost none
        d.set(p + "health", 100);
        GameDriver.waitFor("giving up", 3000, () -> d.is(p + "gaveUp"));
        assertFalse(d.is(p + "inTreatment"));
        GameDriver.waitFor("the results", 30000, () -> d.getInt("minigame.gameState") == 1);
        assertEquals(0, d.getInt("minigame.patientsCured"));
        assertEquals(1, d.getInt("minigame.patientsServed"));
        // The patient's slot reads -1 once it has left.
        assertEquals(-1, d.getInt("minigame.slotPatients[0]"));
    }
}
