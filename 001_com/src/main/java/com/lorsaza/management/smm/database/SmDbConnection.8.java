package com.lorsaza.management.smm.database;

import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * Each query has one PreparedStatement that every call reuses. A call rebinds that statement's
 * parameters, so two calls running at the same time on one instance would overwrite each other's
 * values.
 */
public class SmDbConnection implements DbConnectionInterface {

	private static Logger logcat = Logger.getLogger(SmDbConnection.class);

	
	private PreparedStatement modifySubscribersVlinkTunableStatement;

	
	private PreparedStatement modifySubscribersCustomPropertyStatement;

	private PreparedStatement modifySubscribersGiaddrPropertyStatement;


	private PreparedStatement getSubsListRelatedToVlinksStatement;


	private PreparedStatement getSubsListRelatedToDeviceStatement;


	private PreparedStatement getSubsListRelatedToDeviceStatementIntroduced;


	private PreparedStatement getSubsListRelatedToDevicePerDirectionStatementIntroduced;

	private PreparedStatement getSubsListRelatedToDeviceStatementPerDirection;

	private PreparedStatement getSubsListRelatedToDeviceWithoutTunablesStatementIntroduced;

	private PreparedStatement getSubsListRelatedToDeviceWithoutTunablesStatement;

	private PreparedStatement getPartialVlinkSubsRelatedToDeviceStatement;

	private PreparedStatement getAllSubsRelatedToDeviceStatement;

	private PreparedStatement getFullVlinkSubsRelatedToDeviceStatement;

	private PreparedStatement getDocsis2SubsRelatedToDeviceStatement;

	private PreparedStatement getDocsis3SubsRelatedToDeviceStatement;

	private PreparedStatement getPartialVlinkSubsRelatedToDeviceStatementIntroduced;
	
	private PreparedStatement getAllSubsRelatedToDeviceStatementIntroduced;

	private PreparedStatement getFullVlinkSubsRelatedToDeviceStatementIntroduced;

	private PreparedStatement getDocsis2SubsRelatedToDeviceStatementIntroduced;

	private PreparedStatement getDocsis3SubsRelatedToDeviceStatementIntroduced;

	
	private PreparedStatement getSubsDataRelatedToVlinksStatement;

	
	private PreparedStatement getSubsDataRelatedToCustomPropertyStatement;

	private PreparedStatement pushFreeVlinkIndexStatement;
	private PreparedStatement getNumberOfFreeVlinkIndicesStatement; 

	
	private PreparedStatement insertDeviceStatement;

	
	private PreparedStatement insertVLinkInDeviceStatementStatement;

	
	private PreparedStatement deleteDeviceStatement;

	
	private PreparedStatement modifyVlinksToOtherDeviceStatement;

	
	private PreparedStatement deleteDeviceIndexStatement;
	
	
	private PreparedStatement insertChannelToVlinkStatement;

