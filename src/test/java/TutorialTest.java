import org.junit.Test;

public class TutorialTest {

    @Test
    public void theTutorialGoesPageByPageAsEachStepIsDoneAndEndsOnTheMenu() throws Exception {
        final GameDriver d = new GameDriver().launch();
        d.toMainMenu().startTutorial();
        // Pages 0 to 18, 19 in all.
        for (int step = 0; step <= 18; step++) {
            final int s = step;
            // A generous wait, since some steps need patients to walk first.
            GameDriver.waitFor("page " + step, 30000, () -> d.getInt("minigame.gameState") == 11 && d.getInt("minigame.tutorialStep") == s);
            // pages are taken away in turn by select, the left soft key and a tap
            if (step % 3 == 0) {
                d.key(GameDriver.SELECT);
            } else if (step % 3 == 1) {
                d.key(GameDriver.LEFT_SOFT);
            } else {
                d.tap(320, 180);
            }
            // Closing page 18 ends the tutorial, so no step follows.
            if (step == 18) {
                break;
            }
            // The page must be gone before the step's input, or that input would only close the
            // page.
            GameDriver.waitFor("the step", 3000, () -> d.getInt("minigame.gameState") != 11 || d.getInt("minigame.tutorialStep") != s);
            // the patient, reception and the minigame by keys; the doctor, the room and paying by touch
            if (step == 4 || step == 5 || step == 11) {
                d.key(GameDriver.SELECT);
            } else if (step == 13) {
                d.tapStation(0);
            } else if (step == 8) {
                d.tapStation(5);
            } else if (step == 9) {
                d.tapStation(6);
            } else if (step == 12) {
                // the surgery's prompt, then the game
                d.key(GameDriver.SELECT);
                d.winSurgery();
            }
        }
        GameDriver.waitFor("the menu", 10000, () -> d.getInt("gameState") == 1 && d.getInt("currentPage") == 1);
    }
}
