package com.lorsaza.apps.framework.batch.filebatch;

import com.lorsaza.management.framework.client.Bindable;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.client.SingleResult;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reads a result file produced by FileBatchResultEncoder and returns the SingleResult entries in
 * the order they were written.
 */
public class FileBatchResultDecoder extends FileDecoder {

	SessionObject sessionObject;

	public FileBatchResultDecoder(File resultsFile) throws IOException, ClassNotFoundException {
		super(resultsFile);
	}

	/**
	 * After decoding this will bind the bindable results held by the
	 * {@link SingleResult} objects to the sessionObject.
	 * 
	 * @param resultFile
	 * @param session
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public FileBatchResultDecoder(File resultFile, SessionObject session) throws IOException, ClassNotFoundException {
		// With the one-argument constructor sessionObject stays null, so Bindable results are
		// bound to null.
		this(resultFile);

		sessionObject = session;
	}

	/**
	 * The encoder writes no extra data, so there is nothing to read here.
	 */
	@Override
	protected void doExtraInitializationRead(ObjectInputStream stream) {
	}

	public Object nextElement() {
		SingleResult tmpResult = (SingleResult) super.nextElement();
		Object tmp = tmpResult.getResult();
		if (tmp != null && tmp instanceof Bindable) {
			((Bindable) tmp).bind(sessionObject);
		}
		return tmpResult;
	}
}
