/*
 * Checks that the promotion page of the main menu lets the player browse its images by keys and by
 * touch. Select must hand that image's URL to the host. The emulator's MicroEmulator is swapped
 * for a recording proxy, so no URL is actually opened.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class PromoTest {

    @Test
    public void moreGamesImagesBrowseAndSelectOpensThatImagesUrlThroughTheHost() throws Exception {
        final GameDriver d = new GameDriver().launch().toMainMenu();
        // record what the host is asked to open
        final List<String> opened = new ArrayList<String>();
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        // The proxy records the URL of each platformRequest call and answers false, and it passes
        // every other call to the real host.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                if (method.getName().equals("platformRequest")) {
                    opened.add((String) args[0]);
                    return Boolean.FALSE;
                }
                return method.invoke(host, args);
            }));
        // Five DOWN presses from the first item reach the promotion entry.
        for (int i = 0; i < 5; i++) {
            d.key(GameDriver.DOWN);
        }
        d.key(GameDriver.SELECT);
        GameDriver.waitFor("the promotion page", 3000, () -> d.getInt("currentPage") == 19);
        // RIGHT moves to image page 1 and the tap on the right edge moves on to 2. LEFT then goes
        // back to 1, which the next line asserts.
        d.key(GameDriver.RIGHT);
        d.tap(630, 150);
        d.key(GameDriver.LEFT);
        assertEquals(1, d.getInt("imagePage"));
        d.key(GameDriver.SELECT);
        // The URL opened is the one that belongs to image page 1.
        assertEquals("[http://localhost/games/2]", opened.toString());
    }
}
