package com.telteno.common.awt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Document that holds a decimal number with '.' as decimal separator (as Double.parseDouble
 * reads it) and at most a given number of fraction digits, led by a minus sign when the document
 * is signed.
 */
public class FFloatDocument extends FPlainDocument {

    private static final long serialVersionUID = 1L;

    private final boolean signed;

    private final Pattern pattern;

    /**
     * @param maxLength the maximum number of characters
     * @param fractionDigits the maximum number of digits after the decimal point
     * @param signed true to allow a leading minus sign
     */
    public FFloatDocument(int maxLength, int fractionDigits, boolean signed) {
        super(maxLength, false);
        this.signed = signed;
        this.pattern = Pattern.compile((signed ? "-?" : "") + "[0-9]*(\\.[0-9]{0," + fractionDigits + "})?");
    }

    @Override
    public boolean isAllowed(char ch) {
        return (ch >= '0' && ch <= '9') || ch == '.' || (signed && ch == '-');
    }

    @Override
    public boolean isAllowed(String text) {
        return pattern.matcher(text).matches();
    }

    /**
     * Formats the value with at most the given number of fraction digits, cutting off the rest
     * (no rounding), with '.' as decimal separator and no grouping. For example 1.23456 with 4
     * digits gives "1.2345" and 1.5 gives "1.5".
     */
    public static String cut(double value, int fractionDigits) {
        NumberFormat format = NumberFormat.getInstance(Locale.ROOT);
        format.setMaximumFractionDigits(fractionDigits);
        format.setGroupingUsed(false);
        format.setRoundingMode(RoundingMode.DOWN);
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return format.format(value);
        }
        return format.format(new BigDecimal(Double.toString(value)));
    }
}