	/**
	 * Returns an open ResultSet on the shared statement. Read it fully before this statement is
	 * run again.
	 */
	public ResultSet getNumberOfFreeVlinkIndices() throws SQLException {
		return executeQuery(getNumberOfFreeVlinkIndicesStatement);
	}

	
	/**
	 * The timestamp is milliseconds since the epoch, wrapped into a SQL Timestamp. Returns the row
	 * count from executeUpdate.
	 */
	public int pushFreeVlinkIndex(int vlinkIndex, long timestamp) throws SQLException {
		Timestamp ts = new Timestamp(timestamp);
		pushFreeVlinkIndexStatement.setInt(1, vlinkIndex);
		pushFreeVlinkIndexStatement.setTimestamp(2, ts);
		return executeUpdate(pushFreeVlinkIndexStatement);
	}

	
	/**
	 * Device index is slot 1 and sce index slot 2, which is the reverse of the argument order. The
	 * device IP is stored as a long.
	 */
	public int insertDevice(String aliases, short sceIndex, int deviceIndex, short upFactor, 
			short downFactor, short type, long deviceIP, String sysDeviceName) throws SQLException {	

		insertDeviceStatement.setInt(1, deviceIndex);
		insertDeviceStatement.setShort(2, sceIndex);
		insertDeviceStatement.setString(3, aliases);
		insertDeviceStatement.setShort(4, upFactor);
		insertDeviceStatement.setShort(5, downFactor);
		insertDeviceStatement.setShort(6, type);
		insertDeviceStatement.setLong(7, deviceIP);
		insertDeviceStatement.setString(8, sysDeviceName);
		
		return executeUpdate(insertDeviceStatement);
	}

	
	public void insertVlinkInDevice(VLinkData.DeviceVLinks deviceVlink, int deviceIndex) throws SQLException {
		insertVLinkInDeviceStatementStatement.setInt(1, deviceVlink.getVlinkIndex());
		insertVLinkInDeviceStatementStatement.setString(2, deviceVlink.getName());
		insertVLinkInDeviceStatementStatement.setInt(3, deviceIndex);
		// The interface index is stored as the byte array returned by intToByteArray, not as an
		// integer column. Readers of this column must decode it the same way.
		insertVLinkInDeviceStatementStatement.setBytes(4, intToByteArray(deviceVlink.getIfIndex()));
		insertVLinkInDeviceStatementStatement.setShort(5, deviceVlink.getDirection());
		insertVLinkInDeviceStatementStatement.setLong(6, deviceVlink.getIfSpeed());
		insertVLinkInDeviceStatementStatement.setInt(7, deviceVlink.getParentId());
		executeUpdate(insertVLinkInDeviceStatementStatement);
	}

	
	/**
	 * The channel row is keyed by device index, vlink index and direction, in that slot order.
	 */
	public void insertChannelToVlink(VLinkData.DeviceVLinks deviceVlink, DeviceChannel channel, int deviceIndex) throws SQLException {
		insertChannelToVlinkStatement.setInt(1, deviceIndex);
		insertChannelToVlinkStatement.setInt(2, deviceVlink.getVlinkIndex());
		insertChannelToVlinkStatement.setShort(3, deviceVlink.getDirection());
		insertChannelToVlinkStatement.setShort(4, channel.getType());
		insertChannelToVlinkStatement.setInt(5, channel.getChannelIndex());
		insertChannelToVlinkStatement.setString(6, channel.getChannelSetIndex());
		insertChannelToVlinkStatement.setString(7, channel.getName());
		insertChannelToVlinkStatement.setLong(8, channel.getPir());
		insertChannelToVlinkStatement.setLong(9, channel.getCir());
		
		// The guard skips building this long message string when debug logging is off.
		if (logcat.isDebugEnabled()) {
			logcat.debug("Inserting a channel in to DB with value: "
					+ " device index: " + deviceIndex
					+ " Direction: " + deviceVlink.getDirection() 
					+ " vlink index: " + deviceVlink.getVlinkIndex()
					+ " channel type: " + channel.getType()
					+ " Channel index: " + channel.getChannelIndex()
					+ " Channel name: " + channel.getName()
					+ " Channel set index: " + channel.getChannelSetIndex()
					+ " PIR: " + channel.getPir()
					+ " CIR: " + channel.getCir());
		}
		
		
		executeUpdate(insertChannelToVlinkStatement);
	}
	
	
	/**
	 * This runs the statement directly rather than through executeUpdate. It reads the warnings
	 * itself and returns no row count, unlike deleteDeviceIndexStatement.
	 */
	public final void deleteDeviceStatement(int nameIndex) throws SQLException {
		deleteDeviceStatement.setInt(1, nameIndex);
		deleteDeviceStatement.executeUpdate();
		SQLWarning warn = deleteDeviceStatement.getWarnings();
	    reportSQLWarning(warn);
	}

	
	/**
	 * The previous device index is bound first and the new one second. Swapping the arguments
	 * reverses the direction of the move.
	 */
	public final void modifyVlinksToOtherDevice(int prevDeviceIdx, int newDeviceIdx) throws SQLException {
		modifyVlinksToOtherDeviceStatement.setInt(1, prevDeviceIdx);
		modifyVlinksToOtherDeviceStatement.setInt(2, newDeviceIdx);
		reportSQLWarning(modifyVlinksToOtherDeviceStatement.getWarnings());
	}

	
	/**
	 * Returns the number of rows removed. Zero means no row matched the index.
	 */
	public final int deleteDeviceIndexStatement(int nameIndex) throws SQLException {
		deleteDeviceIndexStatement.setInt(1, nameIndex);
		return executeUpdate(deleteDeviceIndexStatement);
	}

