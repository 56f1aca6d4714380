package com.lanravo.vlink;

import java.util.Map;

/**
 * What a LEG asks the VLM about the devices behind the giaddr values it sees.
 */
public interface MappingPolicyInterface
{
	/**
	 * A giaddr first seen by a LEG, in an RDR from the given SCE: false if the VLM cannot take it.
	 */
	public boolean setMappingsForIp(String giaddr, String sceIp);

	/**
	 * A CMTS IP first seen by the IPDR LEG: false if the VLM holds no such device.
	 */
	public boolean setMappingsForIPDRIp(String deviceIp);

	/**
	 * The giaddr values of the device behind the given giaddr, each mapped to the device IP.
	 */
	public Map<String, String> getDeviceGiaddr(String giaddr);

	/**
	 * A login behind the giaddr lacks its vlinks: the VLM syncs the device and tells the LEGs when
	 * done. Null if no device is behind the giaddr.
	 */
	public DeviceGiaddInfo missingVlinkAssicoation(String giaddr);

	public boolean isSCEExistsForVLM(String sceIp);
}
