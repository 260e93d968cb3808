/**
 * A position on the map, or a width (x) and height (y).
 */
public class Point {
    /**
     * Both fields can be changed, so whoever holds a Point sees any change made through it.
     */
    public int x;
    public int y;

    public Point(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
}
