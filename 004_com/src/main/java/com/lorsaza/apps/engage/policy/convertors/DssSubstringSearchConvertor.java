/*
 * Loads substring-search strings into two tuneable arrays: a zero-padded byte matrix
 * dssSubStringBytesArray and the per-string lengths dssSubStringLengthsArray. convert decodes each
 * string with TunableStringEncoder and encodes it as ISO-8859-1. It truncates each string to
 * maxStringLength, drops strings beyond maxNumStrings, and writes the bytes before the lengths.
 * The constructor chosen sets the write path: per-element SEApi tuneable names, or whole values
 * handed to an ApplicationGroupConfiguration tuneable.
 */
package com.lorsaza.apps.engage.policy.convertors;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.appconf.ApplicationTuneable;
import com.lorsaza.apps.dsstool.script.TunableStringEncoder;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.common.WrapperException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DssSubstringSearchConvertor {

	private static final int APPLY_MODE_SEAPI = 1;
	private static final int APPLY_MODE_APPCFG = 2;

	private final int applyMode;
	private SEApi seApi;
	private ApplicationGroupConfiguration appCfg;

	public DssSubstringSearchConvertor(ApplicationGroupConfiguration appCfg) {
		this.appCfg = appCfg;
		applyMode = APPLY_MODE_APPCFG;
	}

	public DssSubstringSearchConvertor(SEApi seApi) {
		this.seApi = seApi;
		applyMode = APPLY_MODE_SEAPI;
	}

	/**
	 * A WrapperException from either write is rethrown as ApplyException; a failure in the byte
	 * write skips the length write.
	 */
	public void convert (String[] searchStrings, int maxNumStrings, int maxStringLength) throws ApplyException {
		//decode tuneable txt
		searchStrings = deocdeStrings(searchStrings);

		//convert into byte array padded with zeroes
		int[][] byteArray = convertToByteArray(searchStrings, maxNumStrings, maxStringLength);
		//and fill in string lengths
		int[] searchedStringsLength = getSearchedStringsLength(searchStrings);

		try {
			applyByteArray (byteArray, searchedStringsLength);

			applySearchedStringsLength(searchedStringsLength, maxNumStrings, maxStringLength);
		} catch (WrapperException e) {
			throw new ApplyException(e);
		}
	}

	/**
	 * Lengths are character counts of the decoded strings; ISO-8859-1 encodes one byte per
	 * character, so they equal the byte counts, and the cap at maxStringLength is applied when
	 * they are written.
	 */
	private int[] getSearchedStringsLength(String[] searchStrings) {

		int[] searchedStringsLength = new int[searchStrings.length];
		for (int i=0; i<searchedStringsLength.length;i++) {
			searchedStringsLength[i] = searchStrings[i].length();
		}
		return searchedStringsLength;
	}

	private String[] deocdeStrings(String[] searchStrings) {
		String[] decodedStrings = new String [searchStrings.length];
		for (int i=0; i < decodedStrings.length; i++) {
			decodedStrings[i] = TunableStringEncoder.decode(searchStrings[i]);
		}
		return decodedStrings;
	}

	private int[][] convertToByteArray(String[] searchStrings, int maxNumStrings, int maxStringLength) {

		// Java zero-fills the matrix, so rows past the string count and bytes past each string
		// stay 0.
		int[][] bytes = new int[maxNumStrings][maxStringLength];
		int numStrings = Math.min(maxNumStrings, searchStrings.length);
		for (int i=0; i < numStrings; i++) {

			String s = searchStrings[i];
			byte[] stringBytes = convertToByteArray(s);
			int columnLength = Math.min(stringBytes.length, maxStringLength);

			for (int j=0; j < columnLength; j++) {
				bytes[i][j] = unsignedByte2Int(stringBytes[j]);
			}
		}
		return bytes;
	}

	private int unsignedByte2Int (byte b) {
		// Maps a signed byte into 0 to 255: -1 becomes 255, 65 stays 65.
		return (b < 0) ? 256+b : (int)b;
	}

	private byte[] convertToByteArray(String s) {

		try {
			byte[] stringBytes = s.getBytes("ISO-8859-1");
			return stringBytes;
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support ISO-8859-1, so this wraps a checked exception
			// rather than handling a real case.
			throw new RuntimeException(e);
		}
	}

	private void applySearchedStringsLength(int[] searchedStringsLength, int maxNumStrings, int maxStringLength) throws WrapperException {
		int numStrings = Math.min(maxNumStrings, searchedStringsLength.length);

		Object[] stringLengthValues = new Object[numStrings];
		for (int i=0; i<numStrings; i++) {
			// A 40-character string with maxStringLength 32 is written as length 32, matching the
			// bytes stored.
			int length = Math.min(searchedStringsLength[i], maxStringLength);
			stringLengthValues[i] = new Integer(length);
		}

		if (applyMode == APPLY_MODE_SEAPI) {
			// SEApi gets one name per element, from dssSubStringLengthsArray[0] up to
			// [numStrings-1].
			String[] stringLengthTunableNames = getTunableArrayNames("dssSubStringLengthsArray", numStrings);
			seApi.setTuneables(stringLengthTunableNames, stringLengthValues);
		} else {
			ApplicationTuneable tuneable = appCfg.getTuneable("dssSubStringLengthsArray");
			// The configuration path takes the whole array as one value.
			tuneable.setNewValue(stringLengthValues);
		}
	}

	private String[] getTunableArrayNames (String tunableArrName, int length) {

		String[] tunableNames = new String[length];
		for (int i=0; i<length; i++) {
			tunableNames[i] = getTunableArrayName(tunableArrName, i);
		}

		return tunableNames;
	}

	private String getTunableArrayName (String tunableArrName, int index) {

		return tunableArrName + "[" + index + "]";
	}
	
	/**
	 * Appends one bracket per index: {1, 3} gives dssSubStringBytesArray[1][3].
	 */
	private String getTunableArrayName (String tunableArrName, int[] indexes) {

		StringBuffer sb = new StringBuffer();
		sb.append(tunableArrName);
		
		for (int i=0; i<indexes.length; i++) {
			sb.append('[');
			sb.append(indexes[i]);
			sb.append(']');
		}
		return sb.toString();
	}

	/**
	 * applies only the bytes within each string's length,
	 * skipping the zero padding
	 */
	private void applyByteArray (int[][] byteArray, int[] searchedStringsLength) throws WrapperException {

		int rowLength = Math.min(byteArray.length, searchedStringsLength.length);
		// The column count comes from row 0, so maxNumStrings must be at least 1.
		int maxColumnLength = byteArray[0].length;

		List byteArrayValues = new ArrayList();
		// Only the first min(length, maxStringLength) bytes of each row are kept: lengths 3 and 2
		// give five values, row 0 then row 1.
		for (int i=0; i < rowLength; i++) {
			int columnLength = Math.min(maxColumnLength, searchedStringsLength[i]);
			for (int j=0; j < columnLength; j++) {
				byteArrayValues.add(new Integer(byteArray[i][j]));
			}
		}

		if (applyMode == APPLY_MODE_SEAPI) {
			List byteArrayTunableNames = new ArrayList();
			int[] indexes = new int[2];
			// Names are built in the same row-major order as the values above, so the two arrays
			// pair up element by element.
			for (int i=0; i < rowLength; i++) {
				int columnLength = Math.min(maxColumnLength, searchedStringsLength[i]);
				for (int j=0; j < columnLength; j++) {
					indexes[0] = i;
					indexes[1] = j;
					byteArrayTunableNames.add(getTunableArrayName("dssSubStringBytesArray", indexes));
				}
			}
			String[] names = new String[byteArrayTunableNames.size()];
			byteArrayTunableNames.toArray(names);
			seApi.setTuneables(names, byteArrayValues.toArray());
		} else {
			ApplicationTuneable tuneable = appCfg.getTuneable("dssSubStringBytesArray");
			// The configuration path receives the flat list of kept bytes, without row boundaries.
			tuneable.setNewValue(byteArrayValues);
		}
	}
}
