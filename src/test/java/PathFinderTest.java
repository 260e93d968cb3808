/*
 * Tests PathFinder on small link tables, where entry i lists the nodes linked to node i. A found
 * route runs from the target back to the start, both ends included. Routes to an unlinked node, or
 * from a node to itself, come back null.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.stream.IntStream;

import org.junit.Test;

public class PathFinderTest {

    // 0 - 1 - 2 - 3 - 4 and a shortcut 1 - 5 - 4; 6 stands alone
    private static final int[][] LINKS = {{1}, {0, 2, 5}, {1, 3}, {2, 4}, {3, 5}, {1, 4}, {6}};

    @Test
    public void findsTheShortestRouteListedFromTheFirstNodeToTheLast() {
        // Through the shortcut the route 0-1-5-4 takes three steps and 0-1-2-3-4 takes four, so
        // the shorter one is returned, listed from 4 back to 0.
        assertArrayEquals(new int[] {4, 5, 1, 0}, new PathFinder(LINKS).findPath(0, 4));
        assertArrayEquals(new int[] {2, 3}, new PathFinder(LINKS).findPath(3, 2));
    }

    @Test
    public void findsALongRouteThroughAWardOfLoopsWithinTheSearchLimits() {
        // 6 rows of 11 nodes, each linked to its neighbours both ways: 15 steps corner to corner
        final int[][] grid = new int[66][];
        for (int i = 0; i < 66; i++) {
            final int x = i % 11, y = i / 11;
            // A missing neighbour at an edge is marked -1 and filtered out, so corner nodes get
            // two links and inner nodes four.
            grid[i] = IntStream.of(x > 0 ? i - 1 : -1, x < 10 ? i + 1 : -1, y > 0 ? i - 11 : -1, y < 5 ? i + 11 : -1)
                .filter(n -> n >= 0).toArray();
        }
        final int[] path = new PathFinder(grid).findPath(0, 65);
        // Ten steps across and five down make 15 steps, which is 16 nodes from 65 back to 0.
        assertEquals(16, path.length);
        assertEquals(65, path[0]);
        assertEquals(0, path[15]);
    }

    @Test
    public void givesNoRouteToAnUnlinkedNodeNorToTheNodeItself() {
        assertNull(new PathFinder(LINKS).findPath(0, 6));
        assertNull(new PathFinder(LINKS).findPath(3, 3));
    }
}
