package com.ixleza.client.events;

import android.graphics.Color;

// carries an RGB color and converts it to other color models
public class ColorChangeEvent {

    /**
     * getRGBArray reads indexes 0 to 2 as red, green and blue without checks, so data needs at
     * least three bytes.
     */
    byte[] data;

    /**
     * display keeps its default of 5 with this constructor.
     */
    public ColorChangeEvent(byte[] data) {
        this.data = data;
    }

    public ColorChangeEvent(byte[] data, int display) {
        this.data = data;
        this.display = display;
    }

    public byte[] getData() {
        return data;
    }

    public String getHex() {
        return byteArrayToByteString(data);
    }

    /**
     * Returns null for null or empty input, otherwise two uppercase hex digits per byte; {0x0A,
     * 0xFF} gives "0AFF".
     */
    public static String byteArrayToByteString(byte[] in) {
        byte ch = 0x00;
        int i = 0;
        if (in == null || in.length <= 0) {
            return null;
        }

        String pseudo[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

        StringBuffer out = new StringBuffer(in.length * 2);

        while (i < in.length) {
            ch = (byte) (in[i] & 0xF0); // Strip off high nibble

            // The byte widens to a sign-extended int before the shift: 0xF0 becomes 0xFF after the
            // cast back, and the next mask leaves 0x0F.
            ch = (byte) (ch >>> 4);
            // shift the bits down

            ch = (byte) (ch & 0x0F);
            // must do this is high order bit is on!

            out.append(pseudo[ch]); // convert the nibble to a String Character

            ch = (byte) (in[i] & 0x0F); // Strip off low nibble

            out.append(pseudo[ch]); // convert the nibble to a String Character

            i++;
        }

        return new String(out);

    }

    public int[] getRGBArray() {
        int[] rgb = new int[3];

        // Masking turns signed bytes into 0..255, so byte -1 becomes 255; the shift by 0 changes
        // nothing.
        rgb[0] = ((0xFF & data[0]) << 0);//red
        rgb[1] = ((0xFF & data[1]) << 0);//green
        rgb[2] = ((0xFF & data[2]) << 0);//blue

        return rgb;
    }

    /**
     * Color.RGBToHSV gives hue in degrees 0..360 and saturation and value in 0..1.
     */
    public float[] getHSVArray() {
        int[] rgb = getRGBArray();
        float[] hsv = new float[3];

        Color.RGBToHSV(rgb[0], rgb[1], rgb[2], hsv);

        return hsv;
    }

    public float[] getHSLArray() {
        int[] rgb = getRGBArray();
        float[] hsl = new float[3];

        rgbToHsl(rgb, hsl);

        return hsl;
    }

    /**
     * Helper function for CMYK model
     */
    public float[] getCmykArray() {
        int[] rgb = getRGBArray();
        float[] cmyk = new float[4];

        float r = rgb[0] / 255f;
        float g = rgb[1] / 255f;
        float b = rgb[2] / 255f;

        // k is 1 minus the brightest channel: red (255,0,0) gives k=0, c=0, m=1, y=1, white
        // gives all zeros, and black gives k=1 with c, m and y left at 0.
        float k = Math.min(1 - r, Math.min(1 - g, 1 - b));
        if (k < 1) {
            cmyk[0] = (1 - r - k) / (1 - k); // c
            cmyk[1] = (1 - g - k) / (1 - k); // m
            cmyk[2] = (1 - b - k) / (1 - k); // y
        }
        cmyk[3] = k;

        return cmyk;
    }

    public double[] getLabArray() {
        int[] rgb = getRGBArray();
        double[] lab = new double[3];

        rgb2lab(rgb[0], rgb[1], rgb[2], lab);

        return lab;
    }

    /**
     * Helper function for LAB model (sRGB, reference white D65)
     */
    public void rgb2lab(int R, int G, int B, double[] lab) {
        // Channels are scaled to 0..1 before the gamma step.
        double r = R / 255f;
        double g = G / 255f;
        double b = B / 255f;

        // remove sRGB gamma
        if (r > 0.04045)
            r = Math.pow((0.055 + r) / 1.055, 2.4);
        else
            r /= 12.92;

        if (g > 0.04045)
            g = Math.pow((0.055 + g) / 1.055, 2.4);
        else
            g /= 12.92;

        if (b > 0.04045)
            b = Math.pow((0.055 + b) / 1.055, 2.4);
        else
            b /= 12.92;

        // The 0..100 scale matches the reference white divisors below, so white gives Y=1.
        r *= 100.0;
        g *= 100.0;
        b *= 100.0;

        // RGB to XYZ, normalized by the reference white
        double X = (0.412453 * r + 0.35758 * g + 0.180423 * b) / 95.047;
        double Y = (0.212671 * r + 0.71516 * g + 0.072169 * b) / 100.0;
        double Z = (0.019334 * r + 0.119193 * g + 0.950227 * b) / 108.883;

        // XYZ to Lab
        if (X > 0.008856)
            X = Math.pow(X, 1.0 / 3.0);
        else
            X = 7.787 * X + 16.0 / 116.0;

        // Below 0.008856 a linear segment replaces the cube root; black gives 16/116 for X, Y and
        // Z, so L, a and b are all 0.
        if (Y > 0.008856)
            Y = Math.pow(Y, 1.0 / 3.0);
        else
            Y = 7.787 * Y + 16.0 / 116.0;

        if (Z > 0.008856)
            Z = Math.pow(Z, 1.0 / 3.0);
        else
            Z = 7.787 * Z + 16.0 / 116.0;

        // White gives L = 116*1 - 16 = 100.
        lab[0] = 116.0 * Y - 16.0;
        lab[1] = 500.0 * (X - Y);
        lab[2] = 200.0 * (Y - Z);
    }

    /**
     * Set only by the two-argument constructor or setDisplay; nothing else in this class reads it.
     */
    int display = 5;


    /**
     * Gradient data array
     *
     * First row goes from the color towards black
     * Second row goes from white towards the color
     *
     * @return int[2][10]
     */
    public int[][] getGradient() {
        int data[][] = new int[2][10];
        float hsv[] = getHSVArray();

        // Stops at 8 so that index 9 can hold the exact color; at i=0 saturation is 0 and value is
        // 1, which is white.
        for ( int i = 0; i < 9; ++i) {
            data[1][i] = Color.HSVToColor(new float[] {
                hsv[0],
                (i / 10f) * hsv[1],
                1f + (i / 10f) * (hsv[2] - 1f)
            });
        }
        data[1][9] = Color.HSVToColor(hsv);

        data[0][0] = Color.HSVToColor(hsv);
        // Index 0 is the color itself; the i/9 step reaches saturation 0 and value 0, which is
        // black, at i=9.
        for ( int i = 1; i < 10; ++i) {
            data[0][i] = Color.HSVToColor(new float[] {
                hsv[0],
                hsv[1] + (i / 9f) * (0f - hsv[1]),
                hsv[2] + (i / 9f) * (0f - hsv[2])
            });
        }

        return data;
    }

    /**
     * Helper function for HSL model
     */
    private void rgbToHsl(int[] rgb, float[] hsl) {
        // Outputs hue in degrees 0..360 and saturation and lightness in 0..1; red gives (0, 1,
        // 0.5).
        float r = rgb[0] / 255f;
        float g = rgb[1] / 255f;
        float b = rgb[2] / 255f;

        float max = Math.max(Math.max(r, g), b);
        float min = Math.min(Math.min(r, g), b);
        float c = max - min;
        float h_ = 0f;

        /*
         * Hue calculation:
         * C == 0:                      h is undefined (returning 0)
         * Max(R, G, B) == R:           H' = ((G - B) / C) mod 6
         * Max(R, G, B) == G:           H' = (B - R) / C + 2
         * Max(R, G, B) == B:           H' = (R - G) / C + 4
         */
        if(c == 0)
            h_ = 0;
        else if(max == r) {
            h_ = (g - b) / c;

            // Wraps a negative hue into 0..6: magenta (255,0,255) gives -1, which becomes 5, that
            // is 300 degrees.
            if(h_ < 0)
                h_ += 6;

        } else if(max == g)
            h_ = (b - r) / c + 2;
        else if(max == b)
            h_ = (r - g) / c + 4;

        float h = 60 * h_;          //Hue
        float l = (max + min) / 2f; //Lightness
        float s;                    //Saturation

        /*
         * Saturation calculation:
         * C == 0:                      S = 0
         * Otherwise:                   S C / (1 - |2L - 1|)
         */
        if ( c == 0 )
            s = 0;
        else
            s = c / (1 - Math.abs(2 * l - 1));

        hsl[0] = h;
        hsl[1] = s;
        hsl[2] = l;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }
}
