/*
 * Packs a package index, a service id and a time-frame value into one 32-bit number and holds it
 * as a single-address IP range, keeping the three source objects alongside it. The constructor
 * computes the number with to32bitEncoding and passes it to IPRange with prefix length 32.
 * fromIPRange works the other way: it cuts an arbitrary range's two bounds into service, package
 * and time-frame index bounds, fetches the objects at those indexes through helpers that skip
 * missing entries, and builds one key for every combination.
 */
package com.lorsaza.apps.engage.apply;

import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceArray;
import com.lorsaza.apps.engage.policy.TimeFrame;
import com.lorsaza.apps.framework.commons.IPRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a 32-bit number encoding a package, an IP service and a
 * time-frame, stored as a single-address IP range.
 */

public class RuleResolutionKey extends IPRange {
	private final Package pkg;

	private final Service srv;

	private final TimeFrame timeFrame;

	/**
	 * The service id goes in shifted left by 6, the package index shifted left by 16, and the
	 * time-frame value unshifted, all ORed together; e.g. service 2, package 1, time frame 3 gives
	 * 128 | 65536 | 3 = 65667.
	 */
	public static long to32bitEncoding(final Package pkg, final Service srv,
			final TimeFrame timeFrame) {
		final long tfIdx = timeFrame.getIntValue();
		final long srvIdx = srv.getNumericId();
		final long pkgIdx = pkg.getPackageIndex();

		final long menuRuleIndex = (((srvIdx << SERVICE_INDEX_LEFT_SHIFT) | (pkgIdx << PACKAGE_INDEX_LEFT_SHIFT)) | tfIdx);
		return menuRuleIndex;
	}

	private static final int PACKAGE_INDEX_LEFT_SHIFT = 16;

	private static final int SERVICE_INDEX_LEFT_SHIFT = 6;

	/**
	 * Expands an IP range into all keys whose package, service and time-frame
	 * fall within the range's bounds.
	 * <br>
	 * Encoding: <br>
	 * <ol>
	 * <li> 6 bits represent the Time-Frame </li>
	 * <li> 16 bits represent the Package </li>
	 * <li> 10 bits represent the Service Index </li>
	 * </ol>
	 */
	public static List fromIPRange(final IPRange range,
			final PackageArray packages, final ServiceArray services,
			final TimeFrame[] timeFrames) {

		final List result = new java.util.ArrayList();

		// 63 keeps the low 6 bits; 4194303 is 2^22 - 1 and keeps the low 22 bits.
		final long TIME_FRAME_MASK = 63;
		final long PACKAGE_MASK = 4194303;

		/*
		 * #1 - resolve service range by splitting range's start bound and end
		 * bound
		 */

		int srvFirstId = (int) (range.getMinIpAddr() >> 22);
		// The service bounds are the bits above bit 22 of each bound; e.g. a minimum of 0x00C00000
		// gives service 3.
		int srvLastId = (int) (range.getMaxIpAddr() >> 22);

		final int numServices = services.getNumOfUsedServices();

		// An upper bound above the used-service count is pulled down to the count minus one.
		srvLastId = (srvLastId > numServices) ? numServices - 1 : srvLastId;

		/*
		 * #2 - resolve package range by splitting range's bounds
		 */

		int pkgFirstId = ((int) (PACKAGE_MASK & range.getMinIpAddr())) >> 6;
		// The package bounds are the low 22 bits of each bound with their low 6 bits dropped.
		int pkgLastId = ((int) (PACKAGE_MASK & range.getMaxIpAddr())) >> 6;

		final int numPkgs = packages.getSize();
		pkgLastId = pkgLastId > numPkgs ? numPkgs - 1 : pkgLastId;

		/*
		 * #3 - resolve time frame range by splitting range's bounds
		 */

		int tfFirstId = (int) (TIME_FRAME_MASK & range.getMinIpAddr());
		// The time-frame bounds are the low 6 bits and are limited to the array length later, in
		// getTimeFramesInRange.
		int tfLastId = (int) (TIME_FRAME_MASK & range.getMaxIpAddr());

		final List servicesInRange = getServicesInRange(services, srvFirstId,
				srvLastId);
		final List packagesInRange = getPackagesInRange(packages, pkgFirstId,
				pkgLastId);
		final List timeFramesInRange = getTimeFramesInRange(timeFrames,
				tfFirstId, tfLastId);

		// The result holds packages × services × time frames keys, with package outermost and time
		// frame innermost; if any of the three lists is empty, the result is empty.
		for (final Iterator pkgIter = packagesInRange.iterator(); pkgIter
				.hasNext();) {
			final Package pkg = (Package) pkgIter.next();

			for (final Iterator srvIter = servicesInRange.iterator(); srvIter
					.hasNext();) {
				final Service srv = (Service) srvIter.next();

				for (final Iterator tfIter = timeFramesInRange.iterator(); tfIter
						.hasNext();) {
					final TimeFrame tf = (TimeFrame) tfIter.next();

					result.add(new RuleResolutionKey(pkg, srv, tf));
				}
			}
		}

		return result;
	}

	public RuleResolutionKey(final Package pkg, final Service srv,
			final TimeFrame timeFrame) {
		// Prefix length 32 makes the range cover exactly the encoded address.
		super(RuleResolutionKey.to32bitEncoding(pkg, srv, timeFrame),
				(byte) 32);

		this.pkg = pkg;
		this.srv = srv;
		this.timeFrame = timeFrame;
	}

	public Package getPkg() {
		return pkg;
	}

	public Service getSrv() {
		return srv;
	}

	public TimeFrame getTimeFrame() {
		return timeFrame;
	}

	private static List getServicesInRange(final ServiceArray services,
			final int firstId, final int lastId) {
		// If lastId is more than one below firstId, the capacity is negative and the ArrayList
		// constructor throws IllegalArgumentException.
		final List list = new ArrayList(lastId - firstId + 1);

		for (int i = firstId; i <= lastId; i++) {
			try {
				list.add(services.getAt(i));
			} catch (ItemNotFoundException e) {
				// Ids with no service are skipped, so the list can be shorter than the id span.
				continue;
			}
		}

		return list;
	}

	private static List getPackagesInRange(final PackageArray packages,
			final int firstId, final int lastId) {
		final List list = new ArrayList(lastId - firstId + 1);

		for (int i = firstId; i <= lastId; i++) {
			try {
				list.add(packages.getAt(i));
			} catch (ItemNotFoundException e) {
				continue;
			}
		}

		return list;
	}

	private static List getTimeFramesInRange(final TimeFrame[] timeFrames,
			final int firstId, final int lastId) {
		final List list = new java.util.ArrayList();

		// Indexes past the end of the array are ignored rather than failing.
		for (int i = firstId; i <= lastId && i < timeFrames.length; i++) {
			list.add(timeFrames[i]);
		}

		return list;
	}

	@Override
	public String toString() {
		// Package and service names are read from the stored objects, so both must be non-null.
		final StringBuilder sb = new StringBuilder("package = ");
		sb.append(getPkg().getName());
		sb.append(", service = ");
		sb.append(getSrv().getName());
		sb.append(", time frame = ");
		sb.append(getTimeFrame().getIntValue());
		return sb.toString();
	}

}
