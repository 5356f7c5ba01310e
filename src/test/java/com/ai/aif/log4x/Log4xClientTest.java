/*
 * Drives Log4xClient end to end with the file appender and checks what lands in trace.log under
 * the host's directory. Each test finds its lines by a unique traceId, service name or message, so
 * lines left in the same file by earlier runs do not disturb it. Tests that change the shared
 * TraceConfig restore it in a finally block, and clearThread empties the thread locals after each
 * test.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.config.TraceConfig;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.PerformanceLog;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.level.Level;
import com.ai.aif.log4x.util.TraceConstants;
import com.ai.aif.log4x.util.TraceUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Log4xClientTest {
	private final Log4xClient client = Log4xClient.getInstance();
	/**
	 * This is the live configuration singleton; every change here affects all later sends, so each
	 * one must be undone.
	 */
	private final TraceConfig config = ConfigManager.getInstance().getTraceConfig();

	static File logDir() {
		return new File(ConfigManager.getInstance().getTraceConfig().getAppenderLogFileDir(), TraceUtils.getCurrServerName());
	}

	/** The lines of trace.log that contain the text. */
	static List<String> written(String text) throws Exception {
		File log = new File(logDir(), "trace.log");
		// A missing file means no matching lines, so absence checks pass before the first write.
		if (!log.exists()) {
			return new ArrayList<String>();
		}
		return Files.readAllLines(log.toPath()).stream().filter(l -> l.contains(text)).collect(Collectors.toList());
	}

	private static Trace trace(String serviceName) {
		Trace trace = new Trace();
		trace.setServiceName(serviceName);
		return trace;
	}

	@AfterEach
	void clearThread() {
		// Keeps a trace left current by a failed test from leaking into the next test on this
		// thread.
		client.removeAllThreadLocal();
	}

	@Test
	void startLogAndFlushWritesOneBatch() throws Exception {
		Trace root = trace("svc.order");
		client.startTrace(root);
		Trace call = trace("svc.dao");
		call.put(TraceConstants.Field.DAO_SQL, "select 1");
		client.logTrace(call);
		client.logTrace(trace("svc.dao"));
		client.flushTrace(true);

		assertEquals(24, root.getTraceId().length());
		assertEquals(20, root.getId().length());
		assertNull(client.getCurrentTrace());
		List<String> lines = written(root.getTraceId());
		// flushTrace writes the trace and both calls as one JSON array line, with the trace first,
		// so the batch has three entries.
		assertEquals(1, lines.size());
		JSONArray batch = JSON.parseArray(lines.get(0));
		assertEquals(3, batch.size());
		JSONObject first = batch.getJSONObject(0);
		assertEquals(root.getId(), first.getString("id"));
		assertEquals(true, first.getBoolean("success"));
		assertEquals(TraceConstants.Sample.NEED_SAMPLE, first.getIntValue("sample"));
		JSONObject recorded = batch.getJSONObject(1);
		assertEquals(root.getId(), recorded.getString("parentId"));
		assertEquals("select 1", recorded.getString("sql"));
		// Each recorded call without its own id gets a fresh one.
		assertNotEquals(recorded.getString("id"), batch.getJSONObject(2).getString("id"));
	}

	@Test
	void continueAndFinishWritesOneMessageARecord() throws Exception {
		Trace upstream = new Trace();
		upstream.setTraceId("abcdef0123456789abcdef01");
		upstream.setId("upstream000000000001");
		upstream.setSample(TraceConstants.Sample.NEED_SAMPLE);
		// The upstream NEED_SAMPLE is kept, so the continued trace is written without a random
		// draw.
		client.continueTrace(upstream, "svc.down");
		client.logTrace(trace("svc.dao"));
		client.finishTrace(false);

		List<String> lines = written("abcdef0123456789abcdef01");
		// finishTrace writes one line per message: the continued trace first, then the recorded
		// call.
		assertEquals(2, lines.size());
		JSONObject span = JSON.parseObject(lines.get(0));
		assertEquals("upstream000000000001", span.getString("parentId"));
		assertEquals("svc.down", span.getString("serviceName"));
		assertEquals(false, span.getBoolean("success"));
		// The call is parented on this service's new id, not on the upstream id.
		assertEquals(span.getString("id"), JSON.parseObject(lines.get(1)).getString("parentId"));
	}

	@Test
	void continueWithoutTraceIdStartsOnlyAtAnEntrance() {
		Trace dao = trace(null);
		dao.setProbeType("DAO");
		// A DAO probe without a traceId starts nothing, while a WEB probe starts a fresh trace
		// with no parent; this relies on the configured entrance probe types.
		client.continueTrace(dao, "svc.x");
		assertNull(client.getCurrentTrace());

		Trace web = trace(null);
		web.setProbeType("WEB");
		client.continueTrace(web, "svc.x");
		assertSame(web, client.getCurrentTrace());
		assertEquals(24, web.getTraceId().length());
		assertNull(web.getParentId());
	}

	@Test
	void threadKeepsTraceAndContextUntilRemoved() throws Exception {
		assertNull(client.getCurrentTrace());
		Trace kept = client.getTrace();
		// getTrace creates a trace once and then returns the same one.
		assertSame(kept, client.getTrace());
		Trace saved = trace("svc.saved");
		client._saveTrace(saved);
		assertSame(saved, client.getCurrentTrace());
		// _saveTrace assigns no ids.
		assertNull(saved.getTraceId());
		client._saveTraceContext("ctx-1");
		assertEquals("ctx-1", client.getTraceContext());

		Trace old = trace("svc.old");
		client.startTrace(old);
		client.logTrace(trace("svc.leftover"));
		// Removing the thread locals drops the recorded leftover call along with the current
		// trace.
		client.removeAllThreadLocal();
		assertNull(client.getCurrentTrace());
		assertNull(client.getTraceContext());

		// Restoring only the trace and flushing writes a batch that holds it alone, so
		// svc.leftover never appears.
		client._saveTrace(old);
		client.flushTrace(true);
		assertTrue(written(old.getTraceId()).get(0).startsWith("[{"));
		assertTrue(written("svc.leftover").isEmpty());
	}

	@Test
	void logsCarryTheTraceAndAreFilteredByServiceLevel() throws Exception {
		Trace root = trace("svc.quiet");
		client.startTrace(root);
		Log info = client.getLog();
		info.setMessage("quiet info");
		// For this to pass, svc.quiet's level in LevelManager must lie above INFO and at or below
		// WARN. The written log then carries the root's traceId and id.
		client.writeLog(info);
		Log warn = client.getLog();
		warn.setLevel(Level.WARN);
		warn.setMessage("quiet warn");
		client.writeLog(warn);

		assertTrue(written("quiet info").isEmpty());
		JSONObject line = JSON.parseObject(written("quiet warn").get(0));
		assertEquals(TraceConstants.MSG_TYPE_LOG, line.getString("msgType"));
		assertEquals(root.getTraceId(), line.getString("traceId"));
		assertEquals(root.getId(), line.getString("id"));
		assertEquals("WARN", line.getString("level"));
	}

	@Test
	void writesPerformanceLogs() throws Exception {
		client.startTrace(trace("svc.perf"));
		PerformanceLog performanceLog = client.getPerformanceLog();
		performanceLog.setElapsed(42);
		client.writePerformanceLog(performanceLog);

		// The trace is still current here; its traceId finds the performance log, which also
		// copied serviceName.
		JSONObject line = JSON.parseObject(written(client.getCurrentTrace().getTraceId()).get(0));
		assertEquals(TraceConstants.MSG_TYPE_PERFORMANCE_LOG, line.getString("msgType"));
		assertEquals(42, line.getIntValue("elapsed"));
		assertEquals("svc.perf", line.getString("serviceName"));
	}

	@Test
	void unsampledExcludedOrDisabledTracesWriteNothing() throws Exception {
		try {
			// With ratio 0, nextFloat() < 0 never holds, so the trace is NO_SAMPLE yet still gets
			// a traceId to search for.
			config.setRatio(0);
			Trace unsampled = trace("svc.order");
			client.startTrace(unsampled);
			client.flushTrace(true);
			config.setRatio(1);

			// The ratio is back at 1, so the NO_SAMPLE asserted below can only come from the
			// excluded service failing the key-service match.
			config.setServiceExcludes("svc.excluded");
			Trace excluded = trace("svc.excluded");
			client.startTrace(excluded);
			client.flushTrace(true);

			assertEquals(TraceConstants.Sample.NO_SAMPLE, unsampled.getSample());
			assertTrue(written(unsampled.getTraceId()).isEmpty());
			assertEquals(TraceConstants.Sample.NO_SAMPLE, excluded.getSample());
			assertTrue(written(excluded.getTraceId()).isEmpty());

			config.setTraceEnabled(false);
			// With tracing off, startTrace leaves the thread without a trace.
			client.startTrace(trace("svc.order"));
			assertNull(client.getCurrentTrace());
		} finally {
			config.setRatio(1);
			config.setServiceExcludes(null);
			config.setTraceEnabled(true);
		}
	}

	@Test
	void errorMessagesAreDroppedWhenNotEnabled() throws Exception {
		Trace root = trace("svc.err");
		// ERROR_MSG is stripped on write when flushing errors is off, the setting this test
		// expects; the success flag is still written.
		root.put(TraceConstants.Field.ERROR_MSG, "boom");
		client.startTrace(root);
		client.finishTrace(false);

		String line = written(root.getTraceId()).get(0);
		assertFalse(line.contains("boom"));
		assertTrue(line.contains("\"success\":false"));
	}

	@Test
	void anUnknownAppenderWritesNothing() throws Exception {
		Log log = client.getLog();
		log.setMessage("to nowhere " + System.nanoTime());
		try {
			// MSGFRAME matches neither the file branch nor the kafka branch of send, so the log is
			// dropped with at most a warning.
			config.setAppender(TraceConstants.APPENDER_MSGFRAME);
			client.writeLog(log);
		} finally {
			config.setAppender(TraceConstants.APPENDER_FILE);
		}
		assertTrue(written(log.getMessage()).isEmpty());
	}

	@Test
	void traceLogRollsAtItsMaximumSize() throws Exception {
		String marker = "before roll " + System.nanoTime();
		Log before = client.getLog();
		before.setMessage(marker);
		client.writeLog(before);
		try {
			// A limit of 0 makes the next write roll trace.log away, taking the marker with it,
			// before the new line starts a fresh file.
			config.setMaxFileSize(0);
			Log after = client.getLog();
			after.setMessage("after roll");
			client.writeLog(after);
		} finally {
			config.setMaxFileSize(100);
		}
		assertTrue(written(marker).isEmpty());
		assertEquals(1, written("after roll").size());
		boolean rolled = false;
		// Rolled files are named trace.log followed by a dot and a twelve-digit yyyyMMddHHmm
		// stamp.
		for (File file : logDir().listFiles((dir, name) -> name.matches("trace\\.log\\.\\d{12}"))) {
			rolled |= new String(Files.readAllBytes(file.toPath())).contains(marker);
		}
		assertTrue(rolled);
	}

	@Test
	void metricsCountTheWrittenTracesEachInterval() throws Exception {
		String service = "svc.metric." + System.nanoTime();
		client.startTrace(trace(service));
		// Failing the flush makes the service count one failure.
		client.flushTrace(false);

		List<String> metrics = new ArrayList<String>();
		// Polls up to 50 times at 100 ms, five seconds in all, for the first metric line that
		// names the service as a key.
		for (int i = 0; i < 50 && metrics.isEmpty(); i++) {
			Thread.sleep(100);
			metrics = written(service + "\":{");
		}
		JSONObject metric = JSON.parseObject(metrics.get(0));
		assertEquals(TraceConstants.MSG_TYPE_METRIC, metric.getString("msgType"));
		JSONObject counts = metric.getJSONObject("services").getJSONObject(service);
		assertEquals(1, counts.getIntValue("count"));
		assertEquals(1, counts.getIntValue("failures"));
	}
}
