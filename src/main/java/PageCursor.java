import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The upgrade screen before a level: the ward in edit mode, where a station or the nurse is
 * chosen and its next level bought from the bank. Each purchase is saved at once.
 */
public class PageCursor {
    // the buy tick stands at (cursorX, cursorY) and the close cross ends at cursorRight
    public static int cursorX = 140;
    public static int cursorY = 220;
    public static int cursorRight = 500;
    // the text naming each station type, the nurse's (6) last
    public static final int[] typeNames = {39, 40, 37, 41, 42, 42, 38};

    public HospitalGame game;
    public boolean finished = false;
    // 0 browsing the ward, 1 a station or the nurse chosen
    public int cursorState = 0;
    // the chosen station; stations.length stands for the nurse
    public int selectedStation = -1;
    public Image markerImage;

    public PageCursor(final HospitalGame game) {
        this.game = game;
    }

    public void start() {
        // the level's clock stands still while upgrades are chosen
        GameController.setClockRunning(false);
        markerImage = GameController.loadImage2("/upgrade_marker.png");
        finished = false;
        cursorState = 0;
        selectedStation = -1;
    }

    public Sprite selected() {
        // Only for selectedStation from 0 to stations.length; -1 would index past the array.
        if (selectedStation == game.stations.length) {
            return game.nurseStation;
        }
        return game.stations[selectedStation];
    }

    public void select() {
        cursorState = 1;
    }

    public void update() {
        final GameController controller = game.gameController;
        if (finished) {
            // closed the frame before, with no touch taken since: on to the countdown
            finished = false;
            // Camera back on the position saved for the level, then the level resumes.
            game.gameState = 9;
            controller.centerCameraOn(game.cameraPosition.x, game.cameraPosition.y);
            game.resumeGame();
        } else if (cursorState == 1) {
            // The choice stays after a purchase, so further levels can be bought in a row. Back
            // returns to browsing with the same station chosen.
            if (GameController.consumeKey(10) || GameController.consumeKey(7) || controller.consumeLskPress()) {
                buy();
            } else if (GameController.consumeKey(11) || controller.consumeRskPress()) {
                cursorState = 0;
            }
        } else if (GameController.consumeKey(11) || controller.consumeRskPress()) {
            // done
            finished = true;
        } else if (GameController.consumeKey(9)) {
            step(1);
        } else if (GameController.consumeKey(8)) {
            step(-1);
        } else if (GameController.consumeKey(7) && selectedStation > -1) {
            select();
        }
    }

    /**
     * Moves the choice to the next station, or the nurse, that can still be bought.
     */
    private void step(final int direction) {
        // One more than the stations: the last place is the nurse.
        final int count = game.stations.length + 1;
        // At most one try per place; when none can be bought, the camera does not move.
        for (int i = 0; i < count; i++) {
            // Adding count keeps the result non-negative. Example: with 4 stations, stepping back
            // from 0 gives (0 - 1 + 5) % 5 = 4, the nurse.
            selectedStation = (selectedStation + direction + count) % count;
            if (selected().canUpgrade()) {
                game.gameController.centerCameraOn(selected().position.x, selected().position.y);
                return;
            }
        }
    }

    private void buy() {
        final Sprite station = selected();
        final GameController controller = game.gameController;
        // upgradeCosts is indexed by the current level, so this is the price of the next one.
        if (station.canUpgrade() && controller.money >= station.upgradeCosts[station.frame]) {
            controller.money -= station.upgradeCosts[station.frame];
            station.frame++;
            // Each station's level and a comma, then the nurse's. Example: stations at 1, 0, 2 and
            // the nurse at 1 give "1,0,2,1".
            final StringBuffer saved = new StringBuffer();
            for (int i = 0; i < game.stations.length; i++) {
                saved.append(game.stations[i].frame).append(',');
            }
            saved.append(game.nurseStation.frame);
            // One saved string per group of five levels: levels 0 to 4 share slot 0.
            controller.hospitalUpgrades[GameController.selectedLevel / 5] = saved.toString();
            controller.saveRecords();
        }
    }

    public void paint(final Graphics g) {
        final GameController controller = game.gameController;
        final BitmapFont font = controller.font;
        game.paintMap(g, true);
        if (selectedStation > -1) {
            final Sprite station = selected();
            g.setColor(0xffff00);
            g.drawRect(station.getDrawX() - controller.scrollX, station.getDrawY() - controller.scrollY, station.getFrameWidth(), station.getFrameHeight());
        }
        font.setFont(2);
        font.drawString(g, controller.getText(73) + " $" + controller.money, 110, 8);
        if (cursorState == 0) {
            controller.drawButtons(g, "", controller.getText(58));
            return;
        }
        final Sprite station = selected();
        g.setColor(68, 102, 119);
        // The panel reaches 12 pixels past the tick and the cross on each side: 116 to 512 with
        // the defaults.
        g.fillRect(cursorX - 12, 60, cursorRight - cursorX + 24, 230);
        int y = 70;
        font.drawCentered(g, controller.getText(typeNames[station.stationType]), y, GameController.screenWidth);
        y += font.lineHeight * 2;
        font.drawCentered(g, controller.getText(63) + " " + station.frame, y, GameController.screenWidth);
        y += font.lineHeight * 2;
        String buy = "";
        // The top level shows one text. Otherwise the price shows only while canUpgrade, and the
        // buy label only when it is affordable.
        if (station.frame >= station.frameCount) {
            font.drawCentered(g, controller.getText(53), y, GameController.screenWidth);
        } else if (station.canUpgrade()) {
            font.drawCentered(g, controller.getText(51) + " $" + station.upgradeCosts[station.frame], y, GameController.screenWidth);
            if (controller.money >= station.upgradeCosts[station.frame]) {
                buy = controller.getText(48);
            }
        }
        controller.drawButtons(g, buy, controller.getText(59));
    }
}
