/**
 * Fixed layout values: the x of the five level buttons on the level select, and the money a
 * cured patient adds by the health level it leaves with (0 to 4).
 */
public class ColumnLayout {
    /**
     * 64 pixels apart: 167 + 64 * i.
     */
    public static final int[] columnX = {167, 231, 295, 359, 423};
    /**
     * Rises by 50 per health level.
     */
    public static final int[] bonusPoints = {50, 100, 150, 200, 250};
}
