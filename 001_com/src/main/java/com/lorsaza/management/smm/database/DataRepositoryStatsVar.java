/*
 * Publishes seven counts from the data repository. Each field is an inner StatsVarAttribute
 * subclass, built with a fixed counter name when this object is constructed. Each one overrides
 * getCounterValue to fetch the repository from DBFactory and return one of its counts. Three of
 * them (VPNs, MPLS VPNs and non-full-range tunneled mappings) call repository methods that can
 * throw DomainNotFoundException, and they report 0 in that case. close calls close on all seven in
 * turn.
 */
package com.lorsaza.management.smm.database;

import com.lorsaza.management.framework.agent.StatsVarAttribute;
import com.lorsaza.management.smm.DomainNotFoundException;

public class DataRepositoryStatsVar {

	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * Every counter name is a fixed string with the prefix "DataRepository." and is handed to the
	 * StatsVarAttribute constructor.
	 */
	private NumOfSubsStatsVar numOfSubsStatsVar = new NumOfSubsStatsVar("DataRepository.Subscribers");
	private NumOfCommunityMappingsStatsVar numOfCommunityMappingsStatsVar = new NumOfCommunityMappingsStatsVar("DataRepository.CommunityMappings");
	private NumOfTunneledMappingsStatsVar numOfTunneledMappingsStatsVar = new NumOfTunneledMappingsStatsVar("DataRepository.TunneledMappings");
	private NumOfVPNsTblStatsVar numOfVPNsTblStatsVar = new NumOfVPNsTblStatsVar("DataRepository.VPNs");
	private NumOfMplsVPNsTblStatsVar numOfMplsVPNsTblStatsVar = new NumOfMplsVPNsTblStatsVar("DataRepository.MplsVPNs");
	private NumOfNonFullRangeTunneledMappingsTblStatsVar numOfNonFullRangeTunneledMappingsTblStatsVar = new NumOfNonFullRangeTunneledMappingsTblStatsVar("DataRepository.NonFullRangeTunneledMappings");
	private NumOfNetworkIDsTblStatsVar numOfNetworkIDsTblStatsVar = new NumOfNetworkIDsTblStatsVar("DataRepository.NetworkIDs");

	/**
	 * These classes are inner (non-static), so they can only be created through an enclosing
	 * DataRepositoryStatsVar instance, as the field initializers above do.
	 */
	public class NumOfSubsStatsVar extends StatsVarAttribute {

		protected NumOfSubsStatsVar(String counterName) {
			super(counterName);
		}

		@Override
		protected long getCounterValue() {
			// The repository is looked up through DBFactory on every read rather than held in a
			// field, so the count follows whatever repository DBFactory returns at that moment.
			return DBFactory.getDataRepository().getNumOfSubscribers();
		}

		@Override
		public String toString() {
			return super.toString();
		}

	}

	public class NumOfCommunityMappingsStatsVar extends StatsVarAttribute {

		protected NumOfCommunityMappingsStatsVar(String counterName) {
			super(counterName);
		}

		@Override
		protected long getCounterValue() {
			return DBFactory.getDataRepository().getNumOfCommunitiesMappings();
		}

		@Override
		public String toString() {
			return super.toString();
		}

	}

	public class NumOfTunneledMappingsStatsVar extends StatsVarAttribute {

		protected NumOfTunneledMappingsStatsVar(String counterName) {
			super(counterName);
		}

		@Override
		protected long getCounterValue() {
			return DBFactory.getDataRepository().getNumOfTunneledMappings();
		}

		@Override
		public String toString() {
			return super.toString();
		}

	}

	public class NumOfVPNsTblStatsVar extends StatsVarAttribute {

		protected NumOfVPNsTblStatsVar(String counterName) {
			super(counterName);
		}

		@Override
		protected long getCounterValue() {
			// Null is passed as the repository method's argument. A DomainNotFoundException is
			// swallowed and control falls through to return 0, so a failed lookup reads the same
			// as an empty table.
			try {
				return DBFactory.getDataRepository().getNumOfVpns(null);
			} catch (DomainNotFoundException e) {
			}
			return 0;
		}

		@Override
		public String toString() {
			return super.toString();
		}

	}


	public class NumOfMplsVPNsTblStatsVar extends StatsVarAttribute {

		protected NumOfMplsVPNsTblStatsVar(String counterName) {
			super(counterName);
		}

		@Override
		protected long getCounterValue() {
			try {
				return DBFactory.getDataRepository().getNumberOfMplsVpns(null);
			} catch (DomainNotFoundException e) {
			}
			return 0;
		}

		@Override
		public String toString() {
			return super.toString();
		}

	}

	public class NumOfNonFullRangeTunneledMappingsTblStatsVar extends StatsVarAttribute {

		protected NumOfNonFullRangeTunneledMappingsTblStatsVar(String counterName) {
			super(counterName);
		}

		@Override
		protected long getCounterValue() {
			try {
				return DBFactory.getDataRepository().getNumOfNonFullRangeTunneledMappings(null);
			} catch (DomainNotFoundException e) {
			}
			return 0;
		}

		@Override
		public String toString() {
			return super.toString();
		}

	}

	public class NumOfNetworkIDsTblStatsVar extends StatsVarAttribute {

		protected NumOfNetworkIDsTblStatsVar(String counterName) {
			super(counterName);
		}

		@Override
		protected long getCounterValue() {
			return DBFactory.getDataRepository().getNumOfNetworkIDs();
		}

		@Override
		public String toString() {
			return super.toString();
		}

	}


	/**
	 * Closes the seven counters in declaration order. An unchecked exception from one close would
	 * leave the ones after it unclosed.
	 */
	public void close()
	{
		numOfSubsStatsVar.close();
		numOfCommunityMappingsStatsVar.close();
		numOfTunneledMappingsStatsVar.close();
		numOfVPNsTblStatsVar.close();
		numOfMplsVPNsTblStatsVar.close();
		numOfNonFullRangeTunneledMappingsTblStatsVar.close();
		numOfNetworkIDsTblStatsVar.close();
	}
}
