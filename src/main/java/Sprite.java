/*
 * Holds a placed hospital object that is drawn from stacked tile sprites and may have a station
 * type used for size lookup and upgrade checks. Positions are anchored at the bottom centre:
 * getDrawX and getDrawY subtract half the station width and the full station height from position.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Sprite {
    public int stationType;
    public int patientAnimation;
    public HospitalGame hospital;
    public Point position;
    public int occupantIndex;
    public int frame;
    public int frameCount;
    public int pathIndex;
    public int[] upgradeCosts = new int[4];
    public Vector parts = new Vector();

    public Sprite(final HospitalGame hospital, final Sprite2 image) {
        stationType = -1;
        this.hospital = hospital;
        frame = -1;
        patientAnimation = -1;
        occupantIndex = -1;
        pathIndex = -1;
    }

    /**
     * A type-3 station cannot be upgraded while the doctor whose couch it is has a station at
     * frame 0; otherwise an upgrade is allowed while frame is below frameCount.
     */
    public boolean canUpgrade() {
        if (stationType == 3) {
            for (int i = 0; i < hospital.doctors.length; ++i) {
                if (hospital.stations[hospital.doctors[i].couchStation] == this) {
                    if (hospital.stations[hospital.doctors[i].stationIndex].frame == 0) {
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

    /**
     * Each part uses a shared tile sprite, centred on x and raised by that tile's offset; all
     * parts draw the same frame, and missing tiles are skipped.
     */
    public void draw(final Graphics g, final int x, final int y) {
        for (int i = 0; i < parts.size(); ++i) {
            final SpritePart part = (SpritePart) parts.elementAt(i);
            final Sprite2 image = hospital.gameController.tileSprites[part.tileIndex];
            if (image != null) {
                image.draw(g, frame, x - image.frameWidth / 2, y - hospital.gameController.tileOffsets[part.tileIndex], false);
            }
        }
    }

    public void addPart(final SpritePart part) {
        parts.addElement(part);
    }

    /**
     * Zero when no station type is set, which puts the draw anchor at position itself.
     */
    public int getFrameWidth() {
        int result = 0;
        if (stationType != -1) {
            result = hospital.stationSizes[stationType].x;
        }
        return result;
    }

    public int getFrameHeight() {
        int result = 0;
        if (stationType != -1) {
            result = hospital.stationSizes[stationType].y;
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
