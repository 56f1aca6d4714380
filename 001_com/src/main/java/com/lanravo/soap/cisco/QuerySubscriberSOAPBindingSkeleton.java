/*
 * Axis skeleton for the subscriber query binding that forwards querySubscriber to a wrapped
 * QuerySubscriberSoap, by default a new QuerySubscriberSOAPBindingImpl. Its static block, run once
 * at class load, registers one OperationDesc in both the flat list and the by-name map: parameter
 * QuerySubscriberIn with no namespace but typed in the QuerySubscriber namespace, return type
 * QuerySubscriberOut, element querySubscriber and an empty SOAP action. These values differ from
 * those in QueryServiceSoapSkeleton, which uses its own namespace, a capitalised element name and
 * a non-empty action.
 */
package com.lanravo.soap.cisco;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.wsdl.Skeleton;

public class QuerySubscriberSOAPBindingSkeleton implements QuerySubscriberSoap, Skeleton {
	private static final long serialVersionUID = 2074429425245606865L;
	
    private QuerySubscriberSoap impl;
    private static Map _myOperations = new Hashtable();
    private static Collection _myOperationsList = new ArrayList();

    /**
    * Returns List of OperationDesc objects with this name
    */
    public static List getOperationDescByName(String methodName) {
        // Returns null for a name that was never registered.
        return (List)_myOperations.get(methodName);
    }

    /**
    * Returns Collection of OperationDescs
    */
    public static Collection getOperationDescs() {
        return _myOperationsList;
    }

    static {
        OperationDesc _oper;
        ParameterDesc [] _params;
        _params = new ParameterDesc [] {
            new ParameterDesc(new QName("", "QuerySubscriberIn"), ParameterDesc.IN, new QName("http://cisco.com/QuerySubscriber", "QuerySubscriberIn"), QuerySubscriberIn.class, false, false),
        };
        _oper = new OperationDesc("querySubscriber", _params, new QName("", "QuerySubscriberOut"));
        _oper.setReturnType(new QName("http://cisco.com/QuerySubscriber", "QuerySubscriberOut"));
        _oper.setElementQName(new QName("http://cisco.com/QuerySubscriber", "querySubscriber"));
        _oper.setSoapAction("");
        _myOperationsList.add(_oper);
        // Creates the list for a name on first use, so further descriptions under the same name
        // would be appended to it.
        if (_myOperations.get("querySubscriber") == null) {
            _myOperations.put("querySubscriber", new ArrayList());
        }
        ((List)_myOperations.get("querySubscriber")).add(_oper);
    }

    public QuerySubscriberSOAPBindingSkeleton() {
        this.impl = new QuerySubscriberSOAPBindingImpl();
    }

    /**
     * Lets the caller choose the implementation that receives forwarded calls.
     */
    public QuerySubscriberSOAPBindingSkeleton(QuerySubscriberSoap impl) {
        this.impl = impl;
    }

    /**
     * Returns whatever impl returns, including null when no subscriber is found.
     */
    public QuerySubscriberOut querySubscriber(QuerySubscriberIn querySubscriberIn) throws RemoteException
    {
        QuerySubscriberOut ret = impl.querySubscriber(querySubscriberIn);
        return ret;
    }
}
