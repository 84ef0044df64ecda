/*
 * Builds Swing icons from classpath images, resolving each path relative to the top-level class of
 * whoever called createIcon. A missing image is reported on standard error and replaced by a blank
 * image, so callers always get an icon.
 */
package com.telteno.common.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;

/**
 * Common Resources
 * 
 * 
 */
@Deprecated
public final class Resources {

    public static ImageIcon createIcon(final String path) {

        //Need to do this in the same function call because of the call stack structure!
        final Class caller = getCaller();
        // The path resolves the way Class.getResource does, relative to the caller's package
        // unless it starts with a slash.
        final URL url = caller.getResource(path);
        final Image image;

        if (url == null) {

            final String classname = caller.getName();

            final MissingResourceException exc = new MissingResourceException("Cannot load image \"" + path +
                    "\" for class " + classname, classname, path);

            exc.printStackTrace();

            // A 1x1 blank image stands in here, so the caller still gets a usable ImageIcon
            // instead of an exception.
            image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

        } else {

            image = Toolkit.getDefaultToolkit().createImage(url);

        }

        return new ImageIcon(image);

    }

    private static Class getCaller() {
        return getTopOuterClass(CallTracker.getCallerClass(1));
    }

    private static Class getTopOuterClass(final Class c) {

        Class outer = c;

        // This walks the declaring-class chain, so for example Outer.Inner.Deep resolves to Outer.
        while (outer.getDeclaringClass() != null) {

            outer = outer.getDeclaringClass();

        }

        return outer;

    }

    private Resources() {
    }

}