	/** Subscribers - Vlinks **/

	
	public final int modifySubscribersVlinkTunable(int vlinkNewValue, short customPropIndex, 
			long customPropValue, short directionTunableValue, int vlinkCurrentValue) throws SQLException {
		// The new vlink value is bound first and the current value last. The three filter values
		// sit between them.
		modifySubscribersVlinkTunableStatement.setInt(1, vlinkNewValue);
		modifySubscribersVlinkTunableStatement.setShort(2, customPropIndex);
		modifySubscribersVlinkTunableStatement.setLong(3, customPropValue);
		modifySubscribersVlinkTunableStatement.setShort(4, directionTunableValue);
		modifySubscribersVlinkTunableStatement.setInt(5, vlinkCurrentValue);
		return executeUpdate(modifySubscribersVlinkTunableStatement);
	}

	/**
	 * Binds the new vlink value and the custom property pair, with no direction or current-vlink
	 * filter.
	 */
	public final int modifySubscribersCustomProperty(int vlinkNewValue, short customPropIndex, 
			long customPropValue) throws SQLException {
		modifySubscribersCustomPropertyStatement.setInt(1, vlinkNewValue);
		modifySubscribersCustomPropertyStatement.setShort(2, customPropIndex);
		modifySubscribersCustomPropertyStatement.setLong(3, customPropValue);
		return executeUpdate(modifySubscribersCustomPropertyStatement);
	}
	
	

