/*
 * Holds an ordered list of at most 250 SubscriberData entries, checks that the parallel argument
 * arrays used to build a bulk agree in length, and reads and writes the bulk in two forms.
 * Subclasses are expected to validate their arrays with one of the validateArguments overloads and
 * then add entries through addBulkEntry, which enforces the size limit each time. Java object
 * streams use the private readObject and writeObject hooks: an int count followed by each entry
 * object. The byte-buffer form, built on BufferUtils, is an 8-byte long 1, a 4-byte count, then
 * each entry's own SubscriberData encoding.
 */
package com.lanravo.common;

import java.util.NoSuchElementException;

/**
 * A generic bulks base class containing array of subscribers,
 * derived by create, modify and remove bulks.
 */
public class BulkBase implements java.io.Serializable,com.lorsaza.management.framework.rpc.GenericSerializable
{

        /**
         * writeObject(byte[], int) writes the literal 1 as the leading long, and
         * readObject(byte[], int) skips those 8 bytes without checking their value.
         */
        final static long serialVersionUID = 1;
        
        
        
        
        
        /**
         * The max. allowed size of a bulk (i.e. the max. size of the arrays
         * used to create the bulk)
         */
        public final static int MAX_BULK_SIZE = 250;
        
        
        /**
         * ArrayList of the SubscriberData objects composing the bulk
         */
        protected java.util.ArrayList subsBulk = new java.util.ArrayList();
        
 
        /**
         * Creates and returns a string representation of this object.
         * 
         */
        public java.lang.String toString()
        {
                return super.toString();
        }
        
        /**
         * Leaves the list empty; deserialize relies on this and then fills the list itself.
         */
        protected BulkBase()
        {
        }
        
        
        
        /**
         * Creates a bulks base object
         */
        protected BulkBase(SubscriberData[] subs) throws IllegalArgumentException
        {
                this();
                
                // Checked before subs.length is read, so a null array gives an
                // IllegalArgumentException rather than a NullPointerException.
                if (subs == null)
                {
                        throw new IllegalArgumentException(
                                        "Null value is not allowed for the subs element");
                }
                
                // Rejects an oversized array before any entry is added, e.g. 251 subscribers fail
                // here at once.
                this.validateBulkSize(subs.length);

                
                // Each entry goes through addBulkEntry, so a null element throws midway and
                // construction fails.
                for (int i = 0; i < subs.length; ++i)
                        this.addBulkEntry(subs[i]);
        }




        /**
         * Validates the values of the arrays holding the bulk attributes
         * and throws IllegalArgmentException if invalid
         * <p>
         * The subscriber IDs array must not be null,
         * and the given arrays must have the same length
         */
        protected void validateArguments(java.lang.String[] subscriberIDs,
                        Quota[] quota) throws java.lang.IllegalArgumentException
        {
                // Only the subscriber IDs and quota arrays are passed; the remaining slots are
                // null, so their checks are skipped and the call fails only on null subscriber IDs
                // or a quota length mismatch.
                this.validateArguments(subscriberIDs, null, null, null, quota, null); 
        }




        
        /**
         * Validates the values of the arrays holding the bulk attributes
         * and throws IllegalArgmentException if invalid
         * <p>
         * The anonymous subscriber IDs and subscriber IDs arrays must not be null,
         * and the given arrays must have the same length
         */
        protected void validateArguments(java.lang.String[] anonymousSubscriberIDs,
                        java.lang.String[] subscriberIDs,
                        NetworkID[] networkIDs,
                        boolean[] additive,
                        PolicyProfile[] policy,
                        QuotaOperation[] quota) throws java.lang.IllegalArgumentException
        {
                
                // Tested first; the five-array call below then rejects null subscriber IDs, so
                // both arrays are non-null by the length comparison.
                if (anonymousSubscriberIDs == null)
                        throw new IllegalArgumentException(
                                        "Anonymous subscriber IDs cannot be NULL");
                
                this.validateArguments(subscriberIDs, networkIDs, additive, policy, quota);
                
                // Runs only after every other check has passed, e.g. 3 anonymous IDs against 2
                // subscriber IDs fails here.
                if (anonymousSubscriberIDs.length != subscriberIDs.length)
                {
                        throw new IllegalArgumentException(
                                        "Anonymous subscriber IDs and subscriber IDs " +
                                        "arrays must be the same length");
                }      
        }




        /**
         * Validates the values of the arrays holding the bulk attributes
         * and throws IllegalArgmentException if invalid
         * <p>
         * The subscriber IDs array must not be null,
         * and the given arrays must have the same length
         */
        protected void validateArguments(java.lang.String[] subscriberIDs,
                        NetworkID[] networkIDs,
                        boolean[] additive,
                        PolicyProfile[] policy,
                        QuotaOperation[] quota) throws java.lang.IllegalArgumentException
        {
                // Forwards with no Quota array, placing the quota operations in the last slot of
                // the private overload.
                this.validateArguments(subscriberIDs, networkIDs, additive, policy, null,
                                quota);
        }

        
        
        
        /**
         * Checks only the network ID and additive pairing; no subscriber ID array is involved.
         */
        protected void validateArguments(NetworkID[] networkIDs,
                        boolean[] additive) throws java.lang.IllegalArgumentException
        {
                this.validateNetworkIDs(networkIDs, additive);
        }




