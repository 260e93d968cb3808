import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A treatment minigame, started when a patient waiting finished in a treatment room is selected.
 * Its prompt shows first; OK starts the game, which ends in finish(): won, or lost when the time
 * runs out.
 */
public abstract class Minigame {
    public HospitalGame hospital;
    // the treatment room's upgrade level
    public int level;
    public int messageIndex;
    public int patientIndex;
    // counts down; the game is lost when it reaches 0
    public int timer;
    // false while the prompt shows, true once the game is played
    public boolean introShown = false;
    public boolean finished = false;
    public boolean succeeded = false;

    public Minigame(final HospitalGame hospital, final int level, final int messageIndex) {
        this.hospital = hospital;
        this.level = level;
        this.messageIndex = messageIndex;
    }

    /**
     * Resets the game's state.
     */
    public abstract void begin();

    /**
     * Loads the game's images.
     */
    public abstract void setUp();

    public abstract void update();

    public abstract void paint(Graphics g);

    public boolean isFinished() {
        return finished;
    }

    /**
     * Called each frame once the prompt is gone. A lost game that is still held (the tutorial
     * holds on to it until it is won) starts again.
     */
    public void finishIntro() {
        // Only a lost game starts over; a won one stays finished.
        if (finished && !succeeded) {
            begin();
        }
    }

    /**
     * Takes OK (the left soft key, select, or a tap, which the prompt's whole screen but the right
     * button takes as the left soft key) to end the prompt; true once the game itself runs.
     */
    public boolean playing() {
        // The inputs are tried in turn and the first one present is consumed; the rest stay
        // queued. Once introShown is true, no input is taken here.
        if (!introShown && (GameController.consumeKey(10) || GameController.consumeKey(7) || hospital.gameController.consumeLskPress())) {
            introShown = true;
        }
        return introShown;
    }

    public void drawPrompt(final Graphics g, final String text) {
        // Example: on a 640 x 360 screen the box is 384 x 216 at (128, 72).
        final int width = GameController.screenWidth * 3 / 5;
        final int height = GameController.screenHeight * 6 / 10;
        final int x = (GameController.screenWidth - width) / 2;
        final int y = (GameController.screenHeight - height) / 2;
        // Full-screen clip, so a narrower clip left by earlier drawing cannot cut the box.
        g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
        g.setColor(68, 102, 119);
        g.fillRect(x, y, width, height);
        hospital.gameController.font.setFont(2);
        hospital.gameController.font.drawWrapped(g, text, x + 5, y + 10, x + width - 5, y + height, 2);
    }

    /**
     * Ends the game. A won game cures the patient, whose treatment in the room then runs on to
     * the next stage; a lost one leaves the patient waiting uncured. A game whose patient gave up
     * while it ran is lost: that patient has left.
     */
    public void finish() {
        finished = true;
        final Patient patient = hospital.patients[patientIndex];
        // Before the cure: a patient who gave up during the game is never cured, even after a win.
        succeeded = succeeded && !patient.gaveUp;
        if (succeeded) {
            hospital.curePatient(patientIndex);
            // Cleared so the patient no longer counts as waiting finished before its treatment
            // goes on.
            patient.finished = false;
            patient.startTreatment();
        }
    }

    /**
     * Ten off the time every 25 frames; at 0 the game is lost.
     */
    public void countDown() {
        // The !finished check makes finish run once. Example: 300 drops by 10 every 25 frames and
        // reaches 0 after 750 frames.
        if (!finished && hospital.gameController.frameCount % 25 == 0) {
            timer -= 10;
            if (timer <= 0) {
                finish();
            }
        }
    }

    /**
     * Draws the ward's minigame background in the middle of the screen and the time left over it;
     * returns the background.
     */
    public Image drawBackground(final Graphics g) {
        final Image background = hospital.gameController.backgroundImage;
        // A background taller than the screen gets a negative y and overhangs top and bottom.
        final int y = (GameController.screenHeight - background.getHeight()) / 2;
        g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
        g.drawImage(background, (GameController.screenWidth - background.getWidth()) / 2, y, Graphics.TOP | Graphics.LEFT);
        final BitmapFont font = hospital.gameController.font;
        font.setFont(2);
        if (!finished) {
            // The time shows only while the game runs, half a line below the background's top.
            font.drawCentered(g, hospital.gameController.getText(76) + " " + timer, y + font.lineHeight / 2, GameController.screenWidth);
        }
        return background;
    }
}
