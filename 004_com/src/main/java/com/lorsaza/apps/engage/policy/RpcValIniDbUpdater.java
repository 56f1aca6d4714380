package com.lorsaza.apps.engage.policy;

import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

import java.sql.SQLException;

import org.apache.log4j.Category;

/**
 * Updates the values.ini tables of a data collector (the Collection Manager) over RPC: it logs
 * into the collector's agent and calls the collector's valIniDBUpdate operation with the table.
 */
class RpcValIniDbUpdater implements ValIniDbAdapter {

	private static final Category logcat = Category.getInstance(RpcValIniDbUpdater.class);

	private static final String USER_NAME = "engage";

	private final String dc;

	private final int rpcPort;

	RpcValIniDbUpdater(String dc, int rpcPort) {
		this.dc = dc;
		this.rpcPort = rpcPort;
	}

	public boolean valIniDBUpdate(String filePath, String filename) throws SQLException, WrapperException {
		// The signature strings must name the remote parameter types exactly, so the right
		// valIniDBUpdate overload is chosen.
		return invoke(new Object[] { filePath, filename },
				new String[] { String.class.getName(), String.class.getName() });
	}

	public boolean valIniDBUpdate(Object[][] values) throws SQLException, WrapperException {
		// Object[][].class.getName() is "[[Ljava.lang.Object;", the JVM name of the
		// two-dimensional array type.
		return invoke(new Object[] { values }, new String[] { Object[][].class.getName() });
	}

	private boolean invoke(Object[] params, String[] signature) throws WrapperException {
		SessionObject session;
		try {
			// Each call opens its own session; the finally block below logs it out whether the
			// call succeeds or throws.
			session = LoginApiFactory.createLoginApi().loginRpc(USER_NAME, dc, rpcPort);
		} catch (Exception e) {
			// Only login failures are logged here; invocation failures are wrapped without
			// logging.
			logcat.error("login to " + dc + ":" + rpcPort + " failed", e);
			throw new WrapperException(e);
		}
		try {
			Object result = session.invoke(MBeanNames.DC_COLLECTOR, "valIniDBUpdate", params, signature);
			// Any result other than Boolean.TRUE, including null, counts as false.
			return Boolean.TRUE.equals(result);
		} catch (Exception e) {
			throw new WrapperException(e);
		} finally {
			session.logout();
		}
	}
}