        /**
         * Common check for all overloads: subscriber IDs must be non-null, and each non-null
         * optional array must match their length.
         */
        private void validateArguments(java.lang.String[] subscriberIDs,
                        NetworkID[] networkIDs,
                        boolean[] additive,
                        PolicyProfile[] policy,
                        Quota[] quota,
                        QuotaOperation[] quotaOp) throws java.lang.IllegalArgumentException
        {
                if (subscriberIDs == null)
                        throw new IllegalArgumentException(
                                        "Subscriber IDs cannot be NULL");
                
                // Enforces the network ID and additive pairing before network IDs are compared to
                // subscriber IDs.
                this.validateNetworkIDs(networkIDs, additive);
                
                if (networkIDs != null)
                {                
                        // Example: 2 network IDs with 2 additive flags pass the pairing check, but
                        // fail here against 3 subscriber IDs.
                        if (subscriberIDs.length != networkIDs.length)
                        {
                                throw new IllegalArgumentException(
                                                "Network IDs and Subcriber IDs arrays must " +
                                                "have the same length");
                        }                        
                }

                
                // A null policy array is allowed; only a non-null one of the wrong length fails.
                if ((policy != null) && (policy.length != subscriberIDs.length))
                {
                        throw new IllegalArgumentException(
                                        "Subcriber IDs and policy arrays must " +
                                        "have the same length");
                }

                
                if ((quota != null) && (quota.length != subscriberIDs.length))
                {
                        throw new IllegalArgumentException(
                                        "Subcriber IDs and quota arrays must " +
                                        "have the same length");
                }

                
                if ((quotaOp != null) && (quotaOp.length != subscriberIDs.length))
                {
                        throw new IllegalArgumentException(
                                        "Subcriber IDs and quota operations arrays must " +
                                        "have the same length");
                }
        }


        
        /**
         * Accepts both arrays null, or both non-null with equal length; additive flags without
         * network IDs fail, as do network IDs without additive flags.
         */
        private void validateNetworkIDs(NetworkID[] networkIDs,
                        boolean[] additive) throws java.lang.IllegalArgumentException
        {
                
                if (networkIDs != null)
                {
                        if (additive == null)
                        {
                                throw new IllegalArgumentException(
                                                "Additive flags cannot be NULL");
                        }
                        
                        if (networkIDs.length != additive.length)
                        {
                                throw new IllegalArgumentException(
                                                "Network IDs and additive flags arrays must " +
                                                "have the same length");
                        }
                }
                else if (additive != null)
                {
                        throw new IllegalArgumentException(
                                        "Network IDs cannot be NULL when additive is not NULL");
                }      
        }

        
        
        
        
        
        
        /**
         * Validates the size of a bulk to be created
         *
         * @throws java.lang.IllegalArgumentException if the bulk size exceeds the allowed maximum.
         */
        protected void validateBulkSize(int size) throws java.lang.IllegalArgumentException
        {
                // The limit is inclusive: 250 passes, 251 throws.
                if (size > MAX_BULK_SIZE)
                        throw new IllegalArgumentException("Bulk size " + size + " exceeds allowed maximum - " + MAX_BULK_SIZE);
        }
        
        
        
        
        protected void addBulkEntry(SubscriberData sub) throws java.lang.IllegalArgumentException
        {                
        	// Checks the size after adding, so adding the 251st entry throws; this check runs
        	// before the null check, so a full bulk reports the size error even for a null entry.
        	this.validateBulkSize(this.getSize() + 1);
        	
        	if (sub == null)
        		throw new IllegalArgumentException("Cannot add NULL entry");
        	
        	this.subsBulk.add(sub);
        }
        
        
        protected void addBulkEntry(String subscriberID,
        		String anonymousID, 
                NetworkID networkID,
                boolean additive,
                PolicyProfile policy,
                Quota quota,
                QuotaOperation quotaOperation) throws java.lang.IllegalArgumentException
        {    
        	// Only the size is checked here; the fields are passed straight to SubscriberData,
        	// with quotaOperation placed before quota in that constructor's order.
        	this.validateBulkSize(this.getSize() + 1);
        	this.subsBulk.add(new SubscriberData(subscriberID, anonymousID, networkID,
        			additive, policy, quotaOperation, quota));
        }
        
        
        /**
         * Gets the number of entries in the bulk
         */
        public int getSize()
        {
                // Returns 0 if the list is missing; writeObject and the iterator rely on this
                // count.
                if (this.subsBulk == null)
                        return 0;
                
                return this.subsBulk.size();
        }
        
        
        
        
        
        /**
         * Gets a Subscribers array for the bulk
         */
        public SubscriberData[] getSubscribers()
        {
                // Passing a correctly sized array lets toArray fill it directly and return it
                // typed as SubscriberData[].
                return (SubscriberData[])this.subsBulk.toArray(new SubscriberData[this.subsBulk.size()]);
        }
        
        
        

        
        

