/*
 * Declares management of named domains of network elements: looking up mediators, creating,
 * renaming and removing domains, adding and removing elements, keeping per-domain properties, and
 * checking coverage, intersections and shared elements. Unlike the sibling Api interfaces, most
 * results here are typed (String arrays, booleans, mediators) rather than plain Object. Every
 * method can throw WrapperException.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.NetworkElementMediator;

import java.util.Enumeration;
import java.util.Properties;

public interface DomainManagementApi
{
    /**
     * Returns a typed DomainMediator, which the mediator-based factories elsewhere accept to build
     * other Api objects.
     */
    DomainMediator getDomainMediator( String domainName ) throws WrapperException;
    /**
     * Raw Enumeration, so element types are not checked at compile time.
     */
    Enumeration getDomainMediators() throws WrapperException; 
    String getDefaultDomainName() throws WrapperException;

    // bulk API
    Object[] getDomainsElements( String [] domains ) throws WrapperException;
    /**
     * Per-element mediators for one named domain, as opposed to the multi-domain bulk call above.
     */
    NetworkElementMediator [] getDomainElementMediators( String domainName  ) throws WrapperException;

    /**
     * To add the set of network elements to an existing domain
     */
    boolean addElementsToDomain( String domainName , String [] elementsToAdd  ) throws WrapperException;
    /**
      * To add a new domain consisting of the set of network elements
      * @param domainName the name of the domain 
     */
    boolean addDomain( String domainName , String [] addElements , String [] allowedElements  ) throws WrapperException;
    /**
     * Same as the three-argument addDomain, plus initial domain properties.
     */
    boolean addDomain( String domainName , String [] addElements , String [] allowedElements , Properties domainProperties  ) throws WrapperException;
    /**
     * Takes several names and returns a boolean array rather than a single result.
     */
    boolean [] removeDomains( String [] domainNames ) throws WrapperException;
    void removeAllDomains() throws WrapperException;
    String [] getAllowedNetworkElements( String domainName ) throws WrapperException;
    String setDomainProperty( String domainName , String name , String value ) throws WrapperException;
    String getDomainProperty( String domainName , String name ) throws WrapperException;
    /**
     * Adds a fallback value to the two-argument lookup.
     */
    String getDomainProperty( String domainName , String name , String defaultValue ) throws WrapperException;
    /**
     * Name and property listing and clearing here act on all names under a prefix.
     */
    String [] getDomainPropertyNames( String domainName , String prefix ) throws WrapperException;
    void clearDomainProperties( String domainName , String prefix ) throws WrapperException;
    NameValuePair [] getDomainProperties( String domainName , String prefix ) throws WrapperException;
    String [] getDomainsWhichContainProperty( String name ) throws WrapperException;
    /**
     * Narrows the search to domains whose property also has the given value.
     */
    String [] getDomainsWhichContainProperty( String name , String value ) throws WrapperException;

    boolean addElementToDomain( String domainName , String networkElement  ) throws WrapperException;

    boolean removeElementFromDomain( String domaidName , String neName ) throws WrapperException;

    boolean removeAllElementsFromDomain( String domaidName ) throws WrapperException;

    boolean renameDomain( String oldDomainName , String newDomainName ) throws WrapperException;

    String [] checkFullCoverage( String domainName ) throws WrapperException;
    /**
     * Takes element lists alongside domain names, and allowWarning as a flag; the result is an
     * untyped Object array.
     */
    Object [] checkEmptyIntersection( String [] domainNames , String [][] allElements , boolean allowWarning ) throws WrapperException;
    /**
     * onlyCapable narrows the result; element lists for both domains are passed in.
     */
    String [] getMutualNetworkElements( String domainName1 , String domainName2 , String [] elements1 , String [] elements2, boolean onlyCapable )  throws WrapperException;
    String [] getDomainsThatContainElement( String elementName ) throws WrapperException;
    boolean isReservedDomainName( String domainName ) throws WrapperException;
    String [] getDomainNames() throws WrapperException;
}
