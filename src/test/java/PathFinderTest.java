import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PathFinderTest {

    // 0 - 1 - 2 - 3 - 4 and a shortcut 1 - 5 - 4; 6 stands alone
    private static final int[][] LINKS = {{1}, {0, 2, 5}, {1, 3}, {2, 4}, {3, 5}, {1, 4}, {6}};

    @Test
    public void findsTheShortestRouteListedFromTheFirstNodeToTheLast() {
        assertArrayEquals(new int[] {4, 5, 1, 0}, new PathFinder(LINKS).findPath(0, 4));
        assertArrayEquals(new int[] {2, 3}, new PathFinder(LINKS).findPath(3, 2));
    }

    @Test
    public void givesNoRouteToAnUnlinkedNodeNorToTheNodeItself() {
        assertNull(new PathFinder(LINKS).findPath(0, 6));
        assertNull(new PathFinder(LINKS).findPath(3, 3));
    }
}
