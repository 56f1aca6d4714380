/*
 * Callback receiving each complete RDR record read by a connection.
 */
package com.lorsaza.management.framework.rdr.server;

import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;

public interface RdrHandler
{
  void handle(EncodedRDR rdr);
}
