package com.lorsaza.apps.engage.policy;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.RpcErrorException;

import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * convenience class for calling RDR_getNextDestinationCategoryCfg
 */
class SeRdrFormatterApi {

  private static final Category logcat = Category.getInstance(SeRdrFormatterApi.class);

  /**
   * convenience class for method call result
   */
  static class RdrDestItem {
    private String host;
    private int iteratorId;
    private boolean last;

    public RdrDestItem(String host, int iteratorId, boolean last) {
      this.host = host;
      this.iteratorId = iteratorId;
      this.last = last;
    }

    protected String getHost() {
      return host;
    }

    protected int getIteratorId() {
      return iteratorId;
    }

    protected boolean isLast() {
      return last;
    }
  }

  /**
   * Fetches the first RDR destination by requesting the destination that
   * follows iterator "0". An RPC error is logged and yields null.
   * 
   * @see SeRdrFormatterApi#getNextDestination(SessionObject, int)
   * @param sessionObject
   * @return the first destination, or null on an RPC error
   * @throws WrapperException
   */
  private RdrDestItem getFirstDestination(SessionObject sessionObject)
    throws WrapperException {
    try {
      // Iterator 0 asks for the first destination.
      return getNextDestination(sessionObject, 0);
    } catch (WrapperException we) {
      Throwable t = Exceptions.getRoot(we);
      // Only an RPC error reported by the device counts as "no destinations"; other failures are
      // passed up.
      if (t instanceof RpcErrorException) {
        RpcErrorException rpcErrorException = (RpcErrorException) t;
        logcat.warn(rpcErrorException, rpcErrorException);
        logcat.warn(new StringBuilder("code=").append(
          rpcErrorException.getCode()).toString());
        return null;
      } else {
        throw we;
      }
    }
  }

  /**
   * @see SeRdrFormatterApi#getFirstDestination(SessionObject)
   * @param sessionObject
   * @param iteratorId
   * @return the destination following the given iterator
   * @throws WrapperException
   */
  private RdrDestItem getNextDestination(SessionObject sessionObject,
    int iteratorId) throws WrapperException {
    Arguments inArgs = new Arguments(new String[] { "argItterator" },
            new String[] { new StringBuilder().append(iteratorId)
                    .toString() });
    Arguments outArgs = SeInvoker.wrappedFuncInvoke(
      new ProxyHandlerApiDispatcher(sessionObject),
      "RDR_getNextDestinationCategoryCfg", inArgs);

    // The device's next iterator id is carried along so the next call can continue from it.
    return new RdrDestItem(outArgs.getAsString("argHostName"),
      outArgs.getAsLong("argNextItterator").intValue(),
      outArgs.getAsBoolean("argIsLast"));
  }

  public SeRdrFormatterApi() {
  }

  /**
   * Returns an Iterator over the RDR destination host names, fetched lazily
   * from the device.
   * 
   * @param sessionObject
   * @return iterator of destination host names
   */
  public Iterator getRdrDestIterator(final SessionObject sessionObject) {
    // A single-pass iterator that is not thread-safe. The first next() returns the destination
    // already fetched, and each later next() fetches the following one. WrapperExceptions are
    // wrapped in RuntimeException because Iterator cannot throw checked exceptions.
    return new Iterator() {

      private boolean isInit = false;
      private RdrDestItem lastResult = null;
      private boolean shouldGetNext = false;

      /**
       * lazy initialization
       */
      private void checkInit() {
        if (isInit) {
          return;
        }
        isInit = true;
        try {
          lastResult = getFirstDestination(sessionObject);
        } catch (WrapperException e) {
          logcat.error(e.getMessage(), e);
          throw new RuntimeException(e.toString());
        }
      }

      public boolean hasNext() {
        checkInit();

        if (lastResult == null) {
          return false;
        } else if (shouldGetNext == false) {
          return true;
        } else {
          // After an item has been returned, more remain only if that item was not marked last.
          return (!lastResult.isLast());
        }
      }

      public Object next() {
        checkInit();
        // Calling next() after hasNext() has returned false still fetches again from the device,
        // starting from the last item's iterator.
        if (shouldGetNext) {
          try {
            lastResult = getNextDestination(sessionObject, lastResult
              .getIteratorId());
          } catch (WrapperException e) {
            logcat.error(e.getMessage(), e);
            throw new RuntimeException(e.toString());
          }
        }
        shouldGetNext = true;

        // Returns null when the first fetch failed with an RPC error.
        return (lastResult == null) ? null : lastResult.getHost();
      }

      public void remove() {
        throw new UnsupportedOperationException("remove not implemented");
      }

    };
  }

}
