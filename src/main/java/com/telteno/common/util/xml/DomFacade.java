package com.telteno.common.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Simple access to DOM documents: loading, and finding child elements and attributes by name.
 */
public final class DomFacade {

    private DomFacade() {
    }

    /**
     * Parses an XML document. Comments and whitespace-only text between elements are dropped, so the
     * child nodes of an element are its child elements and its text.
     *
     * @param in the document
     * @param systemId the document's system id, used to resolve relative URIs and in error messages
     */
    public static Document loadXmlFile(final InputStream in, final String systemId) throws SAXException, IOException {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setIgnoringComments(true);
        final InputSource source = new InputSource(in);
        source.setSystemId(systemId);
        final Document document;
        try {
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            document = factory.newDocumentBuilder().parse(source);
        } catch (ParserConfigurationException ex) {
            throw new IllegalStateException(ex);
        }
        removeWhitespaceText(document.getDocumentElement());
        return document;
    }

    /**
     * Creates a new empty document.
     */
    public static Document createDocument() {
        try {
            final DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            return builder.newDocument();
        } catch (ParserConfigurationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Returns the value of the attribute, or null when the element has no such attribute.
     */
    public static String getAttrValue(final Element element, final String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * Returns the value of the attribute as an int, or -1 when it is absent or not an int.
     */
    public static int getIntAttrValue(final Element element, final String name) {
        final String value = getAttrValue(element, name);
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * Returns the child elements of the node, in document order.
     */
    public static List<Element> getChildren(final Node parent) {
        final List<Element> children = new ArrayList<Element>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) child);
            }
        }
        return children;
    }

    /**
     * Returns the child element at the index (counting child elements only), or null when there are
     * not that many.
     */
    public static Element getChild(final Node parent, final int index) {
        final List<Element> children = getChildren(parent);
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    /**
     * Returns the child elements with the given tag name, in document order.
     */
    public static List<Element> getChildrenByName(final Node parent, final String name) {
        final List<Element> children = new ArrayList<Element>();
        for (Element child : getChildren(parent)) {
            if (child.getTagName().equals(name)) {
                children.add(child);
            }
        }
        return children;
    }

    /**
     * Returns the first child element with the given tag name, or null.
     */
    public static Element getChildByName(final Node parent, final String name) {
        for (Element child : getChildren(parent)) {
            if (child.getTagName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns all elements below the node (not the node itself) with the given tag name, in document
     * order.
     */
    public static List<Element> getDescendantsByName(final Node node, final String name) {
        final List<Element> descendants = new ArrayList<Element>();
        addDescendantsByName(node, name, descendants);
        return descendants;
    }

    private static void addDescendantsByName(final Node node, final String name, final List<Element> result) {
        for (Element child : getChildren(node)) {
            if (child.getTagName().equals(name)) {
                result.add(child);
            }
            addDescendantsByName(child, name, result);
        }
    }

    /**
     * Removes the whitespace-only text nodes below the node.
     */
    private static void removeWhitespaceText(final Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            final Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0) {
                node.removeChild(child);
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                removeWhitespaceText(child);
            }
            child = next;
        }
    }
}
