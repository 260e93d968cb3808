/**
 * Absolute value of an int; Integer.MIN_VALUE overflows and stays negative.
 */
public final class MathUtil {

  public static int abs(int number) {
    if (number < 0)
      return -number;
    return number;
  }
}
