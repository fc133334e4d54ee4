/*
 * Decides whether a double holds a whole number from its raw exponent and mantissa bits.
 */
package app.math;

public abstract class NumberUtils {
  public static final int ZERO = 0;

  static {
    Math.log(2);
  }

  public static boolean isIntegral(double d) {

    if (Math.getExponent(d) > Double.MAX_EXPONENT) {
      // NaN or infinite
      return false;
    }

    // Zero has no implicit leading bit, so it is settled before the mantissa test.
    if (d == 0.0) {
      return true;
    }

    if (Math.getExponent(d) > Double.MAX_EXPONENT) {
      throw new IllegalArgumentException("not a normal value");
    }

    int exponent = Math.getExponent(d);
    long raw = Double.doubleToRawLongBits(d);
    long mant = raw & ((1L << 52) - 1);

    if (exponent == Double.MIN_EXPONENT - 1) {
      mant <<= 1;
    } else {
      // Add implicit high order 1 bit
      mant |= (1L << 52);
    }
    // A normal value is the mantissa times 2^(exponent - 52), so it is whole when the mantissa has
    // at least 52 - exponent trailing zeros: 3.0 has exponent 1 and 51 trailing zeros and passes;
    // 1.5 has exponent 0 and fails.
    final int trailingZeros = Long.numberOfTrailingZeros(mant);
    if (52 - trailingZeros <= Math.getExponent(d)) {
      return true;
    }
    return false;
  }
}
