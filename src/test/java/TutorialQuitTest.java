import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TutorialQuitTest {

    @Test
    public void theTutorialsQuitDialogReturnsOnTheCrossAndLeavesForTheMenuOnTheTick() throws Exception {
        final GameDriver d = new GameDriver().launch();
        d.toMainMenu().startTutorial();
        // on an intro page the drawn back button, bottom right, opens the dialog; the cross, drawn
        // at (436, 220), returns to the page
        d.tap(608, 336);
        // gameState 14 is the quit dialog over an intro page, and 11 is the intro page.
        assertEquals(14, d.getInt("minigame.gameState"));
        // The cross at (436, 220), tapped 32 and 24 px in: (468, 244).
        d.tap(468, 244);
        assertEquals(11, d.getInt("minigame.gameState"));
        // through the pages to step 4, which waits for the player
        for (int step = 0; step < 4; step++) {
            // Each select brings up the next page, so step + 1 is awaited.
            final int s = step + 1;
            d.key(GameDriver.SELECT);
            GameDriver.waitFor("page " + s, 10000, () -> d.getInt("minigame.gameState") == 11 && d.getInt("minigame.tutorialStep") == s);
        }
        d.key(GameDriver.SELECT);
        // in the ward: the back button opens the dialog, the cross (right soft key) closes it
        d.tap(608, 336);
        // gameState 13 is the quit dialog over the ward, and 10 is the ward.
        assertEquals(13, d.getInt("minigame.gameState"));
        d.key(GameDriver.RIGHT_SOFT);
        assertEquals(10, d.getInt("minigame.gameState"));
        assertEquals(4, d.getInt("minigame.tutorialStep"));
        // the tick, in the dialog's bottom left corner, leaves for the menu
        d.key(GameDriver.RIGHT_SOFT);
        // The tick is 32 px in from the left and 24 px up from the dialog's bottom.
        d.tap(d.getInt("minigame.dialogX") + 32, d.getInt("minigame.dialogY") + d.getInt("minigame.dialogHeight") - 24);
        GameDriver.waitFor("the menu", 10000, () -> d.getInt("gameState") == 1 && d.getInt("currentPage") == 1);
        // and from an intro page likewise
        d.startTutorial();
        d.key(GameDriver.RIGHT_SOFT);
        assertEquals(14, d.getInt("minigame.gameState"));
        // In the dialog the left soft key is the tick.
        d.key(GameDriver.LEFT_SOFT);
        GameDriver.waitFor("the menu", 10000, () -> d.getInt("gameState") == 1 && d.getInt("currentPage") == 1);
    }
}
