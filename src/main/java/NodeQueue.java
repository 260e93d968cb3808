import java.util.Vector;

/**
 * The open and closed lists of PathFinder; nodes are matched by their index.
 */
public class NodeQueue {
    private final Vector nodes = new Vector();

    public void add(final Node node) {
        nodes.addElement(node);
    }

    public void remove(final Node node) {
        // Matched by index, not identity: a different Node with the same index removes the stored
        // one. Only the first match goes.
        final Node found = find(node);
        if (found != null) {
            nodes.removeElement(found);
        }
    }

    /**
     * Takes out the node cheapest to the goal; the first of equal ones wins.
     */
    public Node removeBest(final Node goal) {
        Node best = null;
        for (int i = 0; i < nodes.size(); i++) {
            final Node node = get(i);
            // Strict < keeps the earliest of equally cheap nodes.
            if (best == null || node.costTo(goal) < best.costTo(goal)) {
                best = node;
            }
        }
        nodes.removeElement(best);
        return best;
    }

    public Node find(final Node node) {
        for (int i = 0; i < nodes.size(); i++) {
            // The first node with that index; later ones with the same index are never returned.
            if (get(i).index == node.index) {
                return get(i);
            }
        }
        return null;
    }

    public Node get(final int i) {
        return (Node) nodes.elementAt(i);
    }

    public int size() {
        return nodes.size();
    }
}
