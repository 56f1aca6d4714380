package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.ServiceList;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.impl.SvcElemOrderOfPriority;
import com.lorsaza.apps.framework.newapply.FormatAdaptor;
import com.lorsaza.apps.framework.newapply.IndexProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Gives the services of a classification configuration as the SCE reads them: the services by
 * index, and the service of every flow kind, one cell per protocol, zone, flavor and initiating
 * side (index {protocol, zone, flavor, side}; side 0 subscriber, 1 network; the default zone for
 * an address in no zone, flavor index 0 for no flavor).
 * <p>
 * A service element matches a cell when each part it names is the cell's (a part it leaves empty
 * matches any, as does the side "either"). Of the elements that match, the one that names the
 * part first in the order of priority wins; if both or neither name it, the next part decides,
 * then the side; a tie goes to the first in service list order. A cell no element matches gets
 * the default service.
 */
public class ServicesAdaptor {

	/**
	 * Flavor coordinate for no flavor; resolve() puts it before the flavors' own indexes.
	 */
	private static final int NO_FLAVOR_INDEX = 0;

	/**
	 * Only these two sides get cells; EITHER_SIDE is a matching wildcard, not a coordinate.
	 */
	private static final int[] SIDES = { InitiatingSide.SUBSCRIBER_SIDE, InitiatingSide.NETWORK_SIDE };

	private final ServiceList services;

	private final ProtocolList protocols;

	private final FlavorList flavors;

	private final ZonesAdaptor zonesAdaptor;

	/**
	 * Stays 0 unless setDefaultServiceIndex is called before the first getResolutionCells call.
	 */
	private int defaultServiceIndex;

	/**
	 * The order used when setOrderOfPriority is never called; it must not be set to null, because
	 * rank() switches on it.
	 */
	private SvcElemOrderOfPriority orderOfPriority = SvcElemOrderOfPriority.ZONE_FLAVOR_PROTOCOL;

	/**
	 * Cached by getResolutionCells; setters called after the first build do not change it.
	 */
	private List resolutionCells;

	public ServicesAdaptor(ServiceList services, ProtocolList protocols, FlavorList flavors, ZonesAdaptor zonesAdaptor) {
		this.services = services;
		this.protocols = protocols;
		this.flavors = flavors;
		this.zonesAdaptor = zonesAdaptor;
	}

	public void setDefaultServiceIndex(int defaultServiceIndex) {
		this.defaultServiceIndex = defaultServiceIndex;
	}

	public void setOrderOfPriority(SvcElemOrderOfPriority orderOfPriority) {
		this.orderOfPriority = orderOfPriority;
	}

	/**
	 * @return the services, in service list order
	 */
	public List getServices() {
		return services.getServices();
	}

	/**
	 * @return a format adaptor that writes every service as in use
	 */
	public FormatAdaptor getStatusFormatAdaptor() {
		return new FormatAdaptor() {
			public Object format(Object obj) {
				return Boolean.TRUE;
			}
		};
	}

	/**
	 * @return the resolution cells (built on the first call, with the settings made until then)
	 */
	public List getResolutionCells() {
		if (resolutionCells == null) {
			resolutionCells = resolve();
		}
		return resolutionCells;
	}

	/**
	 * @return the index provider giving a resolution cell's index
	 */
	public IndexProvider getCellIndexProvider() {
		return new IndexProvider() {
			public Object getIndex(Object element) {
				return ((Cell) element).getIndex();
			}
		};
	}

	/**
	 * @return the format adaptor giving a resolution cell's service index
	 */
	public FormatAdaptor getCellServiceFormatAdaptor() {
		return new FormatAdaptor() {
			public Object format(Object obj) {
				return new Integer(((Cell) obj).getServiceIndex());
			}
		};
	}

	/**
	 * Cells = protocols × (zones + 1) × (flavors + 1) × 2. For example, 3 protocols, 2 zones and 4
	 * flavors give 3 × 3 × 5 × 2 = 90 cells, ordered by protocol, then zone, then flavor, then
	 * side.
	 */
	private List resolve() {
		List zoneIndexes = new ArrayList();
		// The default zone comes first. Only elements naming no zone match its cells, unless some
		// zone's index equals the default id.
		zoneIndexes.add(new Integer(zonesAdaptor.getDefaultZoneId()));
		for (Iterator iter = zonesAdaptor.getZones().iterator(); iter.hasNext();) {
			zoneIndexes.add(new Integer(((Zone) iter.next()).getIndex()));
		}
		List flavorIndexes = new ArrayList();
		flavorIndexes.add(new Integer(NO_FLAVOR_INDEX));
		for (Iterator iter = flavors.getFlavors().iterator(); iter.hasNext();) {
			flavorIndexes.add(new Integer(((Flavor) iter.next()).getIndex()));
		}

		List cells = new ArrayList();
		for (Iterator protocolIter = protocols.getProtocols().iterator(); protocolIter.hasNext();) {
			int protocol = ((Protocol) protocolIter.next()).getIndex();
			for (Iterator zoneIter = zoneIndexes.iterator(); zoneIter.hasNext();) {
				int zone = ((Integer) zoneIter.next()).intValue();
				for (Iterator flavorIter = flavorIndexes.iterator(); flavorIter.hasNext();) {
					int flavor = ((Integer) flavorIter.next()).intValue();
					for (int s = 0; s < SIDES.length; s++) {
						int[] index = new int[] { protocol, zone, flavor, SIDES[s] };
						// Each cell is resolved on its own, so the cost grows with cells × service
						// elements.
						cells.add(new Cell(index, findService(index)));
					}
				}
			}
		}
		return cells;
	}

