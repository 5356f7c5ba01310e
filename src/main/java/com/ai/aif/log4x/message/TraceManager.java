/*
 * Keeps one trace per thread, along with the calls recorded under it, from start to write-out.
 * startTrace or continueTrace sets the ids and hands the trace to begin, which decides sampling
 * and makes it current. logTrace then links each call to that trace, and flushTrace or finishTrace
 * sends the trace and its sampled calls and clears the thread. The three ThreadLocals are per
 * thread, so a trace must be started, recorded and ended on one thread, and removeAllThreadLocal
 * should run before a pooled thread is reused.
 */
package com.ai.aif.log4x.message;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.config.TraceConfig;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.transport.MessageSender;
import com.ai.aif.log4x.message.transport.thread.MetricWatchThread;
import com.ai.aif.log4x.util.StringUtils;
import com.ai.aif.log4x.util.TraceConstants;
import com.ai.aif.log4x.util.TraceConstants.Sample;
import com.ai.aif.log4x.util.TraceUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 管理当前线程的Trace、TraceContext以及trace中记录的调用。
 */
public class TraceManager {
	private static final ThreadLocal<Trace> currentTrace = new ThreadLocal<Trace>();
	private static final ThreadLocal<String> traceContext = new ThreadLocal<String>();
	/**
	 * Holds the calls recorded under the current trace; it only fills while that trace is sampled.
	 */
	private static final ThreadLocal<List<Trace>> records = ThreadLocal.withInitial(ArrayList::new);

	private static TraceConfig config() {
		return ConfigManager.getInstance().getTraceConfig();
	}

	/** A random hex id as long as the given null id. */
	private static String newId(String nullId) {
		// A UUID without dashes has 32 hex characters, so nullId must be no longer than that; the
		// test expects a traceId of 24 characters and an id of 20.
		return UUID.randomUUID().toString().replace("-", "").substring(0, nullId.length());
	}

	/**
	 * 开启一个新的Trace：新的traceId和id。
	 */
	public static void startTrace(Trace trace) {
		if (config().isTraceEnabled()) {
			trace.setTraceId(newId(TraceConstants.NULLTRACE_TRACE_ID));
			trace.setId(newId(TraceConstants.NULLTRACE_ID));
			begin(trace);
		}
	}

	/**
	 * 在本服务继续上游的Trace：trace带有上游的traceId、id和sample。没有traceId时，只有入口探点才开启新的Trace。
	 */
	public static void continueTrace(Trace trace, String serviceName) {
		TraceConfig config = config();
		if (!config.isTraceEnabled()) {
			return;
		}
		trace.setServiceName(serviceName);
		if (StringUtils.isNotBlank(trace.getTraceId())) {
			// The upstream id becomes the parent and this service gets its own id, so the upstream
			// span and this one stay linked.
			trace.setParentId(trace.getId());
			trace.setId(newId(TraceConstants.NULLTRACE_ID));
			begin(trace);
		} else if (config.isEntrance(trace.getProbeType())) {
			startTrace(trace);
		}
	}

	/**
	 * Makes the trace the thread's, with its start time and its sampling decided.
	 */
	private static void begin(Trace trace) {
		TraceConfig config = config();
		trace.setStartTime(System.currentTimeMillis());
		trace.setServerIp(TraceUtils.getServerIp());
		trace.setSampleRatio(config.getSampleRecip());
		// An unmatched service is never sampled, even when upstream asked for it. Otherwise an
		// upstream NEED_SAMPLE or NO_SAMPLE is kept, and only INIT_SAMPLE is decided here.
		// nextFloat returns a value in [0, 1), so a ratio of 1 samples every trace and a ratio of
		// 0 samples none.
		if (!config.isKeyServiceMatched(trace.getServiceName())) {
			trace.setSample(Sample.NO_SAMPLE);
		} else if (trace.getSample() == Sample.INIT_SAMPLE) {
			boolean sampled = ThreadLocalRandom.current().nextFloat() < config.getRatio();
			trace.setSample(sampled ? Sample.NEED_SAMPLE : Sample.NO_SAMPLE);
		}
		currentTrace.set(trace);
		// Drops any calls that a previous trace on this thread left behind.
		records.get().clear();
	}

	/**
	 * 记录当前Trace中的一次调用。
	 */
	public static void logTrace(Trace trace) {
		Trace current = currentTrace.get();
		if (current == null) {
			return;
		}
		trace.setTraceId(current.getTraceId());
		trace.setParentId(current.getId());
		if (trace.getId() == null) {
			trace.setId(newId(TraceConstants.NULLTRACE_ID));
		}
		trace.setSample(current.getSample());
		trace.setServerIp(current.getServerIp());
		// Unsampled calls are linked but not kept, so they are never written.
		if (current.getSample() == Sample.NEED_SAMPLE) {
			records.get().add(trace);
		}
	}

	/** 结束Trace，Trace和记录的调用作为一条消息写出。 */
	public static void flushTrace(boolean isSuccess) {
		endTrace(isSuccess, true);
	}

	/** 结束Trace，Trace和记录的调用各写一条消息。 */
	public static void finishTrace(boolean isSuccess) {
		endTrace(isSuccess, false);
	}

	private static void endTrace(boolean isSuccess, boolean batch) {
		TraceConfig config = config();
		Trace trace = currentTrace.get();
		List<Trace> traces = records.get();
		// The thread is cleared before any check, so even a trace that is not written leaves
		// nothing behind; the local list still holds the recorded calls.
		currentTrace.remove();
		records.remove();
		if (trace == null || !config.isTraceEnabled() || trace.getSample() != Sample.NEED_SAMPLE) {
			return;
		}
		trace.setSuccess(isSuccess);
		trace.setElapsed(System.currentTimeMillis() - trace.getStartTime());
		// The trace itself goes first, so a batch array starts with it, and ERROR_MSG is stripped
		// from it as well as from each call.
		traces.add(0, trace);
		for (Trace t : traces) {
			if (!config.isFlushErrorEnable()) {
				t.remove(TraceConstants.Field.ERROR_MSG);
			}
			if (!batch) {
				MessageSender.send(config.getTraceTopic(), t.toJSONString());
			}
		}
		if (batch) {
			MessageSender.send(config.getTraceTopic(),
					JSON.toJSONString(traces, SerializerFeature.DisableCircularReferenceDetect));
		}
		// Only traces that were written reach the metrics.
		MetricWatchThread.count(trace);
	}

	/** 当前线程的Trace，没有时新建一个并保存。 */
	public static Trace getTrace() {
		Trace trace = currentTrace.get();
		if (trace == null) {
			// The new trace has no ids and no start time, and its INIT_SAMPLE keeps endTrace from
			// writing it.
			trace = new Trace();
			currentTrace.set(trace);
		}
		return trace;
	}

	/** 当前线程的Trace，没有时为null。 */
	public static Trace getCurrentTrace() {
		return currentTrace.get();
	}

	/**
	 * Sets the trace as it is, without assigning ids, deciding sampling or clearing the recorded
	 * calls.
	 */
	public static void _saveTrace(Trace trace) {
		currentTrace.set(trace);
	}

	public static void _saveTraceContext(String context) {
		traceContext.set(context);
	}

	public static String getTraceContext() {
		return traceContext.get();
	}

	public static void removeAllThreadLocal() {
		currentTrace.remove();
		traceContext.remove();
		records.remove();
	}
}
