/*
 * Runs a swipe minigame in which swipes must alternate left and right. Each accepted swipe plays a
 * short hand animation and counts one slap, and more than maxSlaps slaps marks success and
 * finishes. tick turns the controller's horizontal drag into a side while no slap is running.
 * update advances the animation, counts slaps, picks hands from handsOnLeft or handsOnRight and
 * runs the countdown. setUp loads the sprite and must run before paint.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SlapGame extends Minigame {
  public int SIDE_LEFT = 0;
  public int SIDE_RIGHT = 1;
  public int SIDE_CENTER = -1;
  public Sprite2 sprite;
  public int hitType = 0;
  public int side = SIDE_CENTER;
  public int lastSide = SIDE_RIGHT;
  public int animFrame = 0;
  public int hand = 0;
  public int slapCount = 0;
  public int maxSlaps;
  public int swipeSpeed = 0;
  public static final int[] handsOnLeft = {0, 1, 1, 2};
  public static final int[] handsOnRight = {2, 3, 3, 0};

  public SlapGame(HospitalGame hospital, int level, int messageIndex) {
    super(hospital, level, messageIndex);
    // Slaps must exceed maxSlaps, so level 2 needs 3, level 3 needs 5 and every other level 6.
    switch (level) {
      default:
        maxSlaps = 5;
        break;
      case 2:
        maxSlaps = 2;
        break;
      case 3:
        maxSlaps = 4;
        break;
    }
  }

  public void begin() {
    // 10 is taken every 25th frame, so 300 lasts 750 frames.
    timer = 300;
    finished = false;
  }

  public void setUp() {
    Image image = GameController.loadImage2("/slap_minigameNew0.png");
    DataInputStream dataStream = GameController.openResource("/slap_minigameNew.dat");
    sprite = new Sprite2();
    sprite.setImage(0, image);
    sprite.load(dataStream);
  }

  public void paint(Graphics g) {
    Image image= hospital.gameController.backgroundImage;
    int drawX=(GameController.screenWidth-image.getWidth())/2;
    int drawY=(GameController.screenHeight-image.getHeight())/2;
    g.drawImage(image,drawX,drawY,Graphics.TOP|Graphics.LEFT);
    hospital.gameController.font.setFont(2);
    int lineHeight = hospital.gameController.font.lineHeight;
    if(!finished)
    hospital.gameController.font.drawCentered(g, hospital.gameController.getText(76) + " " + timer, drawY+lineHeight/2, GameController.screenWidth);
    int baseFrame = 0;
    // hitType 0 to 2 picks frames 1 to 3, and hand 0 to 3 picks frames 4 to 7; the impact frame
    // shows for animFrame 2 and 3.
    int hitFrame = 1 + hitType;
    int handFrame = 4 + hand;
    int impactFrame = 8;
    sprite.draw(g, baseFrame, drawX, drawY, false);
    if(hitType!=-1)
    sprite.draw(g, hitFrame, drawX, drawY, false);
    sprite.draw(g, handFrame, drawX, drawY, false);
    if(animFrame>=2)
    sprite.draw(g, impactFrame, drawX, drawY, false);
  }

  public void tick() {
    if (side == SIDE_CENTER) {
      int drag = hospital.gameController.dragDx;
      if (drag != 0) {
        // dragDx is positive when the finger moves left; swipeSpeed counts rightward moves
        swipeSpeed -= drag;
      } else {
        // A frame without drag discards the accumulated swipe, so a swipe must be continuous.
        swipeSpeed = 0;
      }
      // Sides must alternate, starting with left; with a 240-pixel screen the swipe must pass 30
      // pixels.
      if (lastSide == SIDE_RIGHT) {
        if (swipeSpeed < -(GameController.screenWidth / 8)) {
          side = SIDE_LEFT;
          lastSide = side;
          swipeSpeed = 0;
          hospital.gameController.resetTouch();
        }
      } else if (lastSide == SIDE_LEFT) {
        if (swipeSpeed > (GameController.screenWidth / 8)) {
          side = SIDE_RIGHT;
          lastSide = side;
          swipeSpeed = 0;
          hospital.gameController.resetTouch();
        }
      }
    }
  }

  public void update() {
    if (!playing()) return;
    tick();
    if (side != SIDE_CENTER)
      animFrame++;
    // animFrame rises by one per update: 1 to 3 choose hands and 4 ends the slap. A left slap
    // shows hands 1,1,2 and sets hitType 2; a right one shows 3,3,0 and sets hitType 1.
    if (animFrame > 3) {
      animFrame = 0;
      if (side == SIDE_LEFT) {
        hitType = 2;
      } else {
        hitType = 1;
      }
      side = SIDE_CENTER;
      slapCount++;
      if (slapCount > maxSlaps) {
        hitType = -1;
        succeeded = true;
        finish();
      }
    }
    if (side != SIDE_CENTER) {
      if (side == SIDE_LEFT) {
        hand = handsOnLeft[animFrame];
      } else if (side == SIDE_RIGHT) {
        hand = handsOnRight[animFrame];
      }
    }
    if (!finished) {
      if ((hospital.gameController.frameCount % 25) == 0) {
        timer -= 10;
        if (timer <= 0) {
          finish();
        }
      }
    }
  }
}