	/**
	 * @return the index of the service whose element wins the cell, or the default service index
	 */
	private int findService(int[] cell) {
		Service best = null;
		int[] bestRank = null;
		for (Iterator srvIter = services.getServices().iterator(); srvIter.hasNext();) {
			Service service = (Service) srvIter.next();
			for (Iterator elemIter = service.getServiceElements().iterator(); elemIter.hasNext();) {
				ServiceElement element = (ServiceElement) elemIter.next();
				if (!matches(element, cell)) {
					continue;
				}
				int[] rank = rank(element);
				// Strictly greater keeps the earlier winner on a tie, so service list order, then
				// element order within a service, decides.
				if (best == null || compare(rank, bestRank) > 0) {
					best = service;
					bestRank = rank;
				}
			}
		}
		// The default applies only when nothing matches. An element with no parts and side
		// EITHER_SIDE matches every cell, so the default is then never used.
		return best == null ? defaultServiceIndex : best.getIndex();
	}

	/**
	 * Parts are compared by index, not by identity. The element's initiating side must not be
	 * null, since its getValue is read.
	 */
	private static boolean matches(ServiceElement element, int[] cell) {
		return (element.getProtocol() == null || element.getProtocol().getIndex() == cell[0])
				&& (element.getZone() == null || element.getZone().getIndex() == cell[1])
				&& (element.getFlavor() == null || element.getFlavor().getIndex() == cell[2])
				&& (element.getInitiatingSide() == InitiatingSide.EITHER_SIDE_LITERAL
						|| element.getInitiatingSide().getValue() == cell[3]);
	}

	/**
	 * @return 1 or 0 for each part the element names, in the order of priority, then the side
	 */
	private int[] rank(ServiceElement element) {
		// A part counts only for being named, not for which value it names. For example, with
		// ZONE_FLAVOR_PROTOCOL an element naming zone and protocol ranks {1, 0, 1, side}, which
		// beats one naming flavor and protocol, {0, 1, 1, side}.
		int protocol = element.getProtocol() != null ? 1 : 0;
		int zone = element.getZone() != null ? 1 : 0;
		int flavor = element.getFlavor() != null ? 1 : 0;
		int side = element.getInitiatingSide() != InitiatingSide.EITHER_SIDE_LITERAL ? 1 : 0;
		// Five orders are listed; default gives protocol, flavor, zone, the one remaining
		// permutation.
		switch (orderOfPriority) {
		case ZONE_FLAVOR_PROTOCOL:
			return new int[] { zone, flavor, protocol, side };
		case ZONE_PROTOCOL_FLAVOR:
			return new int[] { zone, protocol, flavor, side };
		case FLAVOR_ZONE_PROTOCOL:
			return new int[] { flavor, zone, protocol, side };
		case FLAVOR_PROTOCOL_ZONE:
			return new int[] { flavor, protocol, zone, side };
		case PROTOCOL_ZONE_FLAVOR:
			return new int[] { protocol, zone, flavor, side };
		default:
			return new int[] { protocol, flavor, zone, side };
		}
	}

	/**
	 * Lexicographic over arrays of equal length; entries are 0 or 1, so the subtraction cannot
	 * overflow.
	 */
	private static int compare(int[] first, int[] second) {
		for (int i = 0; i < first.length; i++) {
			if (first[i] != second[i]) {
				return first[i] - second[i];
			}
		}
		return 0;
	}

	/**
	 * One flow kind and the service it is classified to.
	 */
	public static class Cell {

		/**
		 * Kept as given and returned by getIndex without a copy, so callers must not change it.
		 */
		private final int[] index;

		private final int serviceIndex;

		Cell(int[] index, int serviceIndex) {
			this.index = index;
			this.serviceIndex = serviceIndex;
		}

		public int[] getIndex() {
			return index;
		}

		public int getServiceIndex() {
			return serviceIndex;
		}
	}
}
