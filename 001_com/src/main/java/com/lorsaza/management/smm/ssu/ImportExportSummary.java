package com.lorsaza.management.smm.ssu;

import java.io.PrintWriter;
import java.text.MessageFormat;

/**
 * Holds a summary of an import export operation. This includes name of the operation,
 * number of errors and total handled elements
 */
public class ImportExportSummary {

	ImportExportSummary(String opName, String opObjectName,MessageFormat messageFormat)
	{
		this.opName = opName;
	this.opObjectName = opObjectName ;
		// The format is required because print uses it without checking.
		if(messageFormat == null) {
		throw new IllegalArgumentException("null message format ");
		}

		this.messageFormat = messageFormat;
	}

public int getNumberOfElementsProcessed() {
	return totalProcessed;
}


public int getNumberOfErrors() {
	return errorCount;
}

public boolean errorHasOccured() {
	return errorCount != 0;
}

public String getOperationName() {
	return opName;
}

void print(PrintWriter out) {
	// Format arguments in order: {0} name, {1} processed, {2} errors, {3} object name.
	String msg = messageFormat.format(
		new Object[] {
			opName,
			new Integer(totalProcessed),
			new Integer(errorCount),
				opObjectName});

	out.println(msg);
	out.flush();
}

int totalProcessed = 0;
int errorCount = 0;

String opName;
String opObjectName;
MessageFormat messageFormat;
}
