import java.util.Vector;

public class PathFinder {

    public int[][] adj;
    public int startNode;
    public int goalNode;


    public PathFinder(int[][] adj) {
        this.adj = adj;
    }

    /**
     * Returns the nodes from d back to s inclusive, or null when s equals d, when no path exists,
     * or when a search limit is hit.
     */
    public int[] findPath(int s, int d) {
        int[] res = null;

        startNode = s;
        goalNode = d;

        if (s == d) {
            return null;
        }

        Node start = new Node(s, 0);
        Node goal = new Node(d, 0);
        NodeQueue open = new NodeQueue();
        NodeQueue closed = new NodeQueue();

        open.add(start);

        int count = 0;
        // Hard limits bound the work per call; exceeding either returns null even if a path
        // exists.
        int maximumCount=250;
        int maximumOpenSize=40;

        while (open.size() > 0) {

            if(++count > maximumCount) {
                System.out.println("more than "+maximumCount+" count!! returning");

                return null;
            }

            if(open.size() > maximumOpenSize) {
                System.out.println("open list looks big! size is "+ open.size());

                return null;
            }
            // Take cheapest node from open list
            Node n = open.removeBest(goal);
            // Remove the chosen node from the open list and close it
            open.remove(n);
            closed.add(n);

            // Only the node index x is compared; cost is ignored.
            if (isGoal(n, goal)) {
                res = buildPath(n);
                break;
            }

            NodeQueue list = neighbors(n);
            int size = list.size();

            for (int i = 0; i < size; i++) {
                Node tmp = list.get(i);
                Node diff = null;
                Node diff2 = null;

                // Skip neighbors already in the open list at no greater cost
                diff = open.find(tmp);
                // A neighbour is dropped if the same index is already queued, or already closed,
                // at no greater cost.
                if (diff != null) {
                    int costNewPoint = tmp.costTo(goal);
                    int costOldPoint = diff.costTo(goal);
                    if (costOldPoint <= costNewPoint) {
                        tmp = null;
                    }
                }

                // Likewise for the closed list
                if (tmp != null) {
                    diff2 = closed.find(tmp);
                    if (diff2 != null) {
                        int costNewPoint = tmp.costTo(goal);
                        int costOldPoint = diff2.costTo(goal);
                        if (costOldPoint <= costNewPoint) {

                            tmp = null;
                        }
                    }

                    // Make sure node is ok to add
                    if (tmp != null) {
                        open.remove(tmp);
                        closed.remove(tmp);
                        // Back-link used by buildPath to walk the route back to the start.
                        tmp.next = n;
                        open.add(tmp);
                    }
                }
            }


        }

        return res;
    }

    public boolean isGoal(Node n, Node goal) {
        if (n.x == goal.x) {
            return true;
        }

        return false;
    }

    public NodeQueue neighbors(Node n) {
        NodeQueue ret = new NodeQueue();

        int[] node = adj[n.x];
        // y carries the step count: each neighbour costs one more than n.
        int cost = n.y + 1;

        for (int i = 0; i < node.length; i++) {
            Node newNode;
            int x = node[i];
            newNode = new Node(x, cost);
            ret.add(newNode);
        }
        return ret;
    }

    public int[] buildPath(Node n) {
        Vector p = new Vector();

        Node node = n;
        p.addElement(new Integer(node.x));

        boolean end = true;
        while (end) {
            node = node.next;
            if (node == null) {
                end = false;
            } else {
                p.addElement(new Integer(node.x));
            }
        }
        p.addElement(new Integer(startNode));
        // The extra startNode entry is the last element and is left out by the size - 1 copy.
        int[] path = new int[p.size() - 1];
        for (int i = 0; i < p.size() - 1; i++) {
            path[i] = ((Integer) p.elementAt(i)).intValue();
        }
        return path;
    }

}
