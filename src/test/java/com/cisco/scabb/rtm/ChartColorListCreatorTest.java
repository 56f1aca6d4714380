package com.cisco.scabb.rtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class ChartColorListCreatorTest {

	/**
	 * The web-safe list that main builds: a color for each global usage counter (the pass that reaches the count
	 * is finished, so the list may run past it), the high-contrast colors first,
	 * no color twice, none white-ish or black, and each far enough (sum of channel differences above 306) from
	 * the two before it.
	 */
	@Test
	public void webSafeListHasOneDistinctReadableColorPerCounter() throws Exception {
		// main runs first so that the list read next is the one main builds.
		ChartColorListCreator.main(new String[0]);
		List colors = ChartColorListCreator.createWebSafeColorList();
		assertTrue(colors.size() >= 192);
		assertEquals("CC0000", colors.get(0));
		assertEquals("3333CC", colors.get(11));
		assertEquals(colors.size(), new HashSet(colors).size());
		for (int i = 0; i < colors.size(); i++) {
			int[] c = rgb((String) colors.get(i));
			int sum = c[0] + c[1] + c[2];
			assertTrue(colors.get(i) + " too bright", sum < 714);
			assertTrue(colors.get(i) + " black", sum > 0);
			// Colors before index 12 are not checked, and look-backs reach no further than index
			// 10, so the leading high-contrast colors are exempt.
			for (int back = 1; back <= 2 && i >= 12 && i - back >= 10; back++) {
				int[] d = rgb((String) colors.get(i - back));
				int distance = Math.abs(c[0] - d[0]) + Math.abs(c[1] - d[1]) + Math.abs(c[2] - d[2]);
				assertTrue(colors.get(i) + " near " + colors.get(i - back), distance > 306);
			}
		}
	}

	private static int[] rgb(String hex) {
		int v = Integer.parseInt(hex, 16);
		// For example, "CC0000" gives {204, 0, 0}.
		return new int[] { v >> 16, (v >> 8) & 0xFF, v & 0xFF };
	}
}
