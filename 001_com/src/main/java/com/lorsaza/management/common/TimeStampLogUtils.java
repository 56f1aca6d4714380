/*
 * Keeps a list of millisecond timestamps in the order they were recorded, mirrored in a file as
 * comma-terminated decimal numbers. The constructor loads the file. writeTimeStamp appends the
 * current time and removeTimeStamps drops old entries, and each rewrites the whole file.
 * getNumberOfLastTimeStamps counts recent entries from the list in memory.
 */
package com.lorsaza.management.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TimeStampLogUtils {
	private String filePath = null;
	private boolean fileExists = true;
	private ArrayList timeStamps = new ArrayList();


public TimeStampLogUtils(String filePath)
throws IOException {
	this.filePath = filePath;
	loadFile();
}


public int getNumberOfTimeStamps() {
	return timeStamps.size();
}


/**
 * Counts back from the newest entry and stops at the first one older than now minus timeRange,
 * relying on entries being in ascending order. With timeRange 60000 and entries at now-90000,
 * now-30000 and now-10000, the count is 2.
 */
public int getNumberOfLastTimeStamps(long timeRange) {
	long limit = System.currentTimeMillis() - timeRange;
	int cnt = 0;
	for(int i = timeStamps.size() - 1; i >= 0; i--) {
		if (((Long)timeStamps.get(i)).longValue() < limit) {
			break;
		} else {
			cnt++;
		}
	}
	return cnt;
}


public void removeTimeStamps(long timeRange)
throws IOException {
	long limit = System.currentTimeMillis() - timeRange;
	int i=0;
	int size = timeStamps.size();
	for(; i < size; i++) {
		// Always inspects index 0, because each removal shifts the next-oldest entry to the front.
		if (((Long)timeStamps.get(0)).longValue() <= limit) {
			timeStamps.remove(0);
		} else {
			break;
		}
	}
	writeToFile();
}


public void writeTimeStamp()
throws IOException {
	timeStamps.add(new Long(System.currentTimeMillis()));
	writeToFile();
}


public boolean exists() {
	return fileExists;
}


protected void loadFile()
throws IOException {
	timeStamps.clear();

	FileInputStream in = null;
	try {
		in = new FileInputStream(filePath);
	}
	catch (FileNotFoundException fnf) {
		// A missing file leaves the list empty and makes exists() return false; a
		// SecurityException also leaves it empty but keeps the flag as it was.
		fileExists = false;
		return;
	}
	catch (SecurityException se) {
		return;
	}
	fileExists = true;

	byte[] buffer = new byte[4096];
	int bufLen = 0;
	bufLen = in.read(buffer);
	in.close();

        String data = new String(buffer);
	int bufInd = 0;
	int eolInd = 0;
	// Parses only the bytes from the single read, at most 4096; an empty file makes read return
	// -1, so nothing is parsed. Parsing stops at text with no following comma or text that is not
	// a number.
	while (bufInd < bufLen) {
		eolInd = data.indexOf(',', bufInd);
		if (eolInd < 0) {
			break;
		}
		try {
			timeStamps.add(new Long(data.substring(bufInd, eolInd)));
			bufInd = eolInd + 1;
		}
		catch (NumberFormatException e) {
			break;
		}
	}
	return;
}


private void writeToFile()
throws IOException {
	FileOutputStream out = null;
	try {
		out = new FileOutputStream(new File(filePath));
	}
	catch (FileNotFoundException fnf) {
		return;
	}
	catch (SecurityException se) {
		return;
	}

	// An empty list is written as "0,", so a reload gives one entry of 0, which removeTimeStamps
	// then treats as expired.
	if (timeStamps.size() == 0) {
		String num = "0,";
		out.write(num.getBytes());
	} else {
		for (int i=0; i < timeStamps.size(); i++) {
			String num = new String(timeStamps.get(i) + ",");
			out.write(num.getBytes());
		}
	}
	out.close();
}


public String toString() {
	return new String(filePath + ": " + timeStamps);
}




}
