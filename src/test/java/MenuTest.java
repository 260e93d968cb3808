/*
 * Walks each main menu item with the keys and checks the page reached and its items. Along the way
 * it checks the reset of saved money, that help text scrolls and still paints, the JAD's version,
 * and the exit confirm page, whose yes ends the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    /**
     * Presses DOWN item times from the item highlighted on entry, then SELECT, and fails unless
     * the page shows within 3 s.
     */
    private static void pick(final GameDriver d, final int item, final int page) throws Exception {
        for (int i = 0; i < item; i++) {
            d.key(GameDriver.DOWN);
        }
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("page " + page, 3000, () -> d.getInt("currentPage") == page);
    }

    @Test
    public void mainMenuPagesLeadWhereTheySayAndExitEndsTheMidlet() throws Exception {
        // The cheat fills the bank, so the reset below has money to clear.
        final GameDriver d = new GameDriver().property("cheat", "on").launch().toMainMenu();
        pick(d, 0, 1);
        assertArrayEquals(new int[] {31, 32}, (int[]) d.get("currentMenuItems"));
        // The right soft key goes back one page.
        d.key(GameDriver.RIGHT_SOFT);
        // options: reset saved data, after its confirm page, empties the bank
        pick(d, 1, 4);
        assertArrayEquals(new int[] {12, 79, 11}, (int[]) d.get("currentMenuItems"));
        // The first options item opens confirm page 6; its second item confirms, returning to page
        // 4.
        pick(d, 0, 6);
        assertEquals(100000, d.getInt("money"));
        pick(d, 1, 4);
        assertEquals(0, d.getInt("money"));
        d.key(GameDriver.RIGHT_SOFT);
        // help: two text pages that scroll
        pick(d, 2, 7);
        pick(d, 0, 8);
        d.key(GameDriver.DOWN);
        assertTrue(d.getInt("scrollOffset") > 0);
        // scrolled, the text still shows below the up arrow's strip
        final Image screen = Image.createImage(640, 360);
        GameDriver.call(d.game, "paint", screen.getGraphics());
        // Rows 40 to 299 across the full width. Any pixel unlike the backdrop's corner colour
        // means text was drawn there.
        final int[] rgb = new int[640 * 260];
        screen.getRGB(rgb, 0, 640, 0, 40, 640, 260);
        final int backdrop = GameDriver.colourOf("mainmenu.png", 0, 0);
        assertTrue(Arrays.stream(rgb).anyMatch(c -> (c & 0xffffff) != backdrop));
        // Tapping the bottom right corner returns to the help menu.
        d.tap(600, 330);
        GameDriver.waitFor("the help menu", 3000, () -> d.getInt("currentPage") == 7);
        pick(d, 1, 9);
        d.key(GameDriver.RIGHT_SOFT);
        d.key(GameDriver.RIGHT_SOFT);
        // about shows the JAD's version
        pick(d, 3, 10);
        Thread.sleep(300);
        assertEquals("1.0.0", d.get("gameVersion"));
        d.key(GameDriver.RIGHT_SOFT);
        // exit asks first: no stays, yes ends the MIDlet
        pick(d, 4, 12);
        // The first item of the exit page stays, back to the main menu.
        pick(d, 0, 0);
        final Object midlet = MIDletBridge.getCurrentMIDlet();
        pick(d, 4, 12);
        d.key(GameDriver.DOWN);
        d.key(GameDriver.SELECT);
        // A different current MIDlet means this one has ended.
        GameDriver.waitFor("the MIDlet to end", 3000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
