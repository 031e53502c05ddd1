/*
 * Makes a tinted grayscale copy of a bitmap: each pixel's RGB average is scaled by the matching
 * tint channel, alpha is kept, and a new ARGB_8888 bitmap is built, leaving the source untouched;
 * null input gives null.
 */
package fr.fenvavio.anhds.system;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class GrayscaleFilter {

    public static Bitmap tint(Bitmap sourceBitmap, int color) {
        if (sourceBitmap == null) return null;

        final int width = sourceBitmap.getWidth();
        final int height = sourceBitmap.getHeight();

        final int size = width * height;
        final int pixels[] = new int[size];

        sourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        final int factorRed = Color.red(color);
        final int factorGreen = Color.green(color);
        final int factorBlue = Color.blue(color);
        int alpha, red, green, blue, cc;
        for (int i = 0; i < size; i++) {
            alpha = Color.alpha(pixels[i]);
            red = Color.red(pixels[i]);
            green = Color.green(pixels[i]);
            blue = Color.blue(pixels[i]);
            cc = (red + green + blue) / 3;

            // Each channel is cc times the tint channel divided by 256, so 255 slightly darkens
            // and 0 removes it; e.g. cc 120 with tint red 255 gives 30600 >> 8 = 119.
            pixels[i] = (alpha << 24)
                    | ((cc * factorRed >> 8) << 16)
                    | ((cc * factorGreen >> 8) << 8)
                    | (cc * factorBlue >> 8);
        }

        return Bitmap.createBitmap(pixels, width, height,
                Bitmap.Config.ARGB_8888);
    }

}
