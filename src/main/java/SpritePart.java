/**
 * One tile of the map: its image (tileIndex into the controller's tile tables), its position and
 * the station it belongs to, or null.
 */
public class SpritePart {
    /**
     * Indexes the tile arrays the canvas holds, such as tileImages.
     */
    public int tileIndex;
    public int x;
    public int y;
    public Sprite station;
}
