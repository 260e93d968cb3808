/**
 * Holds four constant int tables, named for time limits, speed scales, hit windows and point
 * values.
 */
public class PatientTables {

    public static final int[] timeLimits = {0, 3000, 4000, 3000, 6000, 3000, 3000, 0};
    public static final int[] speedScales = {100, 100, 75, 50};
    public static final int[] hitWindows = {100, 80, 60, 40, 20};
    public static final int[] pointValues = {20, 15, 10, 5};
}
