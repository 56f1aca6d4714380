package standin.cm;

import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;
import com.lorsaza.management.framework.rdr.server.RDRServer;
import com.lorsaza.management.framework.rdr.server.RdrHandler;

import org.apache.log4j.Logger;

/**
 * Stand-in for the Collection Manager's categorizer (a host that is not rebuilt): it takes the RDRs the SCEs send
 * to the CM on this program's RDR server (TCP port: system property standin.cm.rdr.port, default the RDR server's
 * 33000) and counts them; its current rate is the RDRs taken per second over the last RATE_SECONDS full seconds.
 */
public class Categorizer implements CategorizerMBean, RdrHandler {

	private static final Logger logcat = Logger.getLogger(Categorizer.class);
	private static final int RATE_SECONDS = 5;

	/** RDRs taken in each of the last seconds (slot: second modulo the length). */
	private final long[] perSecond = new long[RATE_SECONDS + 1];
	private final long[] slotSecond = new long[RATE_SECONDS + 1];
	private long rdrs;
	private final RDRServer server = new RDRServer(this);

	public Categorizer() {
		server.setRdrPort(Integer.getInteger("standin.cm.rdr.port", RDRServer.DEFAULT_RDR_PORT).intValue());
		if (!server.startServer()) {
			logcat.error("the categorizer takes no RDRs: port " + server.getRdrPort() + " is not free");
		}
	}

	public synchronized void handle(EncodedRDR rdr) {
		long second = System.currentTimeMillis() / 1000;
		int slot = (int) (second % perSecond.length);
		if (slotSecond[slot] != second) {
			slotSecond[slot] = second;
			perSecond[slot] = 0;
		}
		perSecond[slot]++;
		rdrs++;
	}

	public synchronized Float getCurrentRdrRate() {
		long now = System.currentTimeMillis() / 1000;
		long taken = 0;
		for (long second = now - RATE_SECONDS; second < now; second++) {
			int slot = (int) (second % perSecond.length);
			if (slotSecond[slot] == second) {
				taken += perSecond[slot];
			}
		}
		return new Float((float) taken / RATE_SECONDS);
	}

	public synchronized long getRdrs() {
		return rdrs;
	}
}
