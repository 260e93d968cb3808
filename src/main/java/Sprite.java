import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Sprite {
    public int frameIndex;
    public int spriteIndex;
    public HospitalGame stage;
    public Point position;
    public int linkIndex;
    public int frame;
    public int frameCount;
    public int pathIndex;
    public int[] partIndices = new int[4];
    public Vector parts = new Vector();

    public Sprite(final HospitalGame argStage, final Sprite2 image) {
        frameIndex = -1;
        stage = argStage;
        frame = -1;
        spriteIndex = -1;
        linkIndex = -1;
        pathIndex = -1;
    }

    public boolean isActive() {
        if (frameIndex == 3) {
            for (int i = 0; i < stage.doctors.length; ++i) {
                if (stage.stations[stage.doctors[i].targetIndex] == this) {
                    if (stage.stations[stage.doctors[i].animIndex].frame == 0) {
                        return false;
                    }
                    break;
                }
            }
        }
        if (frame < frameCount) {
            return true;
        }
        return false;
    }

    public void draw(final Graphics g, final int x, final int y) {
        for (int i = 0; i < parts.size(); ++i) {
            final SpritePart part = (SpritePart) parts.elementAt(i);
            final Sprite2 image = stage.gameController.tileSprites[part.tileIndex];
            if (image != null) {
                image.draw(g, frame, x - image.frameWidth / 2, y - stage.gameController.tileOffsets[part.tileIndex], false);
            }
        }
    }

    public void addPart(final SpritePart part) {
        parts.addElement(part);
    }

    public int getFrameWidth() {
        int result = 0;
        if (frameIndex != -1) {
            result = stage.stationSizes[frameIndex].x;
        }
        return result;
    }

    public int getFrameHeight() {
        int result = 0;
        if (frameIndex != -1) {
            result = stage.stationSizes[frameIndex].y;
        }
        return result;
    }

    public int getDrawX() {
        return position.x - getFrameWidth() / 2;
    }

    public int getDrawY() {
        return position.y - getFrameHeight();
    }
}
