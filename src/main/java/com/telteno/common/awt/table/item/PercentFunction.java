package com.telteno.common.awt.table.item;

import java.math.BigInteger;

/**
 * The whole percentage (Integer, truncated) that the dividend is of the divisor, so 2 of 3 gives
 * 66. When either value is not a whole number or the divisor is 0, the value is that of the
 * undefined-value function, or null (shown as "") without one.
 */
public final class PercentFunction implements Function {

    private static final BigInteger HUNDRED = BigInteger.valueOf(100);

    private final Function dividend;
    private final Function divisor;
    private final Function undefinedValue;

    public PercentFunction(Function dividend, Function divisor, Function undefinedValue) {
        this.dividend = dividend;
        this.divisor = divisor;
        this.undefinedValue = undefinedValue;
    }

    public Object getValue(Object argument) {
        BigInteger percent = getPercent(argument);
        if (percent != null) {
            return FunctionUtils.toSmallestNumber(percent);
        }
        return FunctionUtils.getValue(undefinedValue, argument);
    }

    public String getVisualValueRepresentation(Object argument) {
        BigInteger percent = getPercent(argument);
        if (percent != null) {
            return percent.toString();
        }
        return undefinedValue != null ? undefinedValue.getVisualValueRepresentation(argument) : "";
    }

    private BigInteger getPercent(Object argument) {
        BigInteger a = FunctionUtils.toBigInteger(FunctionUtils.getValue(dividend, argument));
        BigInteger b = FunctionUtils.toBigInteger(FunctionUtils.getValue(divisor, argument));
        if (a == null || b == null || b.signum() == 0) {
            return null;
        }
        return a.multiply(HUNDRED).divide(b);
    }
}
