package com.lorsaza.management.framework.ipdr.collector;

import com.lorsaza.management.framework.ipdr.api.MessageNotifier;
import com.lorsaza.management.framework.ipdr.data.EncodedIPDRData;

import java.util.HashMap;
import java.util.Map;

import org.ipdr.api.Outputter;
import org.ipdr.api.OutputterFactory;
import org.ipdr.api.configuration.TemplateConfig;

/**
 * Makes the collector's outputters: each record the collector receives goes to the message notifier as an
 * EncodedIPDRData, field name to value text.
 */
public class ObjectOutputterFactory implements OutputterFactory {

	private final MessageNotifier notifier;

	public ObjectOutputterFactory(MessageNotifier notifier) {
		this.notifier = notifier;
	}

	/**
	 * Every outputter made here forwards to the same notifier.
	 */
	public Outputter createOutputter() {
		return new Outputter() {
			// Exporter, session id and template are dropped; only the field map reaches the
			// notifier.
			public void outputRecord(String exporter, byte sessionId, TemplateConfig template, Map<String, String> fields) {
				EncodedIPDRData data = new EncodedIPDRData();
				// Copied so later changes to the collector's map cannot alter the record handed
				// on.
				data.setFieldMap(new HashMap<String, String>(fields));
				notifier.handleMessage(data);
			}
		};
	}
}
