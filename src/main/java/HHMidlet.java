import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the game canvas, suspends and resumes it with the host, and holds the
 * settings of the "more games" promotion read from the app properties (off when absent). The
 * promotion is an ad service; the host's platformRequest stands in for it.
 */
public class HHMidlet extends MIDlet {

    // where the promotion is offered: 0 at start, 1 in the main menu, 2 at exit, -1 nowhere
    public static int promoPlacement = -1;
    // 0 off, 1 every image opens the fourth URL, 2 each image opens its own URL
    public static int promoMode = 0;
    // after opening a URL: 0 the game exits, 1 it stays
    public static int promoAction = 1;
    // 1 once a URL has been opened
    public static int promoLinkState = 0;
    public static boolean promoImagesEnabled = false;
    public static String[] promoUrls = new String[4];
    private static HHMidlet instance;

    private GameController controller;

    protected void startApp() {
        // startApp runs again after every pauseApp; only the first call reads the properties and
        // builds the controller.
        if (controller == null) {
            instance = this;
            promoPlacement = readInt("PROMO-PLACEMENT", -1);
            promoMode = readInt("PROMO-MODE", 0);
            promoAction = readInt("PROMO-ACTION", 1);
            // Only exactly "Y" turns the images on; an absent property leaves them off.
            promoImagesEnabled = "Y".equals(getAppProperty("PROMO-IMAGES"));
            for (int i = 0; i < promoUrls.length; i++) {
                // Properties are numbered from 1: PROMO-URL-1 goes to slot 0. Absent ones stay
                // null.
                promoUrls[i] = getAppProperty("PROMO-URL-" + (i + 1));
            }
            controller = new GameController(Display.getDisplay(this), this);
            Display.getDisplay(this).setCurrent(controller);
            controller.startThread();
        } else {
            controller.suspended = false;
            // the menu music comes back only where the menus show; a level stays paused, silent
            controller.musicResumePending = controller.gameState == 1;
            Display.getDisplay(this).setCurrent(controller);
        }
    }

    protected void pauseApp() {
        controller.suspended = true;
        controller.pauseGame();
    }

    public void destroyApp(final boolean unconditional) {
        // Sounds stop before the MIDlet reports itself destroyed.
        SoundPlayer.stopAll();
        notifyDestroyed();
    }

    private int readInt(final String name, final int defaultValue) {
        final String value = getAppProperty(name);
        // An absent or blank property gives the default. Any other non-number makes
        // Integer.parseInt throw NumberFormatException out of startApp.
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        return Integer.parseInt(value.trim());
    }

    /**
     * Opens a promotion URL through the host; the page then shows the link as opened.
     */
    public static void openPromoUrl(final String url) {
        // Set before the request, so the link shows as opened even if the request fails.
        promoLinkState = 1;
        try {
            instance.platformRequest(url);
        } catch (Exception e) {
            // Failures are printed, not passed to the caller.
            System.out.println("exception opening " + url + ": " + e);
        }
    }

    /**
     * Called while the first screen is painted; the promotion shows nothing there.
     */
    public static void onStartupPaint() {
    }
}
