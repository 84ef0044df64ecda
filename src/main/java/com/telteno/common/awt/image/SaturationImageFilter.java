package com.telteno.common.awt.image;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
 * Image filter that scales the colour saturation of each pixel: 1 keeps the colours, 0 turns
 * them grey, values in between fade them. Transparency is kept.
 */
public class SaturationImageFilter extends RGBImageFilter {

    private final float saturation;

    /**
     * @param saturation the factor applied to each pixel's saturation
     */
    public SaturationImageFilter(float saturation) {
        this.saturation = saturation;
        canFilterIndexColorModel = true;
    }

    @Override
    public int filterRGB(int x, int y, int argb) {
        int alpha = argb & 0xff000000;
        float[] hsb = Color.RGBtoHSB((argb >> 16) & 0xff, (argb >> 8) & 0xff, argb & 0xff, null);
        float s = Math.max(0f, Math.min(1f, hsb[1] * saturation));
        return alpha | (Color.HSBtoRGB(hsb[0], s, hsb[2]) & 0x00ffffff);
    }
}
