import javax.microedition.lcdui.Graphics;

/**
 * The speech image over a patient who gave up; it rises for a few frames and goes.
 */
public class Effect {
    public HospitalGame game;
    public int x;
    public int y;
    /**
     * Ten updates at one pixel each: the image rises 10 pixels and goes.
     */
    public int life = 10;
    public boolean active = true;

    public Effect(final HospitalGame game, final int x, final int y) {
        this.game = game;
        this.x = x;
        this.y = y;
    }

    public void update() {
        y--;
        if (--life <= 0) {
            active = false;
        }
    }

    public void draw(final Graphics g, final int scrollX, final int scrollY) {
        // Bottom-centre anchor: (x, y) is the middle of the image's lower edge.
        g.drawImage(game.cachedSpeechImage, x - scrollX, y - scrollY, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
