/*
 * Loads four patients and waits until all four are seated and still, then sends each of them on to
 * reception. Reception holds three patients in slotPatients while the fourth waits to move. Once
 * the first in the queue is checked in and sent on, the other two move up a slot and the fourth
 * takes the last one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QueueRulesTest {

    @Test
    public void receptionQueuesThreeAFourthWaitsAndTheQueueMovesUpWhenTheFirstLeaves() throws Exception {
        final GameDriver d = new GameDriver().resource("level1-1.pat", "PATIENTS 4", "3,500", "3,600", "3,700", "3,800",
            "SCORES 100 200 300", "TIME 90000").launch();
        d.toMainMenu().startLevel(0);
        // A patient counts as seated once its station is 3 or higher and it is no longer moving.
        GameDriver.waitFor("four seated", 20000, () -> {
            for (int i = 0; i < 4; i++) {
                if (d.getInt("minigame.patients[" + i + "].currentStation") < 3 || d.is("minigame.patients[" + i + "].moving")) {
                    return false;
                }
            }
            return true;
        });
        for (int i = 0; i < 4; i++) {
            d.sendOn(i);
        }
        GameDriver.waitFor("the queue", 15000, () -> d.getInt("minigame.slotPatients[2]") > -1);
        final int[] queue = ((int[]) d.get("minigame.slotPatients")).clone();
        // Patient indices 0 to 3 add up to 6, so the one missing from the queue is 6 less the
        // three queued. For example, a queue of 2, 0 and 3 leaves patient 1.
        int fourth = 6 - queue[0] - queue[1] - queue[2];
        assertTrue(d.is("minigame.patients[" + fourth + "].waitingToMove"));
        // the first is checked in and sent to the doctor: the others move up and the fourth comes
        d.waitAt(queue[0], 0, 15000);
        d.sendOn(queue[0]);
        GameDriver.waitFor("the queue moving up", 15000, () -> d.getInt("minigame.slotPatients[2]") == fourth);
        assertArrayEquals(new int[] {queue[1], queue[2], fourth}, (int[]) d.get("minigame.slotPatients"));
    }
}
