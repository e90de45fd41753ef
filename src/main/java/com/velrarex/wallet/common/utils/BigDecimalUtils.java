/*
 * BigDecimal helpers that avoid binary rounding when doubles and floats enter a calculation.
 */
package com.velrarex.wallet.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalUtils {
    private static final int DIVIDE_SCALE = 6;

    public static BigDecimal sum_(BigDecimal sum, double value) {
        // valueOf goes through Double.toString, so adding 0.1 adds exactly 0.1, not its binary
        // approximation.
        return sum.add(BigDecimal.valueOf(value));
    }

    /** The divisor is taken through its decimal string, so 30 / 0.1 is exactly 300; dividing by 0 gives 0. */
    public static BigDecimal div_(BigDecimal dividend, float divisor) {
        if (divisor == 0) {
            return BigDecimal.ZERO;
        }
        // Six decimal places, half up: 1 / 3 gives 0.333333 and 2 / 3 gives 0.666667.
        return dividend.divide(new BigDecimal(Float.toString(divisor)), DIVIDE_SCALE, RoundingMode.HALF_UP);
    }
}
