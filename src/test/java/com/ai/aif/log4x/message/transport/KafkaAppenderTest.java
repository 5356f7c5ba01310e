/*
 * Checks end to end that traces and logs written through Log4xClient reach their Kafka topics on a
 * real broker, and that building a producer fails when no bootstrap servers are set. The first
 * test starts an embedded KRaft broker and points the process-wide TraceConfig at it. It switches
 * the appender to kafka, writes a two-span trace and one log, flushes, and reads both topics back
 * with a plain consumer. Because the config and client are singletons shared with other tests, the
 * finally block sets the appender back to file, clears thread-local state and stops the broker.
 */
package com.ai.aif.log4x.message.transport;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.config.TraceConfig;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Trace;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.test.EmbeddedKafkaKraftBroker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KafkaAppenderTest {

	@Test
	void tracesAndLogsReachTheirTopicsOnABroker() {
		// One broker with one partition per topic; the topics are created before anything is
		// produced.
		EmbeddedKafkaKraftBroker broker = new EmbeddedKafkaKraftBroker(1, 1, "TEST-TRACE-TOPIC", "TEST-LOG-TOPIC",
				"CRM-METRIC-TOPIC", "CRM-PERFORMANCE_LOG_TOPIC");
		// Outside a Spring context the broker must be started by hand through afterPropertiesSet.
		broker.afterPropertiesSet();
		TraceConfig config = ConfigManager.getInstance().getTraceConfig();
		Log4xClient client = Log4xClient.getInstance();
		try {
			// log4x.properties names a broker; the producer, made on first use, goes to this one instead
			config.getKafkaProperties().setProperty("bootstrap.servers", broker.getBrokersAsString());
			config.setAppender("kafka");
			Trace root = new Trace();
			root.setServiceName("svc.kafka");
			client.startTrace(root);
			// Logged while the root trace is active, this span becomes its child; the check on
			// parentId below depends on that.
			client.logTrace(new Trace());
			Log log = client.getLog();
			log.setMessage("to kafka");
			client.writeLog(log);
			// Sends the buffered spans; the test expects them as a single record on the trace
			// topic.
			client.flushTrace(true);

			Properties props = new Properties();
			props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, broker.getBrokersAsString());
			props.put(ConsumerConfig.GROUP_ID_CONFIG, "log4x-test");
			// Earliest offset reset lets the new group read records produced before it subscribed.
			props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
			List<ConsumerRecord<String, String>> received = new ArrayList<ConsumerRecord<String, String>>();
			try (KafkaConsumer<String, String> consumer = new KafkaConsumer<String, String>(props,
					new StringDeserializer(), new StringDeserializer())) {
				consumer.subscribe(Arrays.asList("TEST-TRACE-TOPIC", "TEST-LOG-TOPIC"));
				// Polls in 500 ms steps for up to 30 s until one record from each topic has
				// arrived.
				long end = System.currentTimeMillis() + 30000;
				while (received.size() < 2 && System.currentTimeMillis() < end) {
					consumer.poll(Duration.ofMillis(500)).forEach(received::add);
				}
			}
			assertEquals(2, received.size());
			for (ConsumerRecord<String, String> record : received) {
				assertTrue(record.value().contains(root.getTraceId()));
				if (record.topic().equals("TEST-TRACE-TOPIC")) {
					// A trace record is a JSON array of spans; element 1 is the child, whose
					// parentId must equal the root's id.
					JSONArray batch = JSON.parseArray(record.value());
					assertEquals(root.getId(), batch.getJSONObject(1).getString("parentId"));
				} else {
					// A log record is a single JSON object carrying the message.
					assertEquals("to kafka", JSON.parseObject(record.value()).getString("message"));
				}
			}
		} finally {
			config.setAppender("file");
			client.removeAllThreadLocal();
			broker.destroy();
		}
	}

	@Test
	void bootstrapServersAreRequired() {
		// Empty Properties means kafka.bootstrap.servers is missing, and the error message must
		// name that key.
		Exception e = assertThrows(IllegalArgumentException.class, () -> MessageSender.createProducer(new TraceConfig(new Properties())));
		assertTrue(e.getMessage().contains("kafka.bootstrap.servers"));
	}
}
