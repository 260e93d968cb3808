/*
 * Changes the language from the options menu and checks that the texts change at once. It then
 * launches again on the same storage and checks the choice was kept, so the language page is
 * skipped.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void anotherLanguageChangesEveryTextAtOnceAndIsRememberedAfterARestart() throws Exception {
        final GameDriver d = new GameDriver().launch().toMainMenu();
        // Options, then its second item, which leads to the language page.
        d.key(GameDriver.DOWN);
        d.key(GameDriver.SELECT);
        d.key(GameDriver.DOWN);
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the language page", 3000, () -> d.getInt("currentPage") == 17);
        // One step down picks the second language, index 1.
        d.key(GameDriver.DOWN);
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the main menu", 3000, () -> d.getInt("currentPage") == 0);
        assertEquals("Jouer", d.text(15));
        assertEquals("Retour", d.text(1));
        // Same driver and temp folder, so the file-based RMS saved above is read back.
        d.launch();
        GameDriver.waitFor("the splash", 15000, () -> d.getInt("gameState") == 5);
        d.key(GameDriver.SELECT);
        // the language is known: no language page this time
        GameDriver.waitFor("the sound page", 5000, () -> d.getInt("currentPage") == 13);
        assertEquals(1, d.getInt("languageIndex"));
        assertEquals("Jouer", d.text(15));
    }
}
