package com.lorsaza.apps.framework.apply;

import com.lorsaza.management.api.se.DirectLinkSEApi;

/**
 * Base for operations which are divided by bulks
 */
abstract class BulkOperationAggregatorBase
{
  /**
   * A direct link api that's holding this op
   */
  DirectLinkSEApi dlApi;
  /**
   * Current index in the operation window of the operation (that may span
   * across a several arrays)
   */
  int currentIndex;
  /** the size of the bulk in each doOperation */
  int bulkSize;
  /** The number of do operations that were executed */
  int doOperationCount;

  /**
   * Constructor
   * @param bulkSize the size of the do operation bulk
   * @param dlApi the api that actually executes
   */
  BulkOperationAggregatorBase(int bulkSize, DirectLinkSEApi dlApi)
  {
    // A bulk size below 1 would never reach the flush count in promoteCurrentIndex, so it is
    // rejected here.
    if (bulkSize < 1)
      throw new IllegalArgumentException("bulk size (" + bulkSize + ") must be at least of size 1");
    this.bulkSize = bulkSize;
    this.dlApi = dlApi;

    currentIndex = 0;

    doOperationCount = 0;

    // allocateOperations is called from this constructor, before the subclass constructor body
    // runs, so subclass fields set there are not yet assigned.
    allocateOperations(bulkSize);
  }

  /**
   * Reset the index (start to fill this instance).
   */
  void reset()
  {
    currentIndex = 0;
  }

  /**
   * Get the number of do operations that were executed
   * @return the do operation count
   */
  int getDoOperationsCount()
  {
    return doOperationCount;
  }

  /**
   * Promote the current index in the set of operations and flush the operations if required
   */
  void promoteCurrentIndex()
  {
    // When the index reaches bulkSize, a full bulk is sent and counted; with bulkSize 250 the
    // 250th promote sends it.
    currentIndex++;
    if (currentIndex == bulkSize)
    {
      doOperations();
      doOperationCount++;
      reset();
    }
  }

  /**
   * Flush operation so that it can be resued. The part that was not
   * inserted using a do-operation is flushed.
   */
  void flush()
  {
    // An empty flush sends nothing and does not add to the operation count.
    if (currentIndex == 0)
    {
      // no operation was set - so there is nothing to flush
      return;
    }

    // Only the first currentIndex slots are filled, so a partial bulk is sent with that size.
    flushOperations(currentIndex);
    doOperationCount++;
    reset();
  }

  /**
   * Do the operation for a full bulk.
   */
  void doOperations()
  {
    flushOperations(bulkSize);
  }

  /**
   * If required, allcoate a set of operations
   * @param bulkSize thes ize for which there is a need to allocate in 2D tuneable or lookup table aggregator
   */
  abstract void allocateOperations(int bulkSize);

  /**
   * All the operations that were filled by current index are to be flushed
   * @param size the number of set operations that were set up to define the bulk
   */
  abstract void flushOperations(int size);
}
