/*
 * Writes invocation results into FileEncoder's block format and adds no extra data when the file
 * is closed.
 */
package com.lorsaza.apps.framework.batch.filebatch;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class FileBatchResultEncoder extends FileEncoder {

	public FileBatchResultEncoder(File resultFile) throws IOException {
		super(resultFile);
	}

	/**
	 * flushIndex sets how many results are buffered before FileEncoder writes a block.
	 */
	public FileBatchResultEncoder(File resultFile, int flushIndex) throws IOException {
		this(resultFile);
		setFlushIndex(flushIndex);
	}
	
	public void addInvocationResult(Object obj) throws IOException {
		addObject(obj);
	}

    protected void doExtraFinalizationWrite(ObjectOutputStream stream) {
    }
}
