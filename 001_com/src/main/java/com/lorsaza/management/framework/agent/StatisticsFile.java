/*
 * Writes lines of statistics to a size-capped rolling file through a private log4j hierarchy, kept
 * apart from the application's normal logging. The constructor builds the path under a directory
 * taken from a system property, creates any missing parent directories, then sets up the appender
 * and an INFO-level root logger. writeln sends each line through that logger. If the appender
 * cannot be opened, both fields stay null, so writes are dropped and the getters return the
 * default limits.
 */
package com.lorsaza.management.framework.agent;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.RootLogger;

public class StatisticsFile
{
	//log4j support
    public static final int DEFAULT_MAX_BACKUP_INDEX = 10;
    public static final long DEFAULT_MAX_FILE_SIZE = 1024000L; //1MB

    public static final int DEFAULT_HEADER_MAX_BACKUP_INDEX = 10;
    public static final long DEFAULT_HEADER_MAX_FILE_SIZE = 2048000L; //2MB

    /**
    	 * @see java.lang.Object#toString()
    	 */
    	public String toString(){
	    	return super.toString();
    	}


	public StatisticsFile( String fileName )
	{
		// When the property is unset the name stays relative to the working directory; otherwise a
		// missing separator is added, so "/data" plus "stats.csv" gives "/data/stats.csv" on Unix.
		String rootDir = System.getProperty("com.lorsaza.filemanager.defaultPath");
		String fileSeparator = java.io.File.separator;
		if(rootDir == null) {
			rootDir = "";
		} else {
			if(!rootDir.endsWith(fileSeparator)) {
				StringBuffer strBuf = new StringBuffer();
				strBuf.append(rootDir);
				strBuf.append(fileSeparator);
				rootDir = strBuf.toString();
			}
		}
		String statsFileName = rootDir + fileName;
		try
		{
			verifyStatsFile( statsFileName );
			// Each record is date, time, milliseconds since the layout started, then the message,
			// comma separated; true appends to an existing file.
			appender = new RollingFileAppender( new PatternLayout("%d{MM.dd.yyyy},%d{HH:mm:ss},%r,%m%n"), statsFileName, true );
			appender.setMaxBackupIndex( DEFAULT_MAX_BACKUP_INDEX );
			appender.setMaximumFileSize( DEFAULT_MAX_FILE_SIZE );
			// A separate Hierarchy keeps stats lines out of the application's root logger and its
			// appenders.
			statsHierarchy = new Hierarchy( new RootLogger (Level.INFO) );
			statsHierarchy.getRootLogger().addAppender( appender );
		}
		catch( IOException except )
		{
			logcat.error("can't create stats file " + statsFileName, except );
		}
	}

	public void writeln( String stats )
	{
		// Null means construction failed, so the line is silently discarded.
		if( statsHierarchy != null )
			statsHierarchy.getRootLogger().info( stats );
	}

	public void setMaxBackupIndex( int maxBackupIndex )
	{
		if(appender != null)
			appender.setMaxBackupIndex( maxBackupIndex );
	}

	public void setMaxFileSize( long maxFileSize )
	{
		if(appender != null)
			appender.setMaximumFileSize( maxFileSize );
	}

	public int getMaxBackupIndex()
	{
		// Reports the live appender setting, which setMaxBackupIndex may have changed from the
		// default.
		if(appender != null)
			return appender.getMaxBackupIndex();

		return DEFAULT_MAX_BACKUP_INDEX;
	}

	public long getMaxFileSize()
	{
		if(appender != null)
			return appender.getMaximumFileSize();

		return DEFAULT_MAX_FILE_SIZE;
	}

	private void verifyStatsFile( String statsFileName )
	{
		logcat.debug( "Verifying directory of "+statsFileName );
		if( statsFileName != null )
		{
			File logDir = new File( statsFileName ).getParentFile();
			// a bare file name has no parent directory to create
			if( logDir != null )
				logDir.mkdirs();
		}
	}

    private static Logger logcat = Logger.getLogger(StatisticsFile.class);
	private Hierarchy statsHierarchy = null;
	private RollingFileAppender appender = null;

}
