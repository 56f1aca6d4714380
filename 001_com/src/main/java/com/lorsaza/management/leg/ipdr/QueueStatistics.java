package com.lorsaza.management.leg.ipdr;

import com.lorsaza.management.framework.agent.StatsVar;

/**
 * QueueStatistics stores the status and the configuration data for an IPDRQueue
 * object.
 * 
 */

class QueueStatistics {
	public String queueName; // name of the queue
	private String deviceIp; // device ip of the queue
	public StatsVar totalMessagesAddedInQueue, // total number of messages added
												// in the
												// queue
			totalSuccessfulMappingRetrieved, // total number of successful
												// mapping retrieved
			totalUpvlinkIdMappingsMissing, // total number of missing upVlinkId
			// mapping
			totalDownvlinkIdMappingsMissing, // total number of missing
			// downVlinkId mapping
			totalUpDownVlinkIdMissing, // total number of missing up/down
			// VlinkId mapping
			numberOfMessagesProcessed; // total number of successful processed
										// messages

	public QueueStatistics(String queueName, String deviceIp) {
		this.queueName = queueName;
		// deviceIp is kept only for getDeviceIp(); it is not part of any counter name, so two
		// queues with the same name share counter names whatever their device.
		this.deviceIp = deviceIp;
		// Each counter name is "IPDRLeg." plus the counter name, a space and the queue name, e.g.
		// "IPDRLeg.totalMessagesAddedInQueue q1" for queue "q1".
		totalMessagesAddedInQueue = new StatsVar("IPDRLeg."
				+ "totalMessagesAddedInQueue " + this.queueName);
		totalSuccessfulMappingRetrieved = new StatsVar("IPDRLeg."
				+ "totalSuccessfulMappingRetrieved " + this.queueName);
		totalUpvlinkIdMappingsMissing = new StatsVar("IPDRLeg."
				+ "totalUpvlinkIdMappingsMissing " + this.queueName);
		totalDownvlinkIdMappingsMissing = new StatsVar("IPDRLeg."
				+ "totalDownvlinkIdMappingsMissing " + this.queueName);
		totalUpDownVlinkIdMissing = new StatsVar("IPDRLeg."
				+ "totalUpDownVlinkIdMissing " + this.queueName);
		numberOfMessagesProcessed = new StatsVar("IPDRLeg."
				+ "numberOfMessagesProcessed " + this.queueName);
	}

	public String getDeviceIp() {
		return deviceIp;
	}

	public String toString() {
		// The report starts with the queue name, then one tab-indented line per counter in field
		// order, and ends with a blank line so reports for several queues can be concatenated.
		StringBuilder sb = new StringBuilder(queueName);
		sb.append("  Statistics: \n");
		sb.append("........................................\n");

		sb.append("\tNumber of messages added for processing: ");
		sb.append(totalMessagesAddedInQueue.getCounter());
		sb.append("\n");

		sb.append("\tTotal successful retrieved mapping: ");
		sb.append(totalSuccessfulMappingRetrieved.getCounter());
		sb.append("\n");

		sb.append("\tTotal upVlinkId mappings missing: ");
		sb.append(this.totalUpvlinkIdMappingsMissing.getCounter());
		sb.append("\n");

		sb.append("\tTotal downVlinkId mappings missing: ");
		sb.append(totalDownvlinkIdMappingsMissing.getCounter());
		sb.append("\n");

		sb.append("\tTotal up/down VlinkId mappings missing: ");
		sb.append(totalUpDownVlinkIdMissing.getCounter());
		sb.append("\n");

		sb.append("\tNumber of messages processed from queue: ");
		sb.append(numberOfMessagesProcessed.getCounter());
		sb.append("\n\n");

		return sb.toString();
	}
}
