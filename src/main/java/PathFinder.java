/*
 * Searches a graph given as an adjacency array, where adj[i] lists the nodes reachable from node
 * i, for a route from s to d. findPath keeps open and closed NodeQueues. It repeatedly expands the
 * node removeBest picks for the goal, gives each neighbour one more step and a back-link to the
 * expanded node, and on reaching d hands that node to buildPath, which walks the back-links.
 * findPath stores startNode, which buildPath reads, so it must be called first.
 */
import java.util.Vector;

public class PathFinder {

    public int[][] adj;
    public int startNode;
    public int goalNode;


    public PathFinder(int[][] adj) {
        this.adj = adj;
    }

    public int[] findPath(int s, int d) {
        int[] res = null;

        startNode = s;
        goalNode = d;

        // The same start and goal yields null, just like a failed search.
        if (s == d) {
            return null;
        }

        Node start = new Node(s, 0);
        Node goal = new Node(d, 0);
        NodeQueue open = new NodeQueue();
        NodeQueue closed = new NodeQueue();

        open.add(start);

        int count = 0;
        int maximumCount=250;
        int maximumOpenSize=40;

        while (open.size() > 0) {

            // The search gives up with null after 250 expansions or once more than 40 nodes are
            // open.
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

            // Only the node index is compared; cost is ignored.
            if (isGoal(n, goal)) {
                res = buildPath(n);
                break;
            }

            NodeQueue list = neighbors(n);
            int size = list.size();

            for (int i = 0; i < size; i++) {
                Node neighbor = list.get(i);
                Node openMatch = null;
                Node closedMatch = null;

                // Skip neighbors already in the open list at no greater cost
                openMatch = open.find(neighbor);
                if (openMatch != null) {
                    // Both copies are compared by costTo(goal); ties keep the existing copy.
                    int costNewPoint = neighbor.costTo(goal);
                    int costOldPoint = openMatch.costTo(goal);
                    if (costOldPoint <= costNewPoint) {
                        neighbor = null;
                    }
                }

                // Likewise for the closed list
                if (neighbor != null) {
                    closedMatch = closed.find(neighbor);
                    if (closedMatch != null) {
                        int costNewPoint = neighbor.costTo(goal);
                        int costOldPoint = closedMatch.costTo(goal);
                        if (costOldPoint <= costNewPoint) {

                            neighbor = null;
                        }
                    }

                    // Make sure node is ok to add
                    if (neighbor != null) {
                        // Older copies leave both lists before the neighbour is queued again with
                        // n as predecessor, which buildPath later follows.
                        open.remove(neighbor);
                        closed.remove(neighbor);
                        neighbor.next = n;
                        open.add(neighbor);
                    }
                }
            }


        }

        // Still null if the open list empties without reaching d.
        return res;
    }

    public boolean isGoal(Node n, Node goal) {
        if (n.index == goal.index) {
            return true;
        }

        return false;
    }

    public NodeQueue neighbors(Node n) {
        NodeQueue result = new NodeQueue();

        // n.index must be a valid row of adj, or an ArrayIndexOutOfBoundsException is thrown.
        int[] links = adj[n.index];
        // each neighbour costs one step more than n
        int cost = n.steps + 1;

        for (int i = 0; i < links.length; i++) {
            result.add(new Node(links[i], cost));
        }
        return result;
    }

    public int[] buildPath(Node n) {
        Vector nodes = new Vector();

        Node node = n;
        nodes.addElement(new Integer(node.index));

        boolean more = true;
        while (more) {
            node = node.next;
            if (node == null) {
                more = false;
            } else {
                nodes.addElement(new Integer(node.index));
            }
        }
        nodes.addElement(new Integer(startNode));
        // The startNode appended above is always the element dropped here. With back-links from 5
        // to 3 to 1 ending there and start 1, the list is 5,3,1,1 and the path is 5,3,1, goal
        // first.
        int[] path = new int[nodes.size() - 1];
        for (int i = 0; i < nodes.size() - 1; i++) {
            path[i] = ((Integer) nodes.elementAt(i)).intValue();
        }
        return path;
    }

}