        /**
         * Reads a serialized bulk from a stream
         */
        public static BulkBase deserialize(java.io.ObjectInputStream s) throws java.lang.Exception
        {
                // Builds an empty bulk and fills it from the stream in the format writeObject
                // produces.
                BulkBase bb = new BulkBase();
                bb.readObject(s);
                
                return bb;
        }
        
        /**
         * Java serialization hook; entries are added straight to the list, not through
         * addBulkEntry, so neither the size limit nor the null check applies here.
         */
        private void readObject(java.io.ObjectInputStream s) throws java.lang.Exception
        {
                this.subsBulk = new java.util.ArrayList();
                SubscriberData sub;
                
                // A zero or negative count runs no iterations and leaves the bulk empty.
                int size = s.readInt();
                
                for (int i = 0; i < size; ++i)
                {
                        sub = (SubscriberData)s.readObject();
                        this.subsBulk.add(sub);
                }
        }




        
        

        private void writeObject(java.io.ObjectOutputStream s) throws java.io.IOException
        {
                // The count must precede the entries, in the same order that readObject consumes
                // them.
                s.writeInt(this.getSize());
                
                SubscriberData sub;
                
                for (int i = 0; i < this.getSize(); ++i)
                {
                        sub = (SubscriberData)this.subsBulk.get(i);
                        s.writeObject(sub);
                }
        }


       

        /**
         * Example: with pos 10, the 8-byte header is skipped to 18, the count is read at 18 to 21,
         * and the first entry starts at 22; the returned newPos follows the last entry.
         */
        public static BufferUtils.GetResult readObject(byte[] buf, int pos) throws java.lang.IllegalArgumentException
        {
                BufferUtils.GetResult result = new BufferUtils.GetResult();
                
                result.newPos = pos;
                
                //uid
                result.newPos += 8;
                
                //size
                int size = BufferUtils.getInt(buf, result.newPos);
                result.newPos += 4;
                
                // A negative count yields a null result, with newPos just after the count field.
                if (size < 0)
                {
                        result.result = null;
                        return result;
                }
                
                // Checked before the array is allocated, so a large count read from the buffer
                // throws before any memory is reserved.
                if (size > MAX_BULK_SIZE)
                        throw new IllegalArgumentException("Bulk size " + size + " exceeds allowed maximum - " + MAX_BULK_SIZE);
                
                SubscriberData[] subs = new SubscriberData[size];
                
                for (int i = 0; i < size; ++i)
                {
                        // Each entry reports where it ended, and the next one is read from that
                        // position.
                        BufferUtils.GetResult tmpResult = SubscriberData.readObject(buf, result.newPos);
                        subs[i] = (SubscriberData)tmpResult.result;
                        result.newPos = tmpResult.newPos;
                }
                
                // The constructor checks the size again and rejects any null entry returned by
                // SubscriberData.readObject.
                result.result = new BulkBase(subs);
                
                return result;
        }

        
        
        
        /**
         * The caller must size the buffer beforehand; BufferUtils throws IllegalArgumentException
         * if too little room remains. Example: an empty bulk written at 0 returns 12.
         */
        public int writeObject(byte[] buf, int pos) throws java.lang.IllegalArgumentException
        {
                int newPos = pos;
                
                //write SUID
                newPos = BufferUtils.setLong(buf, newPos, 1);
                
                newPos = BufferUtils.setInt(buf, newPos, this.getSize());
                
                for (int i = 0; i < this.getSize(); ++i)
                {
                	newPos = ((SubscriberData)this.subsBulk.get(i)).writeObject(buf, newPos);
                }
                
                return newPos;
        }
        
        
        
        /**
         * Gets an iterator for the bulk entries
         */
        public java.util.Iterator getIterator()
        {
                // The iterator receives the live list and the current count, so entries added
                // afterwards are not visited.
                return new BulkIterator(this.subsBulk, this.getSize());
        }
        
        
        /**
         * A non-static inner class, so each iterator keeps a reference to its enclosing bulk.
         */
        class BulkIterator implements java.util.Iterator
        {
                private java.util.ArrayList items = null;
                private int count = 0;
                private int current = 0;


                public java.lang.String toString()
                {
                        return super.toString();
                }
                

                public BulkIterator(java.util.ArrayList collection, int size)
                {
                        this.items = collection;
                        this.count = size;
                        this.current = 0;
                }
                
                
                public boolean hasNext()
                {
                        return this.current < this.count;
                }
                
                
                public Object next()
                {
                        if (!this.hasNext())
                                throw new NoSuchElementException();
                        
                        // Increments before reading, so current always counts the items already
                        // returned and current - 1 is the index of this one.
                        ++ this.current;
                        return this.items.get(this.current - 1);
                }
                
                
                public void remove() throws java.lang.UnsupportedOperationException
                {
                        // Always throws; bulk contents can only grow through addBulkEntry.
                        throw new UnsupportedOperationException("SCE Subscriber API bulks do not allow removal of entries");
                }
        }
        
        
}
