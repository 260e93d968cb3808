/*
 * Runs the injection treatment. setUp loads the gauge and needle and places the first zone, and
 * begin resets the needle, the shot count and the timer. Once the prompt is dismissed, update
 * moves the needle each frame and counts a tap as a shot only while the needle is inside the zone.
 * Each shot moves the zone; the third shot wins through finish, and running out of time loses
 * through countDown.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Injection minigame: the needle sweeps along the gauge, and a tap while it is over the green zone
 * gives one shot; three shots win. A better room has a wider zone.
 */
public class InjectionMinigame extends Minigame {
    public static final int SHOTS = 3;
    public Image gaugeImage;
    public Image needleImage;
    public int gaugeX;
    public int gaugeY;
    // the needle's place along the gauge
    public int needleX;
    public int speed;
    public int zoneX;
    public int zoneWidth;
    public int shots;

    public InjectionMinigame(final HospitalGame hospital, final int level, final int messageIndex) {
        super(hospital, level, messageIndex);
    }

    public void begin() {
        // countDown takes 10 off every 25 frames, so 300 lasts 30 steps, or 750 frames.
        timer = 300;
        finished = false;
        shots = 0;
        needleX = 0;
        speed = 6;
    }

    public void setUp() {
        gaugeImage = GameController.loadImage2("/mg_injection_gauge.png");
        needleImage = GameController.loadImage2("/mg_injection_needle.png");
        gaugeX = (GameController.screenWidth - gaugeImage.getWidth()) / 2;
        gaugeY = GameController.screenHeight / 2;
        // Level 0 gives a 30-pixel zone and level 2 a 60-pixel one.
        zoneWidth = 30 + 15 * level;
        placeZone();
    }

    /**
     * Needs gaugeImage, so it can run only after setUp has loaded it.
     */
    public void placeZone() {
        zoneX = hospital.gameController.randomInt(gaugeImage.getWidth() - zoneWidth);
    }

    public void update() {
        if (!playing()) {
            return;
        }
        needleX += speed;
        // Past either end the direction flips and the step is undone: at 198 with speed 6 on a
        // 200-wide gauge, 204 is out of range, so speed becomes -6 and the needle goes back to
        // 198.
        if (needleX < 0 || needleX > gaugeImage.getWidth()) {
            speed = -speed;
            needleX += speed;
        }
        // Both ends of the zone count; a tap outside the zone costs nothing but time.
        if (hospital.gameController.wasTapped() && needleX >= zoneX && needleX <= zoneX + zoneWidth) {
            shots++;
            if (shots >= SHOTS) {
                succeeded = true;
                finish();
            } else {
                placeZone();
            }
        }
        // This still runs on the winning frame, but countDown skips a finished game, so finish is
        // not called twice.
        countDown();
    }

    public void paint(final Graphics g) {
        drawBackground(g);
        g.drawImage(gaugeImage, gaugeX, gaugeY, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x30c030);
        g.fillRect(gaugeX + zoneX, gaugeY, zoneWidth, gaugeImage.getHeight());
        g.drawImage(needleImage, gaugeX + needleX, gaugeY + gaugeImage.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
        hospital.gameController.font.drawCentered(g, shots + "/" + SHOTS, gaugeY + gaugeImage.getHeight() + 10, GameController.screenWidth);
    }
}
