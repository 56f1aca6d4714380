package com.lorsaza.management.framework.client.filebatch;

import java.io.File;
import java.io.IOException;

/**
 * This class writes SingleResult objects to a file
 *  
 **/
public class FileBatchResultEncoder extends FileEncoder {

	/**
	 * @param encoderFile
	 * @throws IOException
	 */
	public FileBatchResultEncoder(File encoderFile) throws IOException {
		super(encoderFile);
	}

	/**
	 * @param resultFile
	 * @param flushIndex
	 * @throws IOException
	 */
	public FileBatchResultEncoder(File resultFile, int flushIndex)
			throws IOException {
		this(resultFile);
		// The super constructor already wrote the header using the default index of 50; the new
		// index applies from the first added result and must be positive.
		setFlushIndex(flushIndex);
	}

	/**
	 * Add an object to the result file
	 * 
	 * @param obj
	 * @throws IOException
	 */
	public void addInvocationResult(Object obj) throws IOException {
		super.addObject(obj);
	}

}
