/*
 * Read-only contract for one request to a management bean: an operation call, a single or multiple
 * attribute get or set, or a batch. getType returns one of the TYPE_ codes, which says which of
 * the other getters carry data.
 */
package com.lorsaza.management.common;

import com.lorsaza.management.framework.client.Batch;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 *  The java bean  <code>com.lorsaza.management.common.InvocationDescriptor</code> implements what is needed for the 
 *  normal operations of the application
 */
public interface InvocationDescriptor {
   /**
    * These codes are written to the stream as ints, so their values must stay fixed.
    */
   public static final int TYPE_INVOKE = 0;
   public static final int TYPE_ATTRIBUTE_GET = 1;
   public static final int TYPE_ATTRIBUTE_SET = 2;
   public static final int TYPE_ATTRIBUTES_GET = 3;
   public static final int TYPE_ATTRIBUTES_SET = 4;
   public static final int TYPE_INVOKE_BATCH = 5;

   public int getType();
   public ObjectName getObjectName() ;
   public String getOperationName() ;
   public Object[] getParams() ;
   public String[] getSignature() ;
   public String getAttributeName();
   public Attribute getAttribute();
   public String[] getAttributeNames();
   public AttributeList getAttributes();
   public Batch getBatch();
   public int getBatchMaxSize();
}
