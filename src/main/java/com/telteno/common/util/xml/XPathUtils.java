package com.telteno.common.util.xml;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * Evaluation of XPath expressions on a document.
 */
public final class XPathUtils {

    private XPathUtils() {
    }

    /**
     * Returns the string value of the expression; an expression that selects nothing gives "".
     *
     * @throws IllegalArgumentException if the expression is not valid XPath
     */
    public static String evalString(final Document document, final String expression) {
        return (String) evaluate(document, expression, false);
    }

    /**
     * Returns the number value of the expression as an int; a value that is not a number (e.g. an
     * expression that selects nothing) gives 0.
     *
     * @throws IllegalArgumentException if the expression is not valid XPath
     */
    public static int evalInt(final Document document, final String expression) {
        return ((Double) evaluate(document, expression, true)).intValue();
    }

    private static Object evaluate(final Document document, final String expression, final boolean number) {
        try {
            return XPathFactory.newInstance().newXPath().evaluate(expression, document,
                number ? XPathConstants.NUMBER : XPathConstants.STRING);
        } catch (XPathExpressionException ex) {
            throw new IllegalArgumentException("Invalid XPath expression: " + expression, ex);
        }
    }
}