	/**
	 * The binding order differs from the argument order. The new value goes in slot 1, the
	 * property index in slot 2 and the previous value in slot 3. Keep this order matched to the
	 * placeholders of the statement, not to the method signature.
	 */
	public final int modifySubscribersGiaddrProperty(long prevGiaddrVal, long newGiaddrVal, 
			short giaddrPropIndex) throws SQLException {
		modifySubscribersGiaddrPropertyStatement.setLong(1, newGiaddrVal);
		modifySubscribersGiaddrPropertyStatement.setShort(2, giaddrPropIndex);
		modifySubscribersGiaddrPropertyStatement.setLong(3, prevGiaddrVal);
		return executeUpdate(modifySubscribersGiaddrPropertyStatement);
	}


	
	/**
	 * The chunk size is bound first and the iteration key sixth. Paging through results means
	 * calling again with the key taken from the last row of the previous chunk.
	 */
	public final ResultSet getSubsDataRelatedToVlinks(int chunkSize, short customPropIndex, long customPropValue,
			short directionTunableValue, int vlinkCurrentValue, String iter) throws SQLException {
		getSubsDataRelatedToVlinksStatement.setInt(1, chunkSize);
		getSubsDataRelatedToVlinksStatement.setShort(2, customPropIndex);
		getSubsDataRelatedToVlinksStatement.setLong(3, customPropValue);
		getSubsDataRelatedToVlinksStatement.setShort(4, directionTunableValue);
		getSubsDataRelatedToVlinksStatement.setInt(5, vlinkCurrentValue);
		getSubsDataRelatedToVlinksStatement.setString(6, iter);
		return executeQuery(getSubsDataRelatedToVlinksStatement);
	}

	
	/**
	 * This is the same paging scheme as getSubsDataRelatedToVlinks, but without the direction and
	 * vlink filters. The iteration key is bound fourth.
	 */
	public final ResultSet getSubsDataRelatedToCustomProperty(int chunkSize, short customPropIndex, long customPropValue,
			String iter) throws SQLException {
		getSubsDataRelatedToCustomPropertyStatement.setInt(1, chunkSize);
		getSubsDataRelatedToCustomPropertyStatement.setShort(2, customPropIndex);
		getSubsDataRelatedToCustomPropertyStatement.setLong(3, customPropValue);
		getSubsDataRelatedToCustomPropertyStatement.setString(4, iter);
		return executeQuery(getSubsDataRelatedToCustomPropertyStatement);
	}
	
	
	/**
	 * This pages like getSubsDataRelatedToVlinks and also binds a prefix string in slot 7.
	 */
	public final ResultSet getSubsListRelatedToVlinks(int chunkSize, short customPropIndex, long customPropValue,
			short directionTunableValue, int vlinkCurrentValue, String iter, String prefix) throws SQLException {
		getSubsListRelatedToVlinksStatement.setInt(1, chunkSize);		
		getSubsListRelatedToVlinksStatement.setShort(2, customPropIndex);
		getSubsListRelatedToVlinksStatement.setLong(3, customPropValue);
		getSubsListRelatedToVlinksStatement.setShort(4, directionTunableValue);
		getSubsListRelatedToVlinksStatement.setInt(5, vlinkCurrentValue);
		getSubsListRelatedToVlinksStatement.setString(6, iter);
		getSubsListRelatedToVlinksStatement.setString(7, prefix);
		return executeQuery(getSubsListRelatedToVlinksStatement);
	}

	
	/**
	 * The flag picks between two statements with the same four-parameter layout. Both branches
	 * must bind identically.
	 */
	public final ResultSet getSubsListRelatedToDevice(short customPropIndex, long customPropValue,
			short upDirectionTunableIndex, short downDirectionTunableIndex, boolean isIntroducedSubscribers) throws SQLException {
		
		if (isIntroducedSubscribers) {
			getSubsListRelatedToDeviceStatementIntroduced.setShort(1, customPropIndex);
			getSubsListRelatedToDeviceStatementIntroduced.setLong(2, customPropValue);
			getSubsListRelatedToDeviceStatementIntroduced.setShort(3, upDirectionTunableIndex);
			getSubsListRelatedToDeviceStatementIntroduced.setShort(4, downDirectionTunableIndex);
			return executeQuery(getSubsListRelatedToDeviceStatementIntroduced);

		} else {
			getSubsListRelatedToDeviceStatement.setShort(1, customPropIndex);
			getSubsListRelatedToDeviceStatement.setLong(2, customPropValue);
			getSubsListRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
			getSubsListRelatedToDeviceStatement.setShort(4, downDirectionTunableIndex);
			return executeQuery(getSubsListRelatedToDeviceStatement);
		}		
	}

