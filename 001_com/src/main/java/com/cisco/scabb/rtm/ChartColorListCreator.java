/*
 * Builds lists of six-digit uppercase hex color strings for charts. The main list starts from a
 * fixed set of high-contrast colors and extends it from a 343-entry grid of candidate colors. A
 * candidate is accepted only when it is neither black nor too bright and differs enough from the
 * two colors accepted just before it. RgbColor holds one color and supplies the hex formatting,
 * equality and distance that this filter uses. Two simpler lists come from a shuffled 64-color
 * grid and from a fixed table of comma-separated RGB triples repeated to the target length.
 */
package com.cisco.scabb.rtm;

import com.lorsaza.apps.engage.policy.AccountingScope;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public class ChartColorListCreator {
    /**
     * Target length of the generated lists, taken from the global accounting scope's maximum
     * number of usage counters.
     */
    private static final int MAX_COLORS = AccountingScope.GLOBAL.getMaxUsageCounters();
    /**
     * Hex byte strings combined by createRandomColorList; four levels give 4*4*4 = 64 colors.
     */
    private final static String[] COLOR_LEVELS = new String[] {"33", "66", "99", "CC"};
    
    /**
     * Channel values for the candidate grid in createRgbWebSafeColorList; seven levels give 7*7*7
     * = 343 candidates.
     */
    private final static int[] FULL_COLOR_LEVELS = { 0x33, 0xCC, 0x66, 0x00, 0x99, 0xFF, 0x12 };
    /**
     * Seed colors, written as 0xRRGGBB, that open the list from createWebSafeColorList in this
     * order.
     */
    private static final int[] HIGH_CONTRAST_COLORS = {
        0xcc0000,
        0x000066,
        0x00cc00,
        0xcc00cc,
        0x996600,
        0xcccccc,
        0x003333,
        0xff6600,
        0xff66ff,
        0xccff00,
        0x99cc00,
        0x3333cc
    };
    private static final int COLOR_LIST_LEN = MAX_COLORS;
    
    /**
     * Decimal "red,green,blue" triples read by convertToHtml; createReporterColorList cycles
     * through them.
     */
    private static final String[] REPORTER_COLORS = new String[] {
        "0,134,198",
        "205,104,137",
        "152,251,152",
        "235,235,0",
        "233,150,122",
        "245,222,179",
        "100,149,237",
        "255,106,106",
        "176,196,222",
        "198,195,255",
        "0,130,132",
        "198,132,198",
        "40,195,195",
        "198,255,198",
        "167,160,187",
        "15,195,0",
        "119,70,73",
        "29,174,65",
        "30,108,157",
        "5,56,179",
        "40,66,164",
        "51,120,112",
        "50,29,155",
        "185,26,49",
        "99,123,209",
        "7,4,213",
        "1,69,158",
        "32,87,83",
        "1,70,250",
        "55,106,15",
        "32,61,171",
        "160,122,140"
    };

    /**
     * Immutable color value; removeAll in createWebSafeColorList relies on equals comparing all
     * three channels.
     */
    public static class RgbColor {
        final int red, green, blue;
        public static RgbColor fromInt(int color) {
            // Splits 0xRRGGBB into channels, e.g. 0xff6600 gives red 255, green 102, blue 0.
            return new RgbColor((color >> 16), (0xFF & (color >> 8)), (0xFF & color));
        }
        
        public RgbColor(int red, int green, int blue) {
            super();
            this.blue = blue;
            this.green = green;
            this.red = red;
        }

        public String toString() {
            // Setting bit 24 makes the hex string exactly seven digits, and dropping the leading 1
            // leaves six zero-padded digits, e.g. 0x003333 becomes "1003333" and then "003333".
            long rgb = 0x1000000 | toInt();
            return Long.toHexString(rgb).toUpperCase().substring(1);
        }
        
        public int toInt() {
            return (red << 16) | (green << 8) | blue;
        }
        
        public boolean equals(Object other) {
            RgbColor c0 = (RgbColor)other;
            if (red == c0.red && green == c0.green && blue == c0.blue) {
                return true;
            }
            return false;
        }

        /**
         * Manhattan distance, the sum of absolute channel differences, ranging from 0 to 765 for
         * 0..255 channels; isFarEnough compares it with 306.
         */
        public int absDistance(RgbColor other) {
            int redDiff = Math.abs(red-other.red);
            int greenDiff = Math.abs(green-other.green);
            int blueDiff = Math.abs(blue-other.blue);
            return redDiff + greenDiff + blueDiff;
        }
        
        /**
         * Sum of squared channel differences, with no square root taken.
         */
        public double distance(RgbColor other) {
            double redDiff = Math.pow(red-other.red, 2);
            double greenDiff = Math.pow(green-other.green, 2);
            double blueDiff = Math.pow(blue-other.blue, 2);
            return redDiff + greenDiff + blueDiff;
        }
    }
    
    /**
     * Expects exactly three comma-separated decimal integers; a missing token throws
     * NoSuchElementException and a non-number throws NumberFormatException. For example
     * "0,134,198" becomes "0086C6".
     */
    private static String convertToHtml(String reporterColor) {
        StringTokenizer st = new StringTokenizer(reporterColor, ",");
        int red = Integer.parseInt(st.nextToken());
        int green = Integer.parseInt(st.nextToken());
        int blue = Integer.parseInt(st.nextToken());
        RgbColor rgbColor = new RgbColor(red, green, blue);
        return rgbColor.toString();
    }

    /**
     * Returns the hex strings of the seed colors first, followed by the colors picked from the
     * grid.
     */
    public static List createWebSafeColorList() {
        LinkedList rgbColorList = createRgbWebSafeColorList();
        List colorList = intArrayToRgbColors(HIGH_CONTRAST_COLORS);
        // Drops grid entries equal to a seed color so none is added twice.
        rgbColorList.removeAll(colorList);
        
        // The distance check runs against the two most recently accepted colors, starting with the
        // last two seeds.
        RgbColor beforeLastRgbColor = (RgbColor)colorList.get(colorList.size()-2);
        RgbColor lastRgbColor = (RgbColor)colorList.get(colorList.size()-1);
        // Each outer pass sweeps the remaining candidates once; picked colors are removed, so
        // later passes see only what is left.
        while (colorList.size() < MAX_COLORS) {
            for (Iterator iter = rgbColorList.iterator(); iter.hasNext();) {
                RgbColor rgbColor = (RgbColor)iter.next();
                
                if (isTooBright(rgbColor)) {
                    continue;
                }
                if (isTooDark(rgbColor)) {
                    continue;
                }
                // Example: after 0xcc0000, candidate 0x000066 is at distance 204+0+102 = 306,
                // which is not above 306, so it is rejected.
                if (!isFarEnough(lastRgbColor, rgbColor)) {
                    continue;
                }
                if (!isFarEnough(beforeLastRgbColor, rgbColor)) {
                    continue;
                }
                colorList.add(rgbColor);
                
                beforeLastRgbColor = lastRgbColor;
                lastRgbColor = rgbColor;
                
                // Removing through the iterator keeps the sweep valid and stops the color from
                // being picked again.
                iter.remove();
            }
        }
        
        return rgbColorListToStrings(colorList);
    }

    private static List rgbColorListToStrings(List colorList) {
        List strColors = new ArrayList();
        for (Iterator iter = colorList.iterator(); iter.hasNext();) {
            RgbColor rgbColor = (RgbColor)iter.next();
            strColors.add(rgbColor.toString());
        }
        return strColors;
    }

    private static List intArrayToRgbColors(int[] intColors) {
        List colorList = new ArrayList();
        for (int colorIdx = 0; colorIdx < intColors.length; colorIdx++) {
            int intColor = intColors[colorIdx];
            colorList.add(RgbColor.fromInt(intColor));
        }
        return colorList;
    }

    private static LinkedList createRgbWebSafeColorList() {
        LinkedList rgbColorList = new LinkedList();
        for (int redLevel = 0; redLevel < FULL_COLOR_LEVELS.length; redLevel++) {
            int red = FULL_COLOR_LEVELS[redLevel];
            for (int greenLevel = 0; greenLevel < FULL_COLOR_LEVELS.length; greenLevel++) {
                int green = FULL_COLOR_LEVELS[greenLevel];
                for (int blueLevel = 0; blueLevel < FULL_COLOR_LEVELS.length; blueLevel++) {
                    int blue = FULL_COLOR_LEVELS[blueLevel];
                    rgbColorList.add(new RgbColor(red, green, blue));
                }
            }
        }
        return rgbColorList;
    }

    private static boolean isFarEnough(RgbColor lastRgbColor, RgbColor rgbColor) {
        // The test is strictly greater, so a distance of exactly 306 counts as too close.
        if (lastRgbColor.absDistance(rgbColor)> 306) {
            return true;
        }
        return false;
    }

    private static boolean isTooDark(RgbColor rgbColor) {
        // Channels are non-negative, so a zero sum means pure black.
        if (sumColorComponents(rgbColor)== 0) {
            return true;
        }
        return false;
    }

    private static int sumColorComponents(RgbColor rgbColor) {
        return rgbColor.red + rgbColor.green + rgbColor.blue;
    }

    private static boolean isTooBright(RgbColor rgbColor) {
        // Rejects sums of 714 or more, e.g. 255+255+204 = 714 is rejected while 255+255+153 = 663
        // is kept.
        if (sumColorComponents(rgbColor)>= 714) {
            return true;
        }
        return false;
    }

    public static List createRandomColorList() {
        List colorList = new ArrayList();
        for (int redLevel = 0; redLevel < COLOR_LEVELS.length; redLevel++) {
            String red = COLOR_LEVELS[redLevel];
            for (int greenLevel = 0; greenLevel < COLOR_LEVELS.length; greenLevel++) {
                String green = COLOR_LEVELS[greenLevel];
                for (int blueLevel = 0; blueLevel < COLOR_LEVELS.length; blueLevel++) {
                    String blue = COLOR_LEVELS[blueLevel];
                    String color = new StringBuilder(String.valueOf(red)).append(green).append(blue).toString();
                    colorList.add(color);
                }
            }
        }
        // A fixed seed of 1 makes the shuffled order the same on every call.
        Collections.shuffle(colorList, new Random(1));
        return colorList;
    }
    
    public static List createReporterColorList() {
        List colorList = new ArrayList();
        // Cycles through the 32 triples, so index 32 reuses the first one.
        for (int idx=0; idx<COLOR_LIST_LEN; idx++) {
            String reporterColor = REPORTER_COLORS[idx%REPORTER_COLORS.length];
            String htmlColor = convertToHtml(reporterColor);
            colorList.add(htmlColor);
        }
        return colorList;
    }

    public static void main(String[] args) throws IOException, TemplateException {
        // Builds the list and discards the result.
        createWebSafeColorList();
    }
}
