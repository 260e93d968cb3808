/*
 * Holds the canvas's shared drawing state and helpers: the screen size, kept in statics by
 * sizeChanged so any code can read it, the camera offset, and the images for the menus and the
 * ward. finishLoading fills the ward images and sprites, and resetCanvas drops some of them and
 * puts the camera back at the origin. The two paint layers draw over the map in screen
 * coordinates, taking scrollX and scrollY off map positions. They read the selection state from
 * the HospitalGame in minigame, which must be set before either runs.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's Canvas: the screen size, the images the menus and the ward share, and the drawing
 * helpers.
 */
public abstract class BaseCanvas extends Canvas {

    /**
     * Static so that classes without a canvas reference can read the size; it stays 0 until
     * sizeChanged first runs.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static Class resourceClass;
    public static BaseCanvas activeCanvas;

    public static long lastTouchTime;
    public static long lastTick;
    public static int savedScrollX;
    public static int savedScrollY;
    public static int lastScrollX;
    public static int lastScrollY;

    public HospitalGame minigame;
    public BitmapFont font;
    public boolean suspended = false;
    public boolean musicResumePending = false;

    // the camera, and the map's size in screen pixels
    public int scrollX = 0;
    public int scrollY = 0;
    public int mapWidth = 800;
    public int mapHeight = 600;

    public Image[] menuImages = new Image[4];
    public Image backgroundImage;
    public Image mainMenuImage;
    public Image backButtonImage;
    public Image tickImage;
    public Image topLeftImage;
    public Image crossImage;
    public Image optionsImage;
    public Image shopBarImage;
    public Image starBackground;

    // the ward, loaded by finishLoading
    public Image iconSheet;
    public Image floorImage;
    public Image receptionImage;
    public Image finishedImage;
    public Image healthBar;
    public Image bubbleImage;
    public Image progressImage;
    public Image stageIcon1;
    public Image stageIcon2;
    public Image stageIcon3;
    public Image stageIcon4;
    public Image stageIcon5;
    public Image stageIcon6;
    public Image labelImage;
    public Image xrayBackground;
    public Image xrayOverlay;
    public Image comboIcons;
    public Image comboBadge;
    public Image comboBar;
    public Sprite2 nurseSprite;
    public Sprite2 flagSprite;
    public Sprite2 flagSpriteAlt;
    public Sprite2[] bodySprites = new Sprite2[10];
    public Sprite2[] bodySpritesAlt = new Sprite2[10];

    // the map's tiles, filled by HospitalGame
    public int tileCount;
    public Image[] tileImages;
    public Sprite2[] tileSprites;
    public int[] tileOffsets;
    public int[] tileOrder;
    public boolean[] tileUsed;

    protected BaseCanvas() {
        // the game draws its own soft keys over the whole screen
        setFullScreenMode(true);
    }

    /**
     * Overrides the Canvas callback the platform calls when the drawable area changes, and records
     * the new size in the shared statics.
     */
    protected void sizeChanged(final int w, final int h) {
        screenWidth = w;
        screenHeight = h;
    }

    /**
     * Runs sizeChanged by hand with the current size, so the statics are refreshed without waiting
     * for the platform's callback.
     */
    public void layoutScreen() {
        sizeChanged(getWidth(), getHeight());
    }

    /**
     * Drops what the ward loaded, before the menus come back.
     */
    public void resetCanvas() {
        // Only these images, the body sprite tables, the tile tables and the camera are cleared;
        // the other ward images stay loaded until finishLoading replaces them.
        backgroundImage = null;
        xrayBackground = null;
        // The tables get new empty arrays rather than null, so a loop over bodySprites.length
        // still sees ten slots.
        bodySprites = new Sprite2[10];
        bodySpritesAlt = new Sprite2[10];
        tileImages = null;
        tileSprites = null;
        scrollX = 0;
        scrollY = 0;
    }

    public void requestRepaint() {
        repaint();
    }

