/*
 * Builds business logs and performance logs stamped with the calling thread's trace, and sends
 * them through MessageSender when the configuration turns that kind on. A caller takes a message
 * from getLog or getPerformanceLog, fills it, then passes it to the matching write method. The
 * trace fields are copied when the message is created, so a message made before startTrace carries
 * none of them.
 */
package com.ai.aif.log4x.message;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.config.TraceConfig;
import com.ai.aif.log4x.message.format.AbstractMessage;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.PerformanceLog;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.level.LevelManager;
import com.ai.aif.log4x.message.transport.MessageSender;
import com.ai.aif.log4x.util.TraceUtils;

/**
 * 业务日志与性能日志的创建和写出。
 */
public class LogManager {

	/** A new message filled from the thread's trace. */
	private static <T extends AbstractMessage> T fromCurrentTrace(T message) {
		// Without a trace on the thread, the message gets no traceId, id or serviceName, but the
		// server IP is set either way.
		Trace trace = TraceManager.getCurrentTrace();
		if (trace != null) {
			message.setTraceId(trace.getTraceId());
			message.setId(trace.getId());
			message.setServiceName(trace.getServiceName());
		}
		message.setServerIp(TraceUtils.getServerIp());
		return message;
	}

	public static Log getLog() {
		Log log = fromCurrentTrace(new Log());
		log.setTime(TraceUtils.getDateTime());
		return log;
	}

	public static PerformanceLog getPerformanceLog() {
		PerformanceLog performanceLog = fromCurrentTrace(new PerformanceLog());
		performanceLog.setStartTime(System.currentTimeMillis());
		return performanceLog;
	}

	/** Written when logs are on and the level of the log's service lets it through. */
	public static void writeLog(Log log) {
		TraceConfig config = ConfigManager.getInstance().getTraceConfig();
		// With no trace, serviceName is null and LevelManager falls back to its default level.
		if (config.isLogEnabled() && LevelManager.getInstance().isEnabled(log.getServiceName(), log.getLevel())) {
			MessageSender.send(config.getLogTopic(), log.toJSONString());
		}
	}

	public static void writePerformanceLog(PerformanceLog performanceLog) {
		TraceConfig config = ConfigManager.getInstance().getTraceConfig();
		// Performance logs pass no level filter; only the enabled flag decides.
		if (config.isPerformanceLogEnabled()) {
			MessageSender.send(config.getPerformanceLogTopic(), performanceLog.toJSONString());
		}
	}
}
