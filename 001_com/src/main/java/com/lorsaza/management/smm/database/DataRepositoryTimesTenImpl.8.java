package com.lorsaza.management.smm.database;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkMngrMBean;
import com.lanravo.vlink.device.ReducedNumberOfVlinksInSceException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

	private static Logger logcat = Logger
			.getLogger(DataRepositoryTimesTenImpl.class);
	protected SmDbConnectionPool timelyOpConPool;

	/**
	 * Adds a static device: gets or creates its device index, then inserts the row under the SCE's
	 * vlink index.
	 */
	private void handleDynamicDeviceNotFound(SmDbConnection con,
			VLinkData.DeviceIndices staticDevice) throws NumberFormatException,
			SQLException {
		String deviceName = staticDevice.getName();
		String deviceSysName = staticDevice.getSysName();
		int deviceIndex = this.getDeviceIndex(con, deviceName, true);
		String sceName = staticDevice.getSceName();
		// The SCE index is looked up, not created; a missing SCE yields -1, which is passed to the
		// insert unchanged.
		short sceIndex = getSceVlinkIndex(sceName, false);
		boolean isLogAll = staticDevice.isLogAll();
		if (isLogAll) {
			String vlmLogger = VLinkMngrMBean.getCategory();
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("Add new Static device to VLM ");
			strBuf.append(deviceName);
			strBuf.append(", deviceSysName ");
			strBuf.append(deviceSysName);
			strBuf.append(", Device IP ");
			strBuf.append(staticDevice.getDeviceIP());
			strBuf.append(" up factor=");
			strBuf.append(staticDevice.getUpBwFactor());
			strBuf.append(" down factor=");
			strBuf.append(staticDevice.getDownBwFactor());

			// The user log gets the message without aliases; only the internal log also records
			// the giaddr aliases.
			UserLog.info(vlmLogger, strBuf.toString(), false);
			strBuf.append(" aliases=");
			strBuf.append(staticDevice.getGiaddr());
			logcat.info(strBuf.toString());
		}
		con.insertDevice(staticDevice.getGiaddr(), sceIndex, deviceIndex,
				staticDevice.getUpBwFactor(), staticDevice.getDownBwFactor(),
				staticDevice.getType(), IPUtilities.parseDottedIpToLong(staticDevice
						.getDeviceIP()), deviceSysName);
	}

	/**
	 * Syncs one device and its vlinks with the database: SCE index range, device row, then
	 * deletions before additions. Returns 1 for a new device, 0 otherwise, -1 on SQL error.
	 */
	public int updateDeviceAndVlinks(VLinkData.DeviceIndices deviceIndices,
			VLinkData vlinkData, int minValidVlinkIndexInSce,
			int maxValidVlinkIndexInSce) throws ReducedNumberOfVlinksInSceException {

		SmDbConnection con = null;
		ResultSet rs = null;
		int result = 0;
		try {
			String vlmLogger = VLinkMngrMBean.getCategory();
			boolean isLogAll = deviceIndices.isLogAll();
			StringBuffer strBuf = null;
			boolean isDebugEnable = logcat.isDebugEnabled();
			con = timelyOpConPool.get();
			String sceName = deviceIndices.getSceName();
			short sceIndex = getSceVlinkIndex(sceName, false);
			int maxIndex = maxValidVlinkIndexInSce;
			// -1 means the SCE has no vlink index yet; it is created here with the caller's range,
			// or 0..1023 when the caller gives a negative max.
			if (sceIndex == -1) {
				if(maxValidVlinkIndexInSce < 0)
					maxIndex = 1023;
				sceIndex = this.createSceVlinkIndex(con, sceName,
						minValidVlinkIndexInSce, maxIndex, isLogAll);
			} else if(maxValidVlinkIndexInSce > 0){

				int maxVlinkIdInDb = this.getMaxValidChannelIndexInSce(con, sceIndex);
				
				// New free indexes start at one past the stored max, so indexes already in use are
				// never pushed again.
				if(maxValidVlinkIndexInSce > maxVlinkIdInDb){
					
					strBuf = new StringBuffer();
					strBuf.append("System detected change in max valid vlink index in SCE '");
					strBuf.append(sceName);
					strBuf.append("', valid vlink index will be increased from ");
					strBuf.append(maxVlinkIdInDb);
					strBuf.append(" to ");
					strBuf.append(maxValidVlinkIndexInSce);

					UserLog.warn(VLinkMngrMBean.getCategory(), strBuf.toString());
					
					this.addVlinksIndecesToVlinkFreeIndecesTable(con, sceIndex, maxVlinkIdInDb + 1, maxValidVlinkIndexInSce);
					con.updateMaxValidVlink(maxValidVlinkIndexInSce, sceIndex);
				} else 	if(maxValidVlinkIndexInSce < maxVlinkIdInDb){
					String lineSeparator = System.getProperty("line.separator");
					strBuf = new StringBuffer();
					strBuf.append("System detected reduction in max valid vlink index in SCE ");
					strBuf.append(sceName);
					strBuf.append(lineSeparator);
					strBuf.append("valid vlink index was '");
					strBuf.append(maxVlinkIdInDb);
					strBuf.append("' and it was decreased to ");
					strBuf.append(maxValidVlinkIndexInSce);
					String message = strBuf.toString();

					UserLog.error(vlmLogger, strBuf.toString());
					
					//No update will be done for VLM, this is critical exception
					//that should be reported to admin for action.
					
					throw new ReducedNumberOfVlinksInSceException(message);
				}
			} else{
				rs = con.getMaxValidVlinkIndexInSce(sceIndex);
				// The result of next() is not checked; the SCE is expected to have a stored max at
				// this point.
				rs.next();
				maxIndex = rs.getInt(1);
				
			}

			String deviceName = deviceIndices.getName();
			int deviceIndex = this.getDeviceIndex(con, deviceName, false);

			// -1 means the device is unknown; the second lookup with true creates its index before
			// the device row is inserted.
			if (deviceIndex == -1) {
				// new device not found in the device table,
				// let's insert device to the device
				deviceIndex = this.getDeviceIndex(con, deviceIndices.getName(),
						true);
				printAddDeviceToVlm(isLogAll, deviceName, deviceIndices
						.getDeviceIP(), deviceIndices.getUpBwFactor(),
						deviceIndices.getDownBwFactor(), deviceIndices
								.getGiaddr());
				con.insertDevice(deviceIndices.getGiaddr(), sceIndex,
						deviceIndex, deviceIndices.getUpBwFactor(),
						deviceIndices.getDownBwFactor(), deviceIndices
								.getType(), IPUtilities.parseDottedIpToLong(deviceIndices
								.getDeviceIP()), deviceIndices.getSysName());
				// 1 tells the caller a new device was added; 0 means an existing device, -1 an SQL
				// failure.
				result = 1;
			} else {
				// let's update the device aliases and factors if needed
				rs = con.getDevice(deviceIndex);
				if (rs.next() == false) {
					logcat.error("Failed to find device " + deviceIndex);
				} else {
					short upFactor = rs.getShort(3);
					short downFactor = rs.getShort(4);
					long deviceIp = rs.getLong(6);
					
					short newUpBW = deviceIndices.getUpBwFactor();
					short newDownBW = deviceIndices.getDownBwFactor();
					long newDeviceIp = deviceIndices.getDeviceIPAsLong();
					
					// The device row is rewritten only when aliases, either bandwidth factor or
					// the device IP differ, to avoid needless writes.
					if (compareDeviceAliasModification(rs.getString(2),
							deviceIndices, vlinkData)
							|| upFactor != newUpBW || downFactor != newDownBW
							|| deviceIp != newDeviceIp ) {
						if (isLogAll) {
							logcat.info("giaddr value was modified, set new values on device "
									+ deviceIndex
									+ ", "
									+ deviceIndices.getGiaddr()
									+ ", upFactor="
									+ upFactor
									+ ", down factor=" + downFactor);
						}
						con.modifyDevice(deviceIndex, deviceIndices.getGiaddr(),
								newUpBW, newDownBW,newDeviceIp);
					}
				}
				rs.close();
			}
			// Device changes are committed before vlink sync, so they persist even if the vlink
			// loops later fail.
			con.commit();

			// sync up vlinks table
			VLinkData.DeviceVLinks[] vlinks = vlinkData.getAllVlinks();
			int vlinksSize = vlinks.length;
			short sceOffset = 20;
			int vlinkIdMask = 0xFFFF;
			int sceMask = 0xFFF00000;
			// Only the low 16 bits of the bounds are kept, so a bound above 0xFFFF wraps instead
			// of spilling into the direction or SCE bits.
			int minVlinkVal = minValidVlinkIndexInSce & vlinkIdMask;


			int maxVlinkVal = maxIndex & vlinkIdMask;
			// Vlink ids pack three fields: SCE index in bits 20-31, direction in bit 16 (0 up, 1
			// down), vlink or channel index in the low 16 bits. Example: sceIndex 3 gives
			// 0x00300000; downstream prefix 0x00310000; index 5 downstream gives 0x00310005.
			int sceValWithOffset = (sceIndex << (int) sceOffset) & sceMask;

			int upstreamVlinkIDPreffix = sceValWithOffset | 0x00000000;

			int maxUpstreamVlinkValue = upstreamVlinkIDPreffix | maxVlinkVal;

			int minUpstreamVlinkValue = upstreamVlinkIDPreffix | minVlinkVal;

			// Bit 16 marks downstream, so upstream and downstream ranges of the same SCE never
			// overlap even with equal low indexes.
			int downstreamVlinkIDPreffix = sceValWithOffset | 0x00010000;

			int minDownstreamVlinkValue = downstreamVlinkIDPreffix | minVlinkVal;

			int maxDownstreamVlinkValue = downstreamVlinkIDPreffix | maxVlinkVal;

			int channelIndex = 0;
			int vlinkIndex = 0;
			DeviceChannel[] legacyChannel = null;
			DeviceChannel widebandChannel = null;
			HashMap<String, DeviceChannel> wbChannels = new HashMap<String, DeviceChannel>();
			Iterator<String> wbKeysIterator = null;
			long timestamp = System.currentTimeMillis();
			Logger lclLogCat = logcat;
			int i = 0;
			// Commits every 2000 vlinks to bound transaction size on large syncs; a final commit
			// follows each loop.
			int lclNumOfVlinkOperationForCommit = 2000;
			int indexPrefix;
			// let delete the vlinks
			for (; i < vlinksSize; i++) {
				if (vlinks[i].isUpstreamDirection()) {
					indexPrefix = upstreamVlinkIDPreffix;
				} else {
					indexPrefix = downstreamVlinkIDPreffix;
				}
				// Each removed channel's full id (direction prefix plus channel index) is pushed
				// to the free table, then its row is deleted; the vlink row goes last after its
				// channels.
				if (vlinks[i].isDeleted()) {
					//let's delete this vlink
					//let's push the vlink index to the free vlink table
					legacyChannel = vlinks[i].getLegacyChannels();
					vlinkIndex = vlinks[i].getVlinkIndex();
					for (int legacyIdx = 0; legacyIdx < legacyChannel.length; legacyIdx++) {
						channelIndex = legacyChannel[legacyIdx].getChannelIndex();
						if (isLogAll) {
							strBuf = new StringBuffer();
							strBuf.append("Delete channel "
									+ legacyChannel[legacyIdx].getName());
							strBuf.append(" index=" + legacyChannel[legacyIdx].getChannelIndex());
							UserLog.info(vlmLogger, strBuf.toString(), false);
							strBuf.append(", upstreamVlinkIDPreffix-"
									+ upstreamVlinkIDPreffix);
							strBuf.append(", downstreamVlinkIDPreffix-"
									+ downstreamVlinkIDPreffix);
							lclLogCat.info(strBuf.toString());
						}
						// The prefix is chosen by this vlink's direction so the freed id lands in
						// the matching direction range.
						con.pushFreeVlinkIndex(indexPrefix + channelIndex,
								timestamp);
						con.deleteChannelStatement(vlinks[i].getDeviceIndex(),
								vlinkIndex, vlinks[i].getDirection(), channelIndex);
					}
					wbChannels = vlinks[i].getWideBandChannel();
					if (wbChannels != null) {
						// let's delete wideband channel is exist
						wbKeysIterator = wbChannels.keySet().iterator();

						while (wbKeysIterator.hasNext()) {
							widebandChannel = wbChannels.get(wbKeysIterator.next());
							if (widebandChannel != null) {
								channelIndex = widebandChannel.getChannelIndex();
								if (isLogAll) {
									strBuf = new StringBuffer();
									strBuf.append("Delete channel "
											+ widebandChannel.getName());
									strBuf.append(" index="
											+ widebandChannel.getChannelIndex());
									UserLog.info(vlmLogger, strBuf.toString(), false);
									strBuf.append(", upstreamVlinkIDPreffix-"
											+ upstreamVlinkIDPreffix);
									strBuf.append(", downstreamVlinkIDPreffix-"
											+ downstreamVlinkIDPreffix);
									lclLogCat.info(strBuf.toString());
									lclLogCat.info(strBuf.toString());
								}
								con.pushFreeVlinkIndex(indexPrefix + channelIndex,
										timestamp);
								con.deleteChannelStatement(vlinks[i].getDeviceIndex(),
										vlinkIndex, vlinks[i].getDirection(),
										channelIndex);
							}
						}
					}
					if (isLogAll) {
						strBuf = new StringBuffer();
						strBuf.append("delete vlink " + vlinks[i].getName());
						strBuf.append(" id " + vlinkIndex);
						strBuf.append(", direction-"
								+ vlinks[i].getDirectionAsString());
						lclLogCat.info(strBuf.toString());
					}
					con.deleteVlinkStatement(vlinks[i].getDeviceIndex(),
							vlinkIndex, vlinks[i].getDirection());
				} else if (vlinks[i].isModified()) {
					//deleting legacy channels if some is deleted
					//a vlink with out channel is valid in the SM but not in the db
					// the db design requires at least one channel per vlink
					legacyChannel = vlinks[i].getLegacyChannels();
					wbChannels = vlinks[i].getWideBandChannel();
					// The database needs at least one channel per vlink, so a modified vlink with
					// no legacy channel aborts the update.
					if (legacyChannel.length == 0) {
						throw new IllegalArgumentException(
								" Vlink without legacy channel " + vlinks[i]);
					}
					vlinkIndex = vlinks[i].getVlinkIndex();
					for (int primaryIdx = 0; primaryIdx < legacyChannel.length; primaryIdx++) {
						if (legacyChannel[primaryIdx].isDeleted()) {
							channelIndex = legacyChannel[primaryIdx].getChannelIndex();
							if (isLogAll) {
								strBuf = new StringBuffer();
								strBuf.append("Delete channel "
										+ legacyChannel[primaryIdx].getName());
								strBuf.append(" index=" + channelIndex);
								UserLog.info(vlmLogger, strBuf.toString(), false);
								lclLogCat.info(strBuf.toString());
							}
							con.pushFreeVlinkIndex(indexPrefix + channelIndex,
									timestamp);
							con.deleteChannelStatement(
									vlinks[i].getDeviceIndex(), vlinkIndex,
									vlinks[i].getDirection(), channelIndex);
						}
					}
					if (wbChannels != null) {
						// let's delete wideband channel is exist
						wbKeysIterator = wbChannels.keySet().iterator();

						while (wbKeysIterator.hasNext()) {
							widebandChannel = wbChannels.get(wbKeysIterator.next());
							if (widebandChannel != null
									&& widebandChannel.isDeleted()) {
								channelIndex = widebandChannel.getChannelIndex();
								if (isLogAll) {
									strBuf = new StringBuffer();
									strBuf.append("Delete channel "
											+ widebandChannel.getName());
									strBuf.append(" index="
											+ widebandChannel.getChannelIndex());
									UserLog.info(vlmLogger, strBuf.toString(), false);
									strBuf.append(", upstreamVlinkIDPreffix-"
											+ upstreamVlinkIDPreffix);
									strBuf.append(", downstreamVlinkIDPreffix-"
											+ downstreamVlinkIDPreffix);
									lclLogCat.info(strBuf.toString());
									lclLogCat.info(strBuf.toString());
								}
								con.pushFreeVlinkIndex(indexPrefix + channelIndex,
										timestamp);
								con.deleteChannelStatement(vlinks[i].getDeviceIndex(),
										vlinkIndex, vlinks[i].getDirection(),
										channelIndex);
							}
						}
					}
				}
				if ((i + 1) % lclNumOfVlinkOperationForCommit == 0) {
					con.commit();
				}
			}
			con.commit();
			boolean isUpstream;
			int minChannelValue;
			int maxChannelValue;
			int parentIndex, legacyChannelId, wmChannelId, primaryIdx;
			// let's insert new vlinks and update the existing vlinks
			for (i = 0; i < vlinksSize; i++) {
				legacyChannel = vlinks[i].getLegacyChannels();
				// Checked again because added vlinks were not checked in the first pass; the first
				// legacy channel becomes the parent.
				if (legacyChannel.length == 0) {
					throw new IllegalArgumentException(
							" Vlink without legacy channel " + vlinks[i]);
				}
				wbChannels = vlinks[i].getWideBandChannel();
				// we might add or modify
				if (vlinks[i].isUpstreamDirection()) {
					isUpstream = true;
					minChannelValue = minUpstreamVlinkValue;
					maxChannelValue = maxUpstreamVlinkValue;
				} else {
					isUpstream = false;
					minChannelValue = minDownstreamVlinkValue;
					maxChannelValue = maxDownstreamVlinkValue;
				}
				// Channel ids come from the free-index range of this SCE and direction; a negative
				// result means none could be allocated and that channel is skipped.
				if (vlinks[i].isAdded()) {
					//vlan should have primary channel;
					parentIndex = -1;
					for (primaryIdx = 0; primaryIdx < legacyChannel.length; primaryIdx++) {
						legacyChannelId = this.getNextFreeChannelIndex(con,
								minChannelValue, maxChannelValue, vlinkIdMask,
								legacyChannel[primaryIdx].getName(), isUpstream,
								sceName, vlmLogger, deviceName, sceIndex,
								isLogAll);
						if (legacyChannelId >= 0) {
							// The first legacy channel's id also becomes the vlink's primary id,
							// and the vlink row must be inserted before any of its channel rows.
							if (primaryIdx == 0) {
								// Later legacy channels use this id as parent; if the first
								// allocation fails it stays -1 and no vlink row is inserted.
								parentIndex = legacyChannelId;
								// the first legacy channel is the parent
								legacyChannel[primaryIdx].setChanelIndex(
										legacyChannelId, legacyChannelId);
								
								vlinks[i].setPrimaryChannelId(legacyChannelId);
								
								con.insertVlinkInDevice(vlinks[i], deviceIndex);
								con.insertChannelToVlink(vlinks[i],
										legacyChannel[primaryIdx], deviceIndex);
								if (isLogAll) {
									lclLogCat.info("-----" + vlinks[i]);
								}
							} else {
								// Secondary legacy channels point to the first channel's id as
								// parent.
								legacyChannel[primaryIdx].setChanelIndex(
										legacyChannelId, parentIndex);
								con.insertChannelToVlink(vlinks[i],
										legacyChannel[primaryIdx], deviceIndex);
								if (isLogAll) {
									lclLogCat.info("   -----"
											+ legacyChannel[primaryIdx]);
								}
							}
						}
					}
					if (wbChannels != null) {
						// let's update wideband channel if needed
						wbKeysIterator = wbChannels.keySet().iterator();

						while (wbKeysIterator.hasNext()) {
							widebandChannel = wbChannels.get(wbKeysIterator.next());
							if (widebandChannel != null) {
								
								wmChannelId = this.getNextFreeChannelIndex(con,
										minChannelValue, maxChannelValue,
										vlinkIdMask, widebandChannel.getName(),
										isUpstream, sceName, vlmLogger, deviceName,
										sceIndex, isLogAll);
								// A wideband channel without a free id is skipped; the rest are
								// still inserted.
								if(wmChannelId < 0) continue;
										
								// Wideband channels use the vlink index as parent, not the primary
								// channel id.
								widebandChannel.setChanelIndex(wmChannelId,
										vlinks[i].getVlinkIndex());
								if (isLogAll) {
									lclLogCat.info(" Inseting WB channel:"
											+ widebandChannel);
								}
								con.insertChannelToVlink(vlinks[i],
										widebandChannel, deviceIndex);
							}
						}
					}
				} else if (vlinks[i].isModified()) {
					if (isDebugEnable) {
						strBuf = new StringBuffer();
						strBuf.append("modify vlink " + vlinks[i].getName());
						strBuf.append(", speed=" + vlinks[i].getIfSpeed());
						lclLogCat.info(strBuf.toString());
					}
					
					// The vlink row is updated before its channels so channel changes refer to
					// current vlink data.
					con.modifyVlinkStatement(vlinks[i]);
					for (primaryIdx = 0; primaryIdx < legacyChannel.length; primaryIdx++) {
						if (legacyChannel[primaryIdx].isAdded()) {
							legacyChannelId = this.getNextFreeChannelIndex(con,
									minChannelValue, maxChannelValue,
									vlinkIdMask, legacyChannel[primaryIdx]
											.getName(), isUpstream, sceName,
									vlmLogger, deviceName, sceIndex, isLogAll);
							if (legacyChannelId >= 0) {
								if (isLogAll) {
									strBuf = new StringBuffer();
									strBuf.append("Add channel "
											+ legacyChannel[primaryIdx]
													.getName());
									// The index logged here is the one held before setChanelIndex
									// assigns the newly allocated id.
									strBuf.append(" index="
											+ legacyChannel[primaryIdx]
													.getChannelIndex());
									UserLog.info(vlmLogger, strBuf.toString(),
											false);
									strBuf.append(", upstreamVlinkIDPreffix-"
											+ upstreamVlinkIDPreffix);
									strBuf
											.append(", downstreamVlinkIDPreffix-"
													+ downstreamVlinkIDPreffix);
									lclLogCat.info(strBuf.toString());
								}
								legacyChannel[primaryIdx].setChanelIndex(
										legacyChannelId, vlinks[i]
												.getVlinkIndex());
								con.insertChannelToVlink(vlinks[i],
										legacyChannel[primaryIdx], deviceIndex);

							}
						} else if (legacyChannel[primaryIdx].isModified()) {
							con.modifyChannelStatement(vlinks[i],
									legacyChannel[primaryIdx]);
						} else if (legacyChannel[primaryIdx].isDeleted()) {
							// already deleted
						}
					}
					if (wbChannels != null) {
						// let's update wideband channel if needed
						wbKeysIterator = wbChannels.keySet().iterator();

						while (wbKeysIterator.hasNext()) {
							widebandChannel = wbChannels.get(wbKeysIterator.next());
							if (widebandChannel != null && widebandChannel.isAdded()) {

								wmChannelId = this.getNextFreeChannelIndex(con,
										minChannelValue, maxChannelValue,
										vlinkIdMask, widebandChannel.getName(),
										isUpstream, sceName, vlmLogger, deviceName,
										sceIndex, isLogAll);
								if(wmChannelId < 0) continue;
								widebandChannel.setChanelIndex(wmChannelId,
										vlinks[i].getVlinkIndex());
								if (isLogAll) {
									lclLogCat.info(" Inseting WB channel:"
											+ widebandChannel);
								}
								con.insertChannelToVlink(vlinks[i],
										widebandChannel, deviceIndex);
							} else if (widebandChannel != null
									&& widebandChannel.isModified()) {
								if (isLogAll) {
									lclLogCat.info(" Modifying WB channel:"
											+ widebandChannel);
								}
								con.modifyChannelStatement(vlinks[i],
										widebandChannel);
							} else if (widebandChannel != null
									&& widebandChannel.isDeleted()) {
								// do nothing it is already been deleted
							}
						}
					}
				} else if (vlinks[i].isDeleted()) {
					// already in deleting stage
					continue;
				} else
					lclLogCat.error("vlink failed to set its new state in DB "
							+ vlinks[i].toString());

				if ((i + 1) % lclNumOfVlinkOperationForCommit == 0) {
					con.commit();
				}
			}
			con.commit();


		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			result = -1;
		} finally {
			// Closes the result set and returns the connection on every path, including the
			// reduced-range exception.
			safeClose(rs, null, con);
		}
		return result;
	}


}