	/**
	 * Same flag choice as getSubsListRelatedToDevice. Here slots 3 and 4 carry direction values
	 * rather than tunable indices.
	 */
	public final ResultSet getSubsRelatedToDeviceWithoutTunables(short customPropIndex, long customPropValue,
			short upDirection, short downDirection, boolean isIntroducedSubscribers) throws SQLException {
		
		if (isIntroducedSubscribers) {
			getSubsListRelatedToDeviceWithoutTunablesStatementIntroduced.setShort(1, customPropIndex);
			getSubsListRelatedToDeviceWithoutTunablesStatementIntroduced.setLong(2, customPropValue);
			getSubsListRelatedToDeviceWithoutTunablesStatementIntroduced.setShort(3, upDirection);
			getSubsListRelatedToDeviceWithoutTunablesStatementIntroduced.setShort(4, downDirection);
			return executeQuery(getSubsListRelatedToDeviceWithoutTunablesStatementIntroduced);

		} else {
			getSubsListRelatedToDeviceWithoutTunablesStatement.setShort(1, customPropIndex);
			getSubsListRelatedToDeviceWithoutTunablesStatement.setLong(2, customPropValue);
			getSubsListRelatedToDeviceWithoutTunablesStatement.setShort(3, upDirection);
			getSubsListRelatedToDeviceWithoutTunablesStatement.setShort(4, downDirection);
			return executeQuery(getSubsListRelatedToDeviceWithoutTunablesStatement);
		}		
	}
	
	
	/**
	 * The per-direction variant binds only one tunable index, in slot 3.
	 */
	public final ResultSet getSubsListRelatedToDevicePerDirection(short customPropIndex, long customPropValue,
			short directionTunableIndex, boolean isIntroducedSubscribers) throws SQLException {

		if (isIntroducedSubscribers) {
			getSubsListRelatedToDevicePerDirectionStatementIntroduced.setShort(1, customPropIndex);
			getSubsListRelatedToDevicePerDirectionStatementIntroduced.setLong(2, customPropValue);
			getSubsListRelatedToDevicePerDirectionStatementIntroduced.setShort(3, directionTunableIndex);
			return executeQuery(getSubsListRelatedToDevicePerDirectionStatementIntroduced);

		} else {
			getSubsListRelatedToDeviceStatementPerDirection.setShort(1, customPropIndex);
			getSubsListRelatedToDeviceStatementPerDirection.setLong(2, customPropValue);
			getSubsListRelatedToDeviceStatementPerDirection.setShort(3, directionTunableIndex);
			return executeQuery(getSubsListRelatedToDeviceStatementPerDirection);
		}		
	}

	
	/**
	 * The down-direction index is bound with setInt while the other values use setShort, so the
	 * statement's fourth placeholder receives an int.
	 */
	public final ResultSet getPartialVlinkSubsRelatedToDevice(short customPropIndex, long customPropValue,
			short upDirectionTunableIndex, short downDirectionTunableIndex, boolean isIntroducedSubscribers) throws SQLException {
		if (isIntroducedSubscribers) {
			
			getPartialVlinkSubsRelatedToDeviceStatementIntroduced.setShort(1, customPropIndex);
			getPartialVlinkSubsRelatedToDeviceStatementIntroduced.setLong(2, customPropValue);
			getPartialVlinkSubsRelatedToDeviceStatementIntroduced.setShort(3, upDirectionTunableIndex);
			getPartialVlinkSubsRelatedToDeviceStatementIntroduced.setInt(4, downDirectionTunableIndex);
			return executeQuery(getPartialVlinkSubsRelatedToDeviceStatementIntroduced);

		} else {
			getPartialVlinkSubsRelatedToDeviceStatement.setShort(1, customPropIndex);
			getPartialVlinkSubsRelatedToDeviceStatement.setLong(2, customPropValue);
			getPartialVlinkSubsRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
			getPartialVlinkSubsRelatedToDeviceStatement.setInt(4, downDirectionTunableIndex);
			return executeQuery(getPartialVlinkSubsRelatedToDeviceStatement);
		}
	}

