package com.telteno.common.awt;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A read-only pane that shows an HTML text. Activated links are reported to the
 * HyperlinkActivationListeners; the pane does not follow them itself.
 */
public class HtmlViewer extends JEditorPane {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(HtmlViewer.class);

    private final List<HyperlinkActivationListener> hyperlinkActivationListeners =
            new CopyOnWriteArrayList<HyperlinkActivationListener>();

    public HtmlViewer() {
        setEditable(false);
        addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    fireHyperlinkActivated(e);
                }
            }
        });
    }

    /**
     * Shows the HTML text from its top, in a new document. A charset named in the text is ignored,
     * since the text is already decoded.
     */
    public void setHtml(String html) {
        setContentType("text/html");
        Document document = getEditorKit().createDefaultDocument();
        document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        setDocument(document);
        setText(html == null ? "" : html);
        setCaretPosition(0);
    }

    public void addHyperlinkActivationListener(HyperlinkActivationListener listener) {
        hyperlinkActivationListeners.add(listener);
    }

    public void removeHyperlinkActivationListener(HyperlinkActivationListener listener) {
        hyperlinkActivationListeners.remove(listener);
    }

    private void fireHyperlinkActivated(HyperlinkEvent e) {
        URI uri = toUri(e);
        if (uri == null) {
            return;
        }
        Point location = null;
        InputEvent inputEvent = e.getInputEvent();
        if (inputEvent instanceof MouseEvent) {
            location = ((MouseEvent) inputEvent).getLocationOnScreen();
        }
        for (HyperlinkActivationListener listener : hyperlinkActivationListeners) {
            listener.hyperlinkActivated(uri, location);
        }
    }

    /**
     * The link's URL, or its text as written when it is no URL Java knows (another scheme or a
     * relative link). Null when neither is a valid URI.
     */
    private static URI toUri(HyperlinkEvent e) {
        try {
            if (e.getURL() != null) {
                return e.getURL().toURI();
            }
            if (e.getDescription() != null) {
                return new URI(e.getDescription());
            }
        } catch (URISyntaxException ex) {
            LOG.warn("Ignoring a link that is not a valid URI: " + e.getDescription(), ex);
        }
        return null;
    }
}
