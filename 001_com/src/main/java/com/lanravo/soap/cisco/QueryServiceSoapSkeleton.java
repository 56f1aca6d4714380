/*
 * Axis skeleton for the query service that hands each querySubscriber call to a wrapped
 * QueryServiceSoap, by default a new QueryServiceSoapImpl. A static block, run once when the class
 * loads, builds the single OperationDesc describing the operation: input element
 * QuerySubscriberIn, return type QuerySubscriberOut, element name QuerySubscriber and a SOAP
 * action, with the parameter and return in the service's own namespace. That description is added
 * both to the flat operation list and to the by-name map, whose entry for each name is a list of
 * descriptions.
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

public class QueryServiceSoapSkeleton implements QueryServiceSoap, Skeleton {
    private static final long serialVersionUID = -736306749641000332L;
	private QueryServiceSoap impl;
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
            new ParameterDesc(new QName("http://cisco.com/CiscoQuery", "QuerySubscriberIn"), ParameterDesc.IN, new QName("http://cisco.com/CiscoQuery", ">QuerySubscriberIn"), QuerySubscriberIn.class, false, false),
        };
        _oper = new OperationDesc("querySubscriber", _params, new QName("http://cisco.com/CiscoQuery", "QuerySubscriberOut"));
        _oper.setReturnType(new QName("http://cisco.com/CiscoQuery", ">QuerySubscriberOut"));
        _oper.setElementQName(new QName("", "QuerySubscriber"));
        _oper.setSoapAction("http://cisco.com/CiscoQuery/QuerySubscriber");
        _myOperationsList.add(_oper);
        // Creates the list for a name on first use, so further descriptions under the same name
        // would be appended to it.
        if (_myOperations.get("querySubscriber") == null) {
            _myOperations.put("querySubscriber", new ArrayList());
        }
        ((List)_myOperations.get("querySubscriber")).add(_oper);
    }

    public QueryServiceSoapSkeleton() {
        this.impl = new QueryServiceSoapImpl();
    }

    /**
     * Lets the caller choose the implementation that receives forwarded calls.
     */
    public QueryServiceSoapSkeleton(QueryServiceSoap impl) {
        this.impl = impl;
    }

    /**
     * Returns whatever impl returns, including null.
     */
    public QuerySubscriberOut querySubscriber(QuerySubscriberIn parameters) throws RemoteException {
        QuerySubscriberOut ret = impl.querySubscriber(parameters);
        return ret;
    }

}
