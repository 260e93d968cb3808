import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scan minigame: drag the scanner bar along the body; the problem shows while the bar is over it,
 * and a tap on it then finds it. A better room shows the problem from further away.
 */
public class ScanMinigame extends Minigame {
    public Image bodyImage;
    public Image barImage;
    public Image spotImage;
    public int bodyX;
    public int bodyY;
    public int barY;
    public int spotX;
    public int spotY;

    public ScanMinigame(final HospitalGame hospital, final int level, final int messageIndex) {
        super(hospital, level, messageIndex);
    }

    public void begin() {
        timer = 300;
        finished = false;
    }

    public void setUp() {
        bodyImage = GameController.loadImage2("/mg_scan_body.png");
        barImage = GameController.loadImage2("/mg_scan_bar.png");
        spotImage = GameController.loadImage2("/mg_scan_spot.png");
        bodyX = (GameController.screenWidth - bodyImage.getWidth()) / 2;
        bodyY = (GameController.screenHeight - bodyImage.getHeight()) / 2;
        // The bar starts at the top of the body.
        barY = bodyY;
        // the problem lies below the bar's first place, so it has to be looked for
        spotX = bodyX + hospital.gameController.randomInt(bodyImage.getWidth() - spotImage.getWidth());
        spotY = bodyY + bodyImage.getHeight() / 4 + hospital.gameController.randomInt(bodyImage.getHeight() * 3 / 4 - spotImage.getHeight());
    }

    public boolean isSpotShown() {
        // Centre-to-centre vertical distance against half the spot's height plus 4 per level.
        // Example: a 20 pixel spot at level 2 shows within 17 pixels, not 18.
        final int distance = Math.abs(barY + barImage.getHeight() / 2 - (spotY + spotImage.getHeight() / 2));
        return distance < spotImage.getHeight() / 2 + 4 * level;
    }

    public void update() {
        if (!playing()) {
            return;
        }
        // dragging up moves the bar up
        barY -= hospital.gameController.dragDy;
        // Keeps the bar inside the body, from its top down to its bottom minus the bar's height.
        if (barY < bodyY) {
            barY = bodyY;
        }
        if (barY > bodyY + bodyImage.getHeight() - barImage.getHeight()) {
            barY = bodyY + bodyImage.getHeight() - barImage.getHeight();
        }
        // A tap counts only while the spot is shown, with the margin of 4 given to isTouchIn.
        if (isSpotShown() && hospital.gameController.isTouchIn(spotX, spotY, spotX + spotImage.getWidth(), spotY + spotImage.getHeight(), 4)) {
            succeeded = true;
            finish();
        }
        // After the tap check, so a winning tap is not undone by the time running out.
        countDown();
    }

    public void paint(final Graphics g) {
        drawBackground(g);
        g.drawImage(bodyImage, bodyX, bodyY, Graphics.TOP | Graphics.LEFT);
        if (isSpotShown()) {
            g.drawImage(spotImage, spotX, spotY, Graphics.TOP | Graphics.LEFT);
        }
        // The bar is centred on the screen, not on bodyX; only its height decides what shows.
        g.drawImage(barImage, (GameController.screenWidth - barImage.getWidth()) / 2, barY, Graphics.TOP | Graphics.LEFT);
    }
}
