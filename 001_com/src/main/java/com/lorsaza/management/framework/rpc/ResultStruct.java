/*
 * Holds one operation result with an isScalar flag; the constructor sets both and the fields are
 * open to the package.
 */
package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.framework.rpc.protocol.OperationResult_operationResult;

final class ResultStruct
{
    ResultStruct(OperationResult_operationResult opres, boolean isScaler)
    {
        operationResult = opres;
        this.isScalar = isScaler;
    }
    
    OperationResult_operationResult operationResult;
    boolean isScalar;
}
