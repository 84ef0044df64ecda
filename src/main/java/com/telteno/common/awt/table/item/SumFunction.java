package com.telteno.common.awt.table.item;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * The sum of the whole-number values of the nested functions (Integer when it fits, else Long,
 * else BigInteger). Missing functions and values that are not whole numbers add nothing.
 */
public final class SumFunction implements Function {

    private final List<Function> functions;

    public SumFunction(List<Function> functions) {
        this.functions = new ArrayList<Function>(functions);
    }

    public Object getValue(Object argument) {
        BigInteger sum = BigInteger.ZERO;
        for (Function function : functions) {
            BigInteger value = FunctionUtils.toBigInteger(FunctionUtils.getValue(function, argument));
            if (value != null) {
                sum = sum.add(value);
            }
        }
        return FunctionUtils.toSmallestNumber(sum);
    }

    public String getVisualValueRepresentation(Object argument) {
        return getValue(argument).toString();
    }
}
