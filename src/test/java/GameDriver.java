import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game's MIDlet in MicroEmulator (headless, 640x360) inside the test's JVM, acts on it
 * as a user does, with keys and taps through the emulator, and reads the game's state by
 * reflection. Storage (RMS) lives in a folder of the test's own, so a relaunch finds it again.
 */
public final class GameDriver {
    /**
     * The negative key codes the game reads for the arrows, fire and the two soft keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private final File dir;
    private final Map<String, String> properties = new LinkedHashMap<String, String>();
    /**
     * The game's canvas from the latest launch. Each launch replaces it.
     */
    public Object game;

    public GameDriver() throws IOException {
        dir = Files.createTempDirectory("hospital").toFile();
        new File(dir, "res").mkdirs();
        // user.home is set for the whole JVM, not for this driver alone, so the newest driver's
        // folder holds the storage.
        System.setProperty("user.home", dir.getPath());
    }

    /** An app property of the JAD, added or replacing the shipped one. */
    public GameDriver property(final String name, final String value) {
        // The map keeps the order the properties were given in. Naming a property twice keeps only
        // the last value.
        properties.put(name, value);
        return this;
    }

    /** A resource the MIDlet finds before the shipped one, lines ending in CRLF as the loaders want. */
    public GameDriver resource(final String name, final String... lines) throws IOException {
        final FileOutputStream out = new FileOutputStream(new File(dir, "res/" + name));
        // Every line ends in CRLF, the last one too. Characters outside US-ASCII are written as
        // '?'.
        out.write((String.join("\r\n", lines) + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.close();
        return this;
    }

    public GameDriver launch() throws Exception {
        final List<String> jad = new ArrayList<String>();
        // Every JAD line needs a colon: on a line without one, indexOf gives -1 and substring
        // throws.
        for (final String line : Files.readAllLines(Paths.get("src/main/jad/hospital.jad"))) {
            // A name matches only if its case is the same and it has no spaces before the colon.
            if (!properties.containsKey(line.substring(0, line.indexOf(':')))) {
                jad.add(line);
            }
        }
        for (final Map.Entry<String, String> e : properties.entrySet()) {
            jad.add(e.getKey() + ": " + e.getValue());
        }
        final File jadFile = new File(dir, "hospital.jad");
        Files.write(jadFile.toPath(), jad);
        // A relaunch must not stop at the canvas of the launch before, so the wait looks for a
        // different one.
        final Object before = game;
        // The res folder comes first on the app classpath, so resources written by resource()
        // shadow the shipped ones.
        Headless.main(new String[] {"--resizableDevice", "640", "360", "--rms", "file", "--appclasspath",
            new File(dir, "res").getPath() + File.pathSeparator + "target/classes", "HHMidlet", "--propertiesjad", jadFile.getPath()});
        waitFor("the game's canvas", 10000, () -> {
            final DisplayAccess access = display();
            return access != null && access.getCurrent() != null && access.getCurrent() != before
                && access.getCurrent().getClass().getName().equals("GameController");
        });
        game = display().getCurrent();
        return this;
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Past the logos and splash, a first run's language (English) and sound (off) pages, to the main menu. */
    public GameDriver toMainMenu() throws Exception {
        waitFor("the splash", 15000, () -> getInt("gameState") == 5);
        key(SELECT);
        // Page 17 (language) shows only while no language is saved. Otherwise the sound page, 13,
        // comes first.
        waitFor("the first page", 5000, () -> getInt("currentPage") == 17 || getInt("currentPage") == 13);
        if (getInt("currentPage") == 17) {
            key(SELECT);
            waitFor("the sound page", 5000, () -> getInt("currentPage") == 13);
        }
        // The second item of the sound page: sound off.
        key(DOWN);
        key(SELECT);
        waitFor("the main menu", 5000, () -> getInt("currentPage") == 0);
        return this;
    }

    /** From the main menu into level n (0..24) of the level select. */
    public GameDriver startLevel(final int level) throws Exception {
        key(SELECT);
        waitFor("the play page", 5000, () -> getInt("currentPage") == 1);
        key(SELECT);
        waitFor("the level select", 5000, () -> getInt("currentPage") == 2);
        // Each RIGHT moves the selection one level on from level 0.
        for (int i = 0; i < level; i++) {
            key(RIGHT);
        }
        key(SELECT);
        waitFor("the level", 20000, () -> get("minigame") != null && getInt("loadingProgress") == 999);
        // the frame after the last loading step does not read the keys yet
        Thread.sleep(300);
        return this;
    }

    /** From the main menu or the play page into the tutorial, to its first page. */
    public GameDriver startTutorial() throws Exception {
        if (getInt("currentPage") == 0) {
            key(SELECT);
            waitFor("the play page", 5000, () -> getInt("currentPage") == 1);
        }
        key(DOWN);
        key(SELECT);
        waitFor("the tutorial", 20000, () -> get("minigame") != null && getInt("minigame.gameState") == 11 && is("gameLoaded"));
        return this;
    }

    /** Waits until the upgrade screen before a level takes input. */
    public GameDriver upgradeScreen() throws InterruptedException {
        waitFor("the upgrade screen", 10000, () -> getInt("minigame.gameState") == 7 && is("gameLoaded"));
        return this;
    }

    /** Plays the level just started, one surgery patient (type 3), to its results. */
    public GameDriver playOnePatient() throws Exception {
        waitFor("play", 10000, () -> getInt("minigame.gameState") == 0);
        // The patient is taken as seated once its station is above 2.
        waitFor("the patient seated", 15000, () -> getInt("minigame.patients[0].currentStation") > 2);
        cure(0);
        waitFor("the results", 20000, () -> getInt("minigame.gameState") == 1);
        // completeLevel sets the state first and then scores and saves, within the same frame
        frameEnded("the level scored", 5000);
        return this;
    }

    /** Waits until the game loop's frame under way now has ended. */
    public void frameEnded(final String what, final long millis) throws InterruptedException {
        final int frame = getInt("frameCount");
        // Two ticks are needed: wherever the loop bumps frameCount, one tick can fall in the frame
        // that was under way at the read.
        waitFor(what, millis, () -> getInt("frameCount") > frame + 1);
    }

    public void key(final int code) throws InterruptedException {
        display().keyPressed(code);
        // Each press is held, and followed by a pause, so that the game's loop handles it before
        // the next key.
        Thread.sleep(120);
        display().keyReleased(code);
        Thread.sleep(200);
    }

    public void tap(final int x, final int y) throws InterruptedException {
        display().pointerPressed(x, y);
        Thread.sleep(80);
        display().pointerReleased(x, y);
        Thread.sleep(250);
    }

    /** Presses at (x1, y1), moves in steps a frame apart to (x2, y2) and lets go there. */
    public void drag(final int x1, final int y1, final int x2, final int y2) throws InterruptedException {
        display().pointerPressed(x1, y1);
        Thread.sleep(60);
        for (int i = 1; i <= 10; i++) {
            // Integer steps end exactly on (x2, y2). For example, 320 to 170 moves 15 px a step.
            display().pointerDragged(x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            Thread.sleep(60);
        }
        Thread.sleep(60);
        display().pointerReleased(x2, y2);
        Thread.sleep(250);
    }

    /** Taps the map point (x, y), first dragging the ward so that it is on screen. */
    public void tapMap(final int x, final int y) throws Exception {
        // After six drags it taps anyway, even if the point is still off screen.
        for (int tries = 0; tries < 6 && !onScreen(x, y); tries++) {
            // The offset of the point from the screen's middle (320, 190) is capped at 150 a drag.
            // For example, x 900 with scrollX 0 gives 580, capped to 150.
            final int dx = Math.max(-150, Math.min(150, x - 320 - getInt("scrollX")));
            final int dy = Math.max(-150, Math.min(150, y - 190 - getInt("scrollY")));
            // let go where the ward has nothing: a release counts as a tap
            final int endX = 320 - dx / 2;
            final int endY = dy > 0 ? 32 : 352;
            drag(endX + dx, endY + dy, endX, endY);
        }
        tap(x - getInt("scrollX"), y - getInt("scrollY"));
    }

    private boolean onScreen(final int x, final int y) {
        final int sx = x - getInt("scrollX");
        final int sy = y - getInt("scrollY");
        // The point must be more than 20 px in from the sides, 40 from the top and 20 from the
        // bottom.
        return sx > 20 && sx < 620 && sy > 40 && sy < 340;
    }

    /** Taps the middle of station i (stations.length: the nurse). */
    public void tapStation(final int i) throws Exception {
        // An index equal to stations.length means the nurse's station.
        final Object station = i == ((Object[]) get("minigame.stations")).length ? get("minigame.nurseStation") : get("minigame.stations[" + i + "]");
        final int x = (Integer) call(station, "getDrawX") + (Integer) call(station, "getFrameWidth") / 2;
        final int y = (Integer) call(station, "getDrawY") + (Integer) call(station, "getFrameHeight") / 2;
        tapMap(x, y);
    }

    public void tapPatient(final int i) throws Exception {
        tapMap(getInt("minigame.patients[" + i + "].posX"), getInt("minigame.patients[" + i + "].posY") - 40);
    }

    /** Selects patient i with the arrow keys, which cycle through the patients in the ward. */
    public void selectPatient(final int i) throws InterruptedException {
        // It gives up after 12 presses without failing. Mode 0 must hold as well as the selection.
        for (int n = 0; n < 12 && !(getInt("minigame.selectedPatient") == i && getInt("minigame.mode") == 0); n++) {
            key(RIGHT);
        }
    }

    /** Sends patient i to station s with the keys: select it, step through its valid stations, confirm. */
    public void send(final int i, final int s) throws InterruptedException {
        selectPatient(i);
        key(SELECT);
        // The same cap of 12 applies. If s is never offered, the last station shown is the one
        // confirmed.
        for (int n = 0; n < 12 && getInt("minigame.patients[" + i + "].targetStation") != s; n++) {
            key(RIGHT);
        }
        key(SELECT);
    }

    /** Waits until patient i stands at station s, done with what it had to do there. */
    public void waitAt(final int i, final int s, final long millis) throws InterruptedException {
        final String p = "minigame.patients[" + i + "].";
        final BooleanSupplier done = () -> getInt(p + "currentStation") == s && !is(p + "moving") && !is(p + "inTreatment");
        do {
            waitFor("patient " + i + " done at station " + s, millis, done);
            // a patient arrives and starts its treatment within one frame: read mid-frame, it only looks done
            frameEnded("the frame of the arrival", 5000);
        } while (!done.getAsBoolean());
    }

    /** Sends patient i to the first station the keys offer for its next stage. */
    public void sendOn(final int i) throws InterruptedException {
        selectPatient(i);
        // The first SELECT takes the patient, and the second confirms the first station offered.
        key(SELECT);
        key(SELECT);
    }

    /**
     * Takes patient i (a surgery patient, type 3) from wherever it waits through its stages,
     * the surgery won, until it has paid.
     */
    public void cure(final int i) throws InterruptedException {
        final String p = "minigame.patients[" + i + "].";
        // Stage 7 is a patient that has paid.
        while (getInt(p + "treatmentStage") < 7) {
            waitFor("patient " + i + " waiting", 20000, () -> is(p + "arrived") && !is(p + "moving") && !is(p + "inTreatment"));
            if (is(p + "finished")) {
                selectPatient(i);
                // The first SELECT opens the minigame, and the second passes its prompt.
                key(SELECT);
                key(SELECT);
                winSurgery();
            } else {
                // The stage and station are kept so the wait below sees the send take effect.
                // Without that, the loop could send the patient twice.
                final int stage = getInt(p + "treatmentStage");
                final int station = getInt(p + "currentStation");
                sendOn(i);
                waitFor("patient " + i + " on its way", 5000, () -> getInt(p + "treatmentStage") != stage
                    || getInt(p + "currentStation") != station || is(p + "moving") || is(p + "inTreatment"));
            }
            // Without this wait the loop could read the patient as waiting before its work at the
            // new station begins.
            waitFor("patient " + i + " at work", 20000, () -> is(p + "inTreatment") || is(p + "finished") || getInt(p + "treatmentStage") == 7);
        }
    }

    /** Taps item i of the menu the game shows. */
    public void tapItem(final int i) throws InterruptedException {
        // The menu's items can appear a moment after the page does.
        waitFor("a menu", 2000, () -> get("itemX") != null && ((int[]) get("itemX")).length > i);
        final int[] x = (int[]) get("itemX");
        final int[] y = (int[]) get("itemY");
        tap(x[i] + 5, y[i] + 5);
    }

    /**
     * From the main menu into level 0, whose level1-1.pat brings patient i in early: sends it with the keys
     * through reception, the doctor, for types 6, 8, 9 the couch, into treatment room 9, and there selects it
     * by a tap or with the keys, which opens its minigame. Returns the text of the prompt it shows (null if none).
     */
    public String startMinigame(final int i, final boolean byTap) throws Exception {
        startLevel(0);
        waitFor("play", 10000, () -> getInt("minigame.gameState") == 0);
        final String p = "minigame.patients[" + i + "].";
        waitFor("patient " + i + " seated", 20000, () -> is(p + "arrived") && !is(p + "moving"));
        final int type = getInt(p + "type");
        // Station 0 is reception, 7 the doctor and 8 the couch. Only types 6, 8 and 9 use the
        // couch.
        for (final int s : type == 6 || type == 8 || type == 9 ? new int[] {0, 7, 8} : new int[] {0, 7}) {
            send(i, s);
            waitAt(i, s, 20000);
        }
        send(i, 9);
        waitFor("patient " + i + " ready in the room", 20000, () -> is(p + "finished"));
        if (byTap) {
            tapPatient(i);
        } else {
            selectPatient(i);
            key(SELECT);
        }
        waitFor("the minigame", 3000, () -> get("minigame.activeEvent") != null);
        // introShown set means the minigame opens without a prompt.
        return is("minigame.activeEvent.introShown") ? null
            : (String) call(get("minigame"), "getScoreMessage", getInt("minigame.activeEvent.messageIndex"));
    }

    /**
     * Lets the minigame's time run out (300, ten off every 25 frames: 37 s, of which only the last
     * two steps are waited for) and checks patient i still waits in the room, uncured.
     */
    public void loseMinigameByTime(final int i) throws InterruptedException {
        set("minigame.activeEvent.timer", 20);
        // At 20 frames a second (750 frames in 37 s), a timer of 20 is two steps: 50 frames, about
        // 2.5 s, which is inside the 4 s wait.
        waitFor("the time out", 4000, () -> get("minigame.activeEvent") == null);
        final String p = "minigame.patients[" + i + "].";
        assertTrue(is(p + "finished"));
        assertFalse(is(p + "altImage"));
        // A lost minigame leaves the stage at 4, where a win gives 6.
        assertEquals(4, getInt(p + "treatmentStage"));
    }

    /** Plays the surgery minigame to a win: its spots tapped in order. */
    public void winSurgery() throws InterruptedException {
        final Object game = get("minigame.activeEvent");
        final int[] xs = (int[]) field(game, "spotX");
        final int[] ys = (int[]) field(game, "spotY");
        for (int i = 0; i < xs.length; i++) {
            // Each tap lands 20 px in from the spot's x and y, in array order.
            tap(xs[i] + 20, ys[i] + 20);
        }
    }

    /** The colour (0xRRGGBB) the game paints at (x, y) of the screen now. */
    public int pixel(final int x, final int y) {
        // The game paints into a fresh offscreen image, not the emulator's screen.
        final javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(640, 360);
        call(game, "paint", screen.getGraphics());
        final int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking drops alpha so the result compares with colourOf.
        return rgb[0] & 0xffffff;
    }

    /** The colour of the shipped image at (x, y). */
    public static int colourOf(final String image, final int x, final int y) throws IOException {
        // getRGB gives ARGB, and the mask keeps only RGB.
        return javax.imageio.ImageIO.read(new File("src/main/resources/" + image)).getRGB(x, y) & 0xffffff;
    }

    /** The state of the music's player (javax.microedition.media.Player.STARTED while it plays). */
    public int musicState() throws Exception {
        // The class is loaded through the game's own class loader, the one whose static field the
        // running game uses.
        final Field player = game.getClass().getClassLoader().loadClass("SoundPlayer").getDeclaredField("midiPlayer");
        player.setAccessible(true);
        return ((javax.microedition.media.Player) player.get(null)).getState();
    }

    /** A static int of one of the game's classes. */
    public int staticInt(final String className, final String name) throws Exception {
        // getField finds public fields only, unlike findField.
        return game.getClass().getClassLoader().loadClass(className).getField(name).getInt(null);
    }

    /** The value at a path of fields from the game, such as "minigame.patients[0].health". */
    public Object get(final String path) {
        Object value = game;
        // Each part is a field name with at most one [n]. A null partway through the path throws.
        for (final String part : path.split("\\.")) {
            final String name = part.contains("[") ? part.substring(0, part.indexOf('[')) : part;
            value = field(value, name);
            if (part.contains("[")) {
                value = Array.get(value, Integer.parseInt(part.substring(part.indexOf('[') + 1, part.indexOf(']'))));
            }
        }
        return value;
    }

    public int getInt(final String path) {
        // A long is truncated to an int.
        return ((Number) get(path)).intValue();
    }

    public boolean is(final String path) {
        return ((Boolean) get(path)).booleanValue();
    }

    public void set(final String path, final Object value) {
        final int dot = path.lastIndexOf('.');
        // A path without a dot sets a field of the game itself.
        final Object target = dot < 0 ? game : get(path.substring(0, dot));
        try {
            // Field.set unboxes and widens, so an Integer fits an int or long field.
            findField(target.getClass(), path.substring(dot + 1)).set(target, value);
        } catch (final IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(final Object target, final String name) {
        try {
            return findField(target.getClass(), name).get(target);
        } catch (final IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field findField(final Class<?> type, final String name) {
        // Private and inherited fields are found too. The first name matching, from the class
        // upwards, wins.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (final Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new AssertionError("no field " + name + " in " + type);
    }

    public static Object call(final Object target, final String method, final Object... args) {
        try {
            // Public methods only. The first method with the same name and argument count is
            // invoked, whatever the argument types.
            for (final Method m : target.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    return m.invoke(target, args);
                }
            }
        } catch (final Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no method " + method);
    }

    /** The text the game shows for id, in its current language. */
    public String text(final int id) {
        return (String) call(game, "getText", id);
    }

    public static void waitFor(final String what, final long millis, final BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + millis;
        // The condition is checked every 50 ms. An exception it throws ends the wait at once, so
        // conditions guard a null minigame first.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
