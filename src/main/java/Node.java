/**
 * A step of a path search: x is the node index, y the number of steps from the start, next the
 * node it was reached from.
 */
public class Node {
    public int x;
    public int y;
    public Node next;

    public Node(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Steps so far plus one more unless this is the goal; nodes carry no coordinates to estimate
     * the rest.
     */
    public int costTo(final Node goal) {
        if (x == goal.x) {
            return y;
        }
        return y + 1;
    }
}
