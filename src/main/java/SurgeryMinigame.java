/*
 * Runs the surgery treatment. setUp puts the spots in separate cells of a grid laid on the ward's
 * minigame background, and begin resets the timer and the next spot. update accepts only a touch
 * on the spot whose turn it is. Tapped spots stop being drawn, the last tap wins through finish,
 * and countDown loses the game when time runs out.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Surgery minigame: numbered spots lie on the body, and they must be tapped in order, 1 first. A
 * better room needs fewer of them.
 */
public class SurgeryMinigame extends Minigame {
    public Image spotImage;
    public int[] spotX;
    public int[] spotY;
    // the spot to tap next
    public int next;

    public SurgeryMinigame(final HospitalGame hospital, final int level, final int messageIndex) {
        super(hospital, level, messageIndex);
    }

    public void begin() {
        timer = 300;
        finished = false;
        next = 0;
    }

    public void setUp() {
        spotImage = GameController.loadImage2("/mg_surgery_spot.png");
        final Image background = hospital.gameController.backgroundImage;
        final int left = (GameController.screenWidth - background.getWidth()) / 2;
        // The grid starts 40 pixels below the background's top, and the cell height below leaves
        // those 40 pixels out.
        final int top = (GameController.screenHeight - background.getHeight()) / 2 + 40;
        // On a 480 by 320 background, cells are 120 wide and 93 high (280 / 3).
        final int cellWidth = background.getWidth() / 4;
        final int cellHeight = (background.getHeight() - 40) / 3;
        // Level 0 gives six spots and level 2 gives four; at level 0 or above there are never more
        // than six spots for the twelve cells.
        spotX = new int[6 - level];
        spotY = new int[spotX.length];
        // each spot takes its own cell of a 4 x 3 grid
        final boolean[] taken = new boolean[12];
        for (int i = 0; i < spotX.length; i++) {
            int cell = hospital.gameController.randomInt(12);
            // Draws again until a free cell comes up; with at most six of twelve cells taken, a
            // free cell always exists.
            while (taken[cell]) {
                cell = hospital.gameController.randomInt(12);
            }
            taken[cell] = true;
            // The column is cell % 4 and the row is cell / 4, so cell 6 is column 2, row 1, and
            // the spot is centred in that cell.
            spotX[i] = left + cell % 4 * cellWidth + (cellWidth - spotImage.getWidth()) / 2;
            spotY[i] = top + cell / 4 * cellHeight + (cellHeight - spotImage.getHeight()) / 2;
        }
    }

    public void update() {
        if (!playing()) {
            return;
        }
        // Only the spot whose turn it is gets tested, with a 2-pixel margin; a touch on any other
        // spot does nothing.
        if (hospital.gameController.isTouchIn(spotX[next], spotY[next], spotX[next] + spotImage.getWidth(), spotY[next] + spotImage.getHeight(), 2)) {
            next++;
            if (next == spotX.length) {
                succeeded = true;
                finish();
            }
        }
        countDown();
    }

    public void paint(final Graphics g) {
        drawBackground(g);
        final BitmapFont font = hospital.gameController.font;
        // Starting at next hides the spots already tapped; each number is centred on its spot by
        // its measured width and the line height.
        for (int i = next; i < spotX.length; i++) {
            g.drawImage(spotImage, spotX[i], spotY[i], Graphics.TOP | Graphics.LEFT);
            font.drawString(g, "" + (i + 1), spotX[i] + (spotImage.getWidth() - font.measureString("" + (i + 1))) / 2, spotY[i] + (spotImage.getHeight() - font.lineHeight) / 2);
        }
    }
}
