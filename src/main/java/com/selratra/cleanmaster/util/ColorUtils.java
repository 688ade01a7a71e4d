/*
 * Computes a color along a multi-stop gradient. interpolateColor finds the first stop whose weight
 * is at or above the position and blends that stop's color with the previous stop's color channel
 * by channel.
 */
package com.selratra.cleanmaster.util;

public class ColorUtils
{
    /**
     * Splits both colors into ARGB bytes and moves each channel the given fraction of the way from
     * start to end, truncating toward zero. Example: red going from 0 to 200 at fraction 0.25
     * gives 50.
     */
    private static Integer blendColor(float fraction, Object startValue, Integer endValue)
    {
        int startInt = ((Integer)startValue).intValue();
        int startA = startInt >> 24 & 0xFF;
        int startR = startInt >> 16 & 0xFF;
        int startG = startInt >> 8 & 0xFF;
        int startB = startInt & 0xFF;
        int endInt = endValue.intValue();
        int endA = endInt >> 24 & 0xFF;
        int endR = endInt >> 16 & 0xFF;
        int endG = endInt >> 8 & 0xFF;
        int endB = endInt & 0xFF;
        int rA = startA + (int)((endA - startA) * fraction);
        int rR = startR + (int)((endR - startR) * fraction);
        int rG = startG + (int)((endG - startG) * fraction);
        int rB = startB + (int)((endB - startB) * fraction);

        int rgba = rB | (rA << 24 | rR << 16 | rG << 8);
        return Integer.valueOf(rgba);
    }

    public static int interpolateColor(float position, int[] colors, float[] weight)
    {
        int color = 0;
        int len = colors.length;
        // Returns 0 when the arrays differ in length; a position above the last weight also falls
        // through to 0.
        if ((len != weight.length) && (len > 0))
            return color;
        for (int index = 0; index < len; index++)
        {
            if (position <= weight[index])
            {
                // Between two stops the colors of the previous and this stop are blended.
                if (index - 1 >= 0) {
                    float fraction = 1f;
                    // The fraction is how far the position lies between the two weights. Example:
                    // weights 0.2 and 0.6 with position 0.5 give 1 - 0.1/0.4 = 0.75.
                    fraction -= (weight[index] - position) /
                            (weight[index] - weight[index - 1]);
                    int color1 = colors[index - 1];
                    int color2 = colors[index];
                    color = blendColor(fraction, color1, color2).intValue();
                    return color;
                }
                // Up to the first stop there is no previous color: the first stop's own is
                // returned without blending.
                return colors[index];
            }
        }
        return color;
    }
}
