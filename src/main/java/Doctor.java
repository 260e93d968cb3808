/*
 * Loads one doctor's sprite and draws it at its own position or, while a patient sits at its couch
 * station, at the couch position in the hit frame. It also tracks a hit combo: registerHit sets
 * comboLevel and comboCount, which drawComboBar reads to pick a 20-pixel icon column and one of
 * four bar parts. reset should run first, because the default comboLevel of 0 would let key 0
 * continue a combo.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Doctor {
  public Sprite2 sprite;
  public int frame;
  public int comboCount;
  public int comboLevel;
  public HospitalGame game;
  public int stationIndex;
  public int couchStation;
  public int hitFrame;
  public Point headPosition;
  public Point wristPosition;
  public Point couchPosition;
  public Point position;
  public Point entryPoint;
  public Point exitPoint;
  public int state;
  public int patientIndex;

  public Doctor(HospitalGame parent, int index) {
    game = parent;
    Image image = GameController.loadImage2(
        "/char_doctor" + (index + 1) + "New0.png");
    DataInputStream dataStream = GameController.openResource(
        "/char_doctor" + (index + 1) + "New.dat");
    sprite = new Sprite2();
    sprite.setImage(0, image);
    sprite.load(dataStream);
    frame = 0;
  }

  public void reset() {
    comboCount = 0;
    comboLevel = -1;
    frame = 0;
  }

  public void draw(Graphics g, int offsetX, int offsetY, boolean flipped) {
    int frame=0;
    int x, y;
    if (game.stations[stationIndex].frame > 0 || flipped) {
      // The couch pose needs a couch station, an occupant, and that occupant currently at that
      // station; otherwise the doctor stands at position.
      if ((couchStation < 0)
          || game.stations[couchStation].occupantIndex <= -1
          || game.patients[game.stations[couchStation].occupantIndex].currentStation != couchStation) {
        x = position.x - offsetX;
        // The frame's bottom lands 2 pixels below position.y and it is centred on x: position
        // (100,200), zero offsets and a 40x60 frame give x 80, y 142.
        y = position.y - (offsetY + sprite.frameHeight) + 2;
        x -= sprite.frameWidth / 2;
      } else {
        frame = hitFrame;
        x = couchPosition.x;
        y = couchPosition.y - (offsetY + sprite.frameHeight) + 2;

        x -= offsetX + (sprite.frameWidth / 2);
      }
      sprite.draw(g, frame, x, y, false);
    }
  }


  public void drawComboBar(Graphics g, int offsetX, int offsetY) {
    if (game.stations[stationIndex].frame <= 0 || comboCount <= 0)
      return;

    int spriteX, spriteY;
    int h = sprite.frameHeight;
    spriteX = position.x - offsetX - 20;
    if (GameController.screenHeight <= 240) {
      spriteY = position.y - offsetY - h - h / 2;
    } else {
      spriteY = position.y - offsetY - h - h / 5;
    }

    // display the combo icon
    GameController.drawRegion(g, game.gameController.comboIcons,
        spriteX, spriteY, comboLevel * 20, 0,
        (comboLevel + 1) * 20, 20);
    // display the combo badge
    g.drawImage(game.gameController.comboBadge, spriteX + 23, spriteY + 4, 0);
    // display the bar
    int partWidth = game.gameController.comboBar.getWidth() / 4;
    // The bar image is four equal parts and comboCount 1 to 4 picks one: a width of 200 gives
    // 50-pixel parts, and count 3 uses 100 to 150.
    GameController.drawRegion(g, game.gameController.comboBar,
        spriteX + 35, spriteY + 2,
        (comboCount - 1) * partWidth, 0,
        comboCount * partWidth, 15);
  }

  /**
   * A repeat pays 250 times the count before the increment. Four hits on one key score 0, 250, 500
   * and 750, and later hits 1000 each with the count held at 4. A new key scores 0.
   */
  public int registerHit(int comboKey) {
    // the same key continues the combo, another key starts a new one
    int score = 0;
    if (comboLevel == comboKey) {
      score = comboCount * 250;
      comboCount++;
      if (comboCount > 4)
        comboCount = 4;
    } else {
      comboLevel = comboKey;
      comboCount = 1;
    }
    return score;
  }
}