    /**
     * Draws the part [x1, x2) x [y1, y2) of the image at (x, y).
     */
    public static void drawRegion(final Graphics g, final Image image, final int x, final int y, final int x1, final int y1, final int x2, final int y2) {
        // The caller's clip is saved here so it can be put back after the narrowed clip below.
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();
        // clipRect intersects with the current clip, so the region never draws outside what the
        // caller allowed.
        g.clipRect(x, y, x2 - x1, y2 - y1);
        // Shifting the whole image by (x1, y1) puts that corner at (x, y). For example, x=10,
        // x1=32 and x2=64 draw the image at x=-22, which shows only its columns 32 to 63, at
        // screen x 10 to 41.
        g.drawImage(image, x - x1, y - y1, Graphics.TOP | Graphics.LEFT);
        // Without this restore, every later draw would be cut to this small region.
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * The menus' backdrop, inside the clip the caller set.
     */
    public void drawBackdrop(final Graphics g) {
        // The black fill comes first, so the screen is covered even when mainMenuImage is not
        // loaded or is smaller than the screen.
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (mainMenuImage != null) {
            g.drawImage(mainMenuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the image centred across the screen with its top at y.
     */
    public void drawImageAtY(final Graphics g, final Image image, final int y) {
        if (image != null) {
            // Centring uses integer division: a 200-wide image on a 640-wide screen goes at x=220,
            // and an odd difference leaves the extra pixel on the right.
            g.drawImage(image, (screenWidth - image.getWidth()) / 2, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the image in the middle of the screen.
     */
    public void drawScaledImage(final Graphics g, final Image image) {
        // The anchors put the image's centre on the screen's centre, and the image is drawn at its
        // own size.
        g.drawImage(image, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    public static Sprite2 loadSprite(final String name) {
        final Sprite2 sprite = new Sprite2();
        // Both files come from the given name: "/nurse" gives "/nurseNew0.png" as image 0 and
        // "/nurseNew.dat" for the sprite's data.
        sprite.setImage(0, GameController.loadImage2(name + "New0.png"));
        sprite.load(GameController.openResource(name + "New.dat"));
        return sprite;
    }

    /**
     * Loads what the ward and its minigames draw.
     */
    public void finishLoading() {
        floorImage = GameController.loadImage2("/floor.png");
        receptionImage = GameController.loadImage2("/reception.png");
        nurseSprite = loadSprite("/nurse");
        // One pass fills both tables, with slot i taking patient set i and ailment set i, for all
        // ten slots.
        for (int i = 0; i < bodySprites.length; i++) {
            bodySprites[i] = loadSprite("/patient" + i);
            bodySpritesAlt[i] = loadSprite("/ailment" + i);
        }
        flagSprite = loadSprite("/flag");
        flagSpriteAlt = loadSprite("/flagAlt");
        healthBar = GameController.loadImage2("/health_bar.png");
        bubbleImage = GameController.loadImage2("/bubble.png");
        progressImage = GameController.loadImage2("/progress.png");
        stageIcon1 = GameController.loadImage2("/stage_icon1.png");
        stageIcon2 = GameController.loadImage2("/stage_icon2.png");
        stageIcon3 = GameController.loadImage2("/stage_icon3.png");
        stageIcon4 = GameController.loadImage2("/stage_icon4.png");
        stageIcon5 = GameController.loadImage2("/stage_icon5.png");
        stageIcon6 = GameController.loadImage2("/stage_icon6.png");
        finishedImage = GameController.loadImage2("/finished.png");
        iconSheet = GameController.loadImage2("/star_icons.png");
        backgroundImage = GameController.loadImage2("/minigame_background.png");
        labelImage = GameController.loadImage2("/minigame_label.png");
        xrayBackground = GameController.loadImage2("/mg_xray_background.png");
        xrayOverlay = GameController.loadImage2("/mg_xray_overlay.png");
        comboIcons = GameController.loadImage2("/combo_icons.png");
        comboBadge = GameController.loadImage2("/combo_badge.png");
        comboBar = GameController.loadImage2("/combo_bar.png");
        // The map size goes back to 800 by 600 each time the ward loads.
        mapWidth = 800;
        mapHeight = 600;
    }

    /**
     * Outlines the selected patient, the station chosen for it, the nurse and her doctor while
     * they are being chosen, and the station a patient was just sent to.
     */
    public void paintBottomLayer(final Graphics g) {
        final HospitalGame game = minigame;
        // The full-screen clip is set first, because earlier drawing may leave a narrower clip
        // that would cut the outlines.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffff00);
        // A selectedPatient of -1 means none. The patient's box is drawn only in modes 0 and 1,
        // and in mode 1 the station it is headed for is outlined too.
        if (game.selectedPatient > -1 && game.mode < 2) {
            final Patient patient = game.patients[game.selectedPatient];
            // Map positions minus the camera offset give screen positions, so a patient at x=300
            // with scrollX=100 is outlined from x=200.
            g.drawRect(patient.getLeft() - scrollX, patient.getTop() - scrollY, patient.getSpriteWidth(), patient.getSpriteHeight());
            if (game.mode == 1 && patient.targetStation > -1) {
                outlineStation(g, game.stations[patient.targetStation]);
            }
        }
        if (game.mode == 2 || game.mode == 3) {
            final Point nurse = game.getNurseTarget();
            // The box is 35 by 80, starts 17 pixels left of the nurse point, and has its bottom
            // edge on that point.
            g.drawRect(nurse.x - 17 - scrollX, nurse.y - 80 - scrollY, 35, 80);
            if (game.mode == 3 && game.selectedDoctor > -1) {
                outlineStation(g, game.stations[game.doctors[game.selectedDoctor].stationIndex]);
            }
        }
        // This outline is drawn last and in green, so it shows over any yellow one on the same
        // station.
        if (game.sendTargetStation > -1) {
            g.setColor(0x00ff00);
            outlineStation(g, game.stations[game.sendTargetStation]);
        }
    }

    private void outlineStation(final Graphics g, final Sprite station) {
        // The box spans the sprite's frame size at its draw position, shifted by the camera.
        g.drawRect(station.getDrawX() - scrollX, station.getDrawY() - scrollY, station.getFrameWidth(), station.getFrameHeight());
    }

    /**
     * The doctors' combo bars, over everything else on the map.
     */
    public void paintTopLayer(final Graphics g) {
        // The bars are drawn after the map so they stay on top, and each doctor gets the camera
        // offset to place its bar on screen.
        for (int i = 0; i < minigame.doctors.length; i++) {
            minigame.doctors[i].drawComboBar(g, scrollX, scrollY);
        }
    }
}
