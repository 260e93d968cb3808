/**
 * A step of a path search: the node's index, the number of steps from the start, and the node
 * it was reached from.
 */
public class Node {
    public int index;
    public int steps;
    /**
     * Following next from the goal walks the path back to the start.
     */
    public Node next;

    public Node(final int index, final int steps) {
        this.index = index;
        this.steps = steps;
    }

    /**
     * Steps so far plus one more unless this is the goal; nodes carry no coordinates to estimate
     * the rest.
     */
    public int costTo(final Node goal) {
        // A node with the goal's index has no step left to add.
        if (index == goal.index) {
            return steps;
        }
        return steps + 1;
    }
}