	/**
	 * Only the property index and value are bound here. The two tunable index arguments are
	 * accepted but never passed to either statement.
	 */
	public final ResultSet getAllSubsRelatedToDevice(short customPropIndex, long customPropValue,
			short upDirectionTunableIndex, short downDirectionTunableIndex, boolean isIntroducedSubscribers) throws SQLException {
		if (isIntroducedSubscribers) {
			getAllSubsRelatedToDeviceStatementIntroduced.setShort(1, customPropIndex);
			getAllSubsRelatedToDeviceStatementIntroduced.setLong(2, customPropValue);
			return executeQuery(getAllSubsRelatedToDeviceStatementIntroduced);

		} else {
			getAllSubsRelatedToDeviceStatement.setShort(1, customPropIndex);
			getAllSubsRelatedToDeviceStatement.setLong(2, customPropValue);
			return executeQuery(getAllSubsRelatedToDeviceStatement);
		}	
	}
	
	
	/**
	 * Same layout as getPartialVlinkSubsRelatedToDevice. Slot 4 is bound as an int in both
	 * branches.
	 */
	public final ResultSet getFullVlinkSubsRelatedToDevice(short customPropIndex, long customPropValue, 
			short upDirectionTunableIndex, short downDirectionTunableIndex, boolean isIntroducedSubscribers) throws SQLException {
		if (isIntroducedSubscribers) {
			getFullVlinkSubsRelatedToDeviceStatementIntroduced.setShort(1, customPropIndex);
			getFullVlinkSubsRelatedToDeviceStatementIntroduced.setLong(2, customPropValue);
			getFullVlinkSubsRelatedToDeviceStatementIntroduced.setShort(3, upDirectionTunableIndex);
			getFullVlinkSubsRelatedToDeviceStatementIntroduced.setInt(4, downDirectionTunableIndex);
			return executeQuery(getFullVlinkSubsRelatedToDeviceStatementIntroduced);

		} else {
			getFullVlinkSubsRelatedToDeviceStatement.setShort(1, customPropIndex);
			getFullVlinkSubsRelatedToDeviceStatement.setLong(2, customPropValue);
			getFullVlinkSubsRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
			getFullVlinkSubsRelatedToDeviceStatement.setInt(4, downDirectionTunableIndex);
			return executeQuery(getFullVlinkSubsRelatedToDeviceStatement);
		}
	}
	
	
	/**
	 * Same four-slot layout as the other device queries, chosen by the introduced-subscribers
	 * flag.
	 */
	public final ResultSet getDocsis2SubsRelatedToDevice(short customPropIndex, long customPropValue,
			short upDirectionTunableIndex, short downDirectionTunableIndex, boolean isInroducedSubscribers) throws SQLException {
		if (isInroducedSubscribers) {
			getDocsis2SubsRelatedToDeviceStatementIntroduced.setShort(1, customPropIndex);
			getDocsis2SubsRelatedToDeviceStatementIntroduced.setLong(2, customPropValue);
			getDocsis2SubsRelatedToDeviceStatementIntroduced.setShort(3, upDirectionTunableIndex);
			getDocsis2SubsRelatedToDeviceStatementIntroduced.setInt(4, downDirectionTunableIndex);
			return executeQuery(getDocsis2SubsRelatedToDeviceStatementIntroduced);

		} else {
			getDocsis2SubsRelatedToDeviceStatement.setShort(1, customPropIndex);
			getDocsis2SubsRelatedToDeviceStatement.setLong(2, customPropValue);
			getDocsis2SubsRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
			getDocsis2SubsRelatedToDeviceStatement.setInt(4, downDirectionTunableIndex);
			return executeQuery(getDocsis2SubsRelatedToDeviceStatement);
		}
	}

	/**
	 * Same four-slot layout as getDocsis2SubsRelatedToDevice.
	 */
	public final ResultSet getDocsis3SubsRelatedToDevice(short customPropIndex, long customPropValue,
			short upDirectionTunableIndex, short downDirectionTunableIndex, boolean isIntroducedSubscribers) throws SQLException {
		if (isIntroducedSubscribers) {
			getDocsis3SubsRelatedToDeviceStatementIntroduced.setShort(1, customPropIndex);
			getDocsis3SubsRelatedToDeviceStatementIntroduced.setLong(2, customPropValue);
			getDocsis3SubsRelatedToDeviceStatementIntroduced.setShort(3, upDirectionTunableIndex);
			getDocsis3SubsRelatedToDeviceStatementIntroduced.setInt(4, downDirectionTunableIndex);
			return executeQuery(getDocsis3SubsRelatedToDeviceStatementIntroduced);

		} else {
			getDocsis3SubsRelatedToDeviceStatement.setShort(1, customPropIndex);
			getDocsis3SubsRelatedToDeviceStatement.setLong(2, customPropValue);
			getDocsis3SubsRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
			getDocsis3SubsRelatedToDeviceStatement.setInt(4, downDirectionTunableIndex);
			return executeQuery(getDocsis3SubsRelatedToDeviceStatement);
		}
	}
	
}
