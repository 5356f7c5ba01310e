/*
 * Collects per-service counts of written traces and sends them as one metric message each
 * interval. TraceManager calls count after each written trace, and the daemon thread swaps the map
 * out and sends it. Both take the class lock, so every count lands in exactly one interval.
 */
package com.ai.aif.log4x.message.transport.thread;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.config.TraceConfig;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.transport.MessageSender;
import com.ai.aif.log4x.util.TraceConstants;
import com.ai.aif.log4x.util.TraceUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Daemon thread that sends the call metrics every monitor.log.interval.ms: for each service whose
 * traces were written since the last message, the count, the failures and the total elapsed ms.
 */
public class MetricWatchThread extends Thread {

	/** Per service: count, failures, elapsed ms. */
	private static Map<String, long[]> counts = new HashMap<String, long[]>();

	public MetricWatchThread() {
		super("log4x-metric-watch");
		setDaemon(true);
	}

	public static synchronized void count(Trace trace) {
		// String.valueOf turns a null service name into the key "null". For example, traces of 10,
		// 20 and 30 ms with one failure give count 3, failures 1 and elapsed 60.
		long[] c = counts.computeIfAbsent(String.valueOf(trace.getServiceName()), k -> new long[3]);
		c[0]++;
		if (!trace.getSuccess()) {
			c[1]++;
		}
		c[2] += trace.getElapsed();
	}

	private static synchronized Map<String, long[]> takeCounts() {
		Map<String, long[]> taken = counts;
		// Handing over the old map lets it be read outside the lock while new counts go into the
		// next interval.
		counts = new HashMap<String, long[]>();
		return taken;
	}

	@Override
	public void run() {
		TraceConfig config = ConfigManager.getInstance().getTraceConfig();
		while (true) {
			try {
				Thread.sleep(config.getMonitorLogIntervalMs());
			} catch (InterruptedException e) {
				// Interrupting the thread ends it.
				return;
			}
			JSONObject services = new JSONObject();
			for (Map.Entry<String, long[]> entry : takeCounts().entrySet()) {
				JSONObject service = new JSONObject();
				service.put("count", entry.getValue()[0]);
				service.put("failures", entry.getValue()[1]);
				service.put("elapsed", entry.getValue()[2]);
				services.put(entry.getKey(), service);
			}
			JSONObject metric = new JSONObject();
			metric.put("msgType", TraceConstants.MSG_TYPE_METRIC);
			metric.put(TraceConstants.Field.SERVER_IP, TraceUtils.getServerIp());
			metric.put("serverName", TraceUtils.getCurrServerName());
			metric.put("time", TraceUtils.getDateTime());
			metric.put(TraceConstants.Field.WEB_SAMPLE_RECIP, config.getSampleRecip());
			metric.put("services", services);
			// A message is sent every interval even when no trace was written, with an empty
			// services object.
			MessageSender.send(config.getMetricTopic(), metric.toJSONString());
		}
	}
}
