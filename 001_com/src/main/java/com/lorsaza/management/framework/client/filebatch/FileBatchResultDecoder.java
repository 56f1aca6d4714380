package com.lorsaza.management.framework.client.filebatch;

import com.lorsaza.management.framework.client.Bindable;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.client.SingleResult;

import java.io.File;
import java.io.IOException;

/**
 * This class decodes a file of results. The results produced by a file batch
 * execution
 * 
 * 
 */
public class FileBatchResultDecoder extends FileDecoder {

	/**
	 * @param resultsFile
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public FileBatchResultDecoder(File resultsFile) throws IOException,
			ClassNotFoundException {
		super(resultsFile);
	}

	/**
	 * @param resultFile
	 * @param session
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public FileBatchResultDecoder(File resultFile, SessionObject session)
			throws IOException, ClassNotFoundException {
		// The session is stored after the header and first chunk are read; binding happens per
		// record in nextElement.
		this(resultFile);
		sessionObject = session;
	}

	/**
	 * Bind the result object to the session object
	 */
	public Object nextElement() {
		/*
		 * Each FileBatch result file's record is a SingleResult object, hence
		 * next we get the actual result (SingleResult.getResult())
		 */
	    SingleResult tmpResult = (SingleResult)super.nextElement();
		// Only the result carried by the SingleResult is bound, not the
	    // SingleResult itself
	    Object tmp = tmpResult.getResult();
	    // A record that is not a SingleResult has already failed the cast above with
	    // ClassCastException, not NoSuchElementException. A null result is returned unbound.
	    if(tmp!=null){
	    	/*
	    	 * In case the result is bindable we bind it
	    	 */
	    	if(tmp instanceof Bindable){
	    		((Bindable) tmp).bind(sessionObject);
	    	}
	    }
	    return tmpResult;
	}

	private SessionObject sessionObject;

}
