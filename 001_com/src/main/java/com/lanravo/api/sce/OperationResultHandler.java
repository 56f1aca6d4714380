/*
 * Callback that receives an operation's result array together with the OperationArguments of that
 * operation.
 */
package com.lanravo.api.sce;

public interface OperationResultHandler
{       
	public void handleOperationResult(Object[] result, OperationArguments operationArgs);
}
