package com.lorsaza.management.smm.database;

import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lorsaza.management.smm.database.framework.DataRepositoryObserver;

import org.apache.log4j.Logger;

/**
 * Factory class of DataRepository objects
 *
 */
public class DBFactory
{
	/**
	 * Holds a single repository instance for the whole process; both create and init are
	 * synchronized.
	 */
	private static Logger logcat = Logger.getLogger(DBFactory.class);
	/** The DB object */
	private static DataRepository db = null;
	
	/**
	 * Should be call only one time , it will create a single and only db object 
	 */
	public static synchronized void createDataRepository(){
		// A second create call fails, so repeated startup attempts cannot replace an instance
		// already in use.
		if (db!=null){
			throw new IllegalStateException("DataRepository was already created, " +
					"can not create DataRepository twice");
		}
		db = new DataRepositoryTimesTenImpl();
	}
    
	/**
	 * Sets up the db object; createDataRepository must be called first
	 */
	public static synchronized void initDataRepository() throws Exception{
		if (db==null){
			throw new IllegalStateException("DataRepository was not created, " +
					"call first to createDataRepository");
		}
		logcat.info("Init DataRepository Object");
		// Setup runs with false; any exception it throws propagates to the caller.
		db.setup(false);
	}
	
	/**
	 * Get the data repository object
	 * @return the DataRepository object
	 */
	public static DataRepository getDataRepository(){
		if (db==null){
			throw new IllegalStateException("DataRepository was not created, " +
					"call first to createDataRepository");
		}
		return db;
	}
	
	/**
	 * Get the data repository object
	 * @return the DataRepository object
	 */
	public static DataRepositoryInterface getDataRepositoryInterface(){
		if (db==null){
			throw new IllegalStateException("DataRepository was not created, " +
					"call first to createDataRepository");
		}
		// The cast assumes the concrete repository also implements DataRepositoryInterface.
		return (DataRepositoryInterface)db;
	}
	
	public static boolean registerRepositoryObserver(DataRepositoryObserver observer){
		// Delegates statically, so it can be called before createDataRepository.
		return DataRepositoryTimesTenImpl.registerRepositoryObserver(observer); 
	}
    
}
