package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import java.io.Serializable;

/**
 * This class is used in the ScmpRadiusServerListener to hold the subscriber data. The subscriber's detail must be provided by the user who extends the ScmpRadiusServerListener.
 * 
 * <p>
 * The variables in this class are not used in any of the class of this module. These data is used by the user who needs the data related to subscriber.
 * 
 * </p>
 * 
 * @see com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver.ScmpRadiusServerListener
 */
public class ScmpSubscriber implements Serializable {
	private static final long serialVersionUID = 4603019148008345713L;
	public String guid = null;
	public Integer ip = null;
	public Integer mask = null;
	public String packageId = null;
	public String monitor = null;

	// from epd
	public String userName = null;
	public String nasPortId = null;
	public String callingStationId = null;

	/**
	 * Converts the IP from Integer to byte array.
	 * 
	 * @param i
	 *            the IP value
	 * @return IP in byte array format if i is not null. Otherwise null.
	 */
	public byte[] intToByteArray(Integer i) {
		if (i == null)
			return null;

		int in = i.intValue();

		// Big-endian: 0x0A000001 gives the bytes 10, 0, 0, 1.
		return new byte[] { (byte) ((in & 0xff000000) >> 24),
				(byte) ((in & 0xff0000) >> 16), (byte) ((in & 0xff00) >> 8),
				(byte) (in & 0xff) };
	}

	/**
	 * Converts the IP from byte array to Integer format.
	 * 
	 * @param ba
	 *            the IP value as 4 bytes
	 * @return IP in Integer format if ba holds 4 bytes. Otherwise 0.
	 */
	public Integer byteArrayToInt(byte[] ba) {
		if (ba == null || ba.length != 4)
			return new Integer(0);

		int i = 0;
		for (int j = 0; j < 4; j++) {
			i <<= 8;
			i += ba[j] & 0xff;
		}

		return new Integer(i);
	}

}
