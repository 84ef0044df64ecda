package com.telteno.common.awt;

/**
 * Decides how the nodes of an FTree are rendered: icons, their tool tips, the node's tool tip,
 * font and text colour.
 */
public interface TreeObjectRenderingCustomizer extends ObjectRenderingCustomizer {
}
