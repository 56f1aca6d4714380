/*
 * Test MBean whose operations exercise file batch decoding and file access timing. startMBean gets
 * a network model proxy from the MBean server, which operationThatchecksCopy needs for its file
 * API. The other operations work on local files or echo their arguments back. Timed operations
 * return elapsed wall-clock seconds as a float, computed from System.currentTimeMillis.
 */
package com.lorsaza.management.framework.client.filebatch;

import com.lorsaza.management.api.FileAndStreamApiFactory;
import com.lorsaza.management.api.FileAndStreamOperationsApi;
import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.InvocationDescriptorImpl;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Random;

import javax.management.ObjectName;

/*
 * This Mbean is used to examine/try/debug the filebatch
 *  
 */
public class DummyFileBatchMBean extends ExtendedMBean 
{
	private static final String MBEAN_NAME = "DummyFileBatchMBean";

	public static final String OBJECT_NAME_STRING = "DefaultDomain:name=" + MBEAN_NAME;
	public static ObjectName OBJECT_NAME;

	private NetworkModelProxy modelProxy;

	static {
		// ObjectName's constructor throws a checked exception, so the name is built in the static
		// initializer, and a failure becomes a RuntimeException that stops class loading.
		try {
			OBJECT_NAME = new ObjectName(OBJECT_NAME_STRING);
		} catch (Exception e) {
			throw new RuntimeException("Failed creating " + MBEAN_NAME
					+ " object name");
		}
	}
	
	/**
	 * @see com.lorsaza.management.framework.jdmk.ExtendedMBean#startMBean()
	 */
	public void startMBean() 
	{
		super.startMBean();
		NetworkModelApi modelApi = NetworkModelApiFactory.createNetworkModelApi(getMBeanServer());
		try 
		{
			// On failure the stack trace is printed and modelProxy stays null, and that null is
			// what operationThatchecksCopy later hands to the file API factory.
			modelProxy = modelApi.getNetworkModelProxy();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * @see com.lorsaza.management.framework.jdmk.ExtendedMBean#stopMBean()
	 */
	public void stopMBean() 
	{
		super.stopMBean();
	}
	
	public Object operationThatReturnsWhatItGetAfterSleep(Object obj, Integer sleepTime) throws Exception 
	{
		System.out.println("operationThatReturnsWhatItGetAfterSleep  " + obj + "  " + sleepTime);
		// -1 and 0 both return at once without sleeping. Any other value goes to Thread.sleep, so
		// a negative value other than -1 throws IllegalArgumentException.
		if(sleepTime.intValue() ==-1)
		{
			
		}
		else if(sleepTime.intValue() == 0)
		{
		}
		else
		{
			Thread.sleep(sleepTime.intValue());
		}
		return obj;
	}

	
	public float operationThatchecksCopy(String fileName, String fileDest, String  se1
			) throws Exception 
	{
		System.out.println("File name=" + fileName);
		System.out.println("File destination=" + fileDest);
		
		long beginTime=0;
		long endTime=0;
		
		
		FileAndStreamOperationsApi fileApi = FileAndStreamApiFactory.createApi(modelProxy, new String[]{se1});
		
		// Copy the file from start to finish and measure the time
		beginTime = System.currentTimeMillis(); 	
		
		fileApi.ftpTransferFile(fileName, fileDest, true,true,true);
		endTime = System.currentTimeMillis();
		
	    // Dividing by 1000f keeps the fraction: 1500 ms gives 1.5 seconds, where integer division
	    // would give 1.
	    return ((endTime-beginTime)/1000f);
	}
	
	public float operationThatchecksSeek(String fileName, Integer numOfSeek,Boolean debug) throws Exception 
	{
		System.out.println("File name=" + fileName);
		System.out.println("Num of seeks=" + numOfSeek.intValue());
		File f = new File(fileName);
		System.out.println("Did file found:" + f.exists());
		if(!f.exists())
		{
			// A missing file returns 0 without timing anything.
			return 0;
		}
		
		// Get file size 
  		// seek random bytes	
		Random randomNum = new Random(System.currentTimeMillis());
		RandomAccessFile raFile = new RandomAccessFile(fileName, "r");
		try
		{
			long size = raFile.length();
			long num = 0;
			long beginTime=0;
			long endTime=0;

			System.out.println("File Size="+size);
			
			beginTime = System.currentTimeMillis(); 	
		    for(int i=0;i<numOfSeek.intValue();i++)
		    {
		    	// Taking the remainder by size keeps the offset below the file length, but Java's
		    	// % keeps the sign of the dividend, so a negative remainder is negated: -7 % 5 is
		    	// -2, which becomes offset 2.
		    	num = randomNum.nextLong()%size;
		    	if(num <0)
		    		num = -num;
		    	raFile.seek(num);
		    	
		    	if(debug.booleanValue())
		    	{
		    		System.out.println(num);
		    	}
		    }
			endTime = System.currentTimeMillis();
			    
		    // Only the seek calls are timed and no bytes are read; printing offsets in debug mode
		    // falls inside the measured time.
		    return ((endTime-beginTime)/1000f);
		}
		finally
		{
			// Closing in finally releases the file handle even when a seek throws.
			raFile.close();
		}
	}


	public void testSetTunables(Integer applicationPart, Double capacity,
			Boolean dummy,String fullFileName,String fullSliName) throws Exception {
	}

	public void operationThatChaecksDecoding(String fullFileName,
			Integer resolution) throws Exception {
				System.out.println("File Name = " + fullFileName);
				System.out.println("Resolution  = " + resolution.intValue());
				FileBatchDecoder decoder;
				int counter=0;
				
				decoder = new FileBatchDecoder(new File(fullFileName));
				
				long beginTime = System.currentTimeMillis();
				while(decoder.hasMoreElements())
				{
					InvocationDescriptor invocation = (InvocationDescriptor)decoder.nextElement();
					counter++;
					// Every resolution-th invocation is dumped; for example, resolution 1000 dumps
					// the 1000th, 2000th and so on, and resolution 0 would make % throw
					// ArithmeticException.
					if(counter%resolution.intValue()==0)
					{
						((InvocationDescriptorImpl)invocation).dump();
					}
				}
				long endTime = System.currentTimeMillis();
				System.out.println("Num of invocations = " + counter);
				System.out.println("Read time = " + ((endTime-beginTime)/1000f));
		
	}


	/**
	 * @see com.lorsaza.management.framework.jdmk.ExtendedMBean#getMBeanName()
	 */
	protected String getMBeanName() {
		return MBEAN_NAME;
	}

}
