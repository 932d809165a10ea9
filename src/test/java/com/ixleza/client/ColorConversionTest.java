/*
 * Checks the HSL, HSV, Lab and CMYK arrays that ColorChangeEvent derives from an R G B byte
 * triple, each within a small tolerance. Values above 127 are written with a (byte) cast, so 255
 * is stored as -1 and the conversions must read the bytes as unsigned.
 */
package com.ixleza.client;

import static org.junit.Assert.assertArrayEquals;

import com.ixleza.client.events.ColorChangeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The colour picker's conversions of the desktop's R G B bytes. */
@RunWith(RobolectricTestRunner.class)
public class ColorConversionTest {

    @Test
    public void hueWrapsAndGreyHasNoSaturation() {
        ColorChangeEvent magenta = new ColorChangeEvent(new byte[]{(byte) 255, 0, (byte) 255});
        // Magenta: max 1, min 0, red and blue equal with no green give hue 300; L = (1 + 0) / 2 =
        // 0.5 and S = 1.
        assertArrayEquals(new float[]{300, 1, 0.5f}, magenta.getHSLArray(), 0.001f);
        assertArrayEquals(new float[]{300, 1, 1}, magenta.getHSVArray(), 0.001f);
        ColorChangeEvent grey = new ColorChangeEvent(new byte[]{(byte) 128, (byte) 128, (byte) 128});
        // For grey max equals min, so hue and saturation are 0 and L is 128/255, about 0.502.
        assertArrayEquals(new float[]{0, 0, 128 / 255f}, grey.getHSLArray(), 0.001f);
    }

    @Test
    public void labUsesTheCubeRootAboveTheDarkLimitAndALineBelowIt() {
        assertArrayEquals(new double[]{60.32, 98.23, -60.82}, new ColorChangeEvent(new byte[]{(byte) 255, 0, (byte) 255}).getLabArray(), 0.02);
        assertArrayEquals(new double[]{100, 0, 0}, new ColorChangeEvent(new byte[]{(byte) 255, (byte) 255, (byte) 255}).getLabArray(), 0.02);
        // 2/255 ≈ 0.00784, made linear ≈ 0.000607, is below the dark limit. L therefore comes from
        // the linear part: 903.3 × 0.000607 ≈ 0.548.
        assertArrayEquals(new double[]{0.548, 0, 0}, new ColorChangeEvent(new byte[]{2, 2, 2}).getLabArray(), 0.01);
    }

    @Test
    public void blackIsKeyAloneInCmyk() {
        // With every channel 0, K = 1 − max = 1, and C, M and Y must come out 0 instead of
        // dividing by zero.
        assertArrayEquals(new float[]{0, 0, 0, 1}, new ColorChangeEvent(new byte[]{0, 0, 0}).getCmykArray(), 0.001f);
    }
}
