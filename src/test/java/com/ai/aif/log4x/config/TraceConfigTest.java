/*
 * Tests how TraceConfig turns Properties into settings: loading from the classpath through
 * ConfigManager, defaults with no file, sample-ratio parsing, building the Kafka compressed-topic
 * list, the service and entrance filters, and handing bus log levels to the LevelManager
 * singleton. Most tests build a fresh config through parse. The level test changes the shared
 * LevelManager and resets it in a finally block so its levels don't reach other tests.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.message.level.Level;
import com.ai.aif.log4x.message.level.LevelManager;
import org.junit.jupiter.api.Test;

import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TraceConfigTest {

	/**
	 * Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException when
	 * reading keysAndValues[i + 1].
	 */
	private static TraceConfig parse(String... keysAndValues) {
		Properties props = new Properties();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			props.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new TraceConfig(props);
	}

	@Test
	void loadsLog4xPropertiesFromTheClasspath() {
		// The expected values come from the log4x.properties file on the test classpath.
		TraceConfig config = ConfigManager.getInstance().getTraceConfig();
		assertTrue(config.isTraceEnabled());
		assertEquals("file", config.getAppender());
		assertEquals("target/log4x-test", config.getAppenderLogFileDir());
		assertEquals(500, config.getMonitorLogIntervalMs());
		assertEquals("TEST-TRACE-TOPIC", config.getTraceTopic());
		assertEquals("localhost:9092", config.getKafkaProperties().getProperty("bootstrap.servers"));
		assertTrue(config.isEntrance("WEB"));
	}

	@Test
	void defaultsWithoutAFile() {
		// With no properties, tracing is off, the appender is kafka, no probe type is an entrance,
		// and the empty service filter matches any name.
		TraceConfig config = new TraceConfig();
		assertFalse(config.isTraceEnabled());
		assertEquals("kafka", config.getAppender());
		assertFalse(config.isEntrance("WEB"));
		assertTrue(config.isKeyServiceMatched("any"));
	}

	@Test
	void sampleRatioIsADecimalOrOneInN() {
		// A plain decimal gives that ratio, with a sample reciprocal of 1.
		TraceConfig half = parse("sample.ratio", "0.5");
		assertEquals(0.5f, half.getRatio());
		assertEquals(1, half.getSampleRecip());

		// The form "1/N" gives ratio 1/N and reciprocal N, here 3.
		TraceConfig third = parse("sample.ratio", "1/3");
		assertEquals(1f / 3, third.getRatio());
		assertEquals(3, third.getSampleRecip());

		// A string with more than one slash is not accepted and leaves the ratio at 1.
		assertEquals(1f, parse("sample.ratio", "1/2/3").getRatio());
	}

	@Test
	void customTopicsAreAppendedToCompressedTopics() {
		// Trace topic T and then log topic L are appended after the configured "a", giving
		// "a,T,L".
		TraceConfig config = parse("kafka.compressed.topics", "a", "msg.sender.trace.topic", "T",
				"msg.sender.log.topic", "L");
		assertEquals("a,T,L", config.getKafkaProperties().getProperty("compressed.topics"));
		assertEquals("T", config.getTraceTopic());
		// With no kafka.compressed.topics set, the key is left out instead of holding only the
		// custom topics.
		assertFalse(parse("msg.sender.trace.topic", "T").getKafkaProperties().containsKey("compressed.topics"));
	}

	@Test
	void serviceIncludesWinOverExcludesAndSettersRebuildTheFilter() {
		// "a" is both included and excluded yet still matches, so includes take precedence; names
		// outside the includes and blank names fail.
		TraceConfig config = parse("msg.service.filter.includes", "a,b", "msg.service.filter.excludes", "a");
		assertTrue(config.isKeyServiceMatched("a"));
		assertFalse(config.isKeyServiceMatched("c"));
		assertFalse(config.isKeyServiceMatched(" "));

		// Clearing the includes rebuilds the filter from the excludes alone, so "a" is now
		// rejected and "c" passes.
		config.setServiceIncludes(null);
		assertFalse(config.isKeyServiceMatched("a"));
		assertTrue(config.isKeyServiceMatched("c"));
	}

	@Test
	void entranceFilterMatchesOnlyListedProbeTypes() {
		TraceConfig config = parse("trace.entrance", "WEB,ESB");
		assertTrue(config.isEntrance("ESB"));
		assertFalse(config.isEntrance("DAO"));
		// The setter takes effect on the same object without building a new config.
		config.setEntranceConfig("DAO");
		assertTrue(config.isEntrance("DAO"));
	}

	@Test
	void busLogLevelsReachLevelManager() {
		LevelManager levels = LevelManager.getInstance();
		try {
			// Building a config sets LevelManager as a side effect. Spaces and lower-case level
			// names are accepted, and services not in the list get the default level, warn.
			parse("bus.log.level", "svc.a:ERROR, svc.b:debug", "bus.log.default.level", "warn");
			assertFalse(levels.isEnabled("svc.a", Level.WARN));
			assertTrue(levels.isEnabled("svc.a", Level.ERROR));
			assertTrue(levels.isEnabled("svc.b", Level.DEBUG));
			assertFalse(levels.isEnabled("other", Level.INFO));
			assertTrue(levels.isEnabled("other", Level.WARN));

			// After an unparseable default level, even ERROR is reported as disabled for an
			// unlisted service.
			parse("bus.log.default.level", "nonsense");
			assertFalse(levels.isEnabled("other", Level.ERROR));
		} finally {
			// Resets the shared singleton to a fixed baseline (svc.quiet at WARN, default INFO).
			levels.init("svc.quiet:WARN");
			levels.setDefaultLevel(Level.INFO);
		}
	}

	@Test
	void nonIntegerSizesKeepTheirDefaults() {
		// "10MB" is not an integer, so maxFileSize keeps its default of 100, while "12" is
		// applied.
		TraceConfig config = parse("msg.logfile.maxFileSize", "10MB", "msg.queue.size", "12");
		assertEquals(100, config.getMaxFileSize());
		assertEquals(12, config.getQueueSize());
	}
}
