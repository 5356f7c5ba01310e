/*
 * Routes each message by the appender read from the configuration at that moment, so a change of
 * appender takes effect with the next message. The kafka path shares one lazily built producer,
 * closed by a shutdown hook. The file path appends one line under a lock and first rolls the file
 * by size. Failures are printed as warnings and never thrown to the caller.
 */
package com.ai.aif.log4x.message.transport;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.config.TraceConfig;
import com.ai.aif.log4x.util.TraceConstants;
import com.ai.aif.log4x.util.TraceUtils;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * 发送消息：按发送时配置的appender写到kafka的topic（kafka），或本地文件
 * &lt;msg.logfile.dir&gt;/&lt;主机名&gt;/trace.log（file）。
 */
public class MessageSender {
	private static KafkaProducer<String, String> producer;
	/**
	 * Limits the unknown-appender warning to the first such message.
	 */
	private static volatile boolean unknownAppenderTold = false;

	public static void send(String topic, String message) {
		TraceConfig config = ConfigManager.getInstance().getTraceConfig();
		if (config.isDebugEnabled()) {
			System.out.println("[" + TraceUtils.getDateTime() + "] [Log4x:send] " + topic + " " + message);
		}
		String appender = config.getAppender();
		if (TraceConstants.APPENDER_FILE.equals(appender)) {
			writeFile(config, message);
		} else if (TraceConstants.APPENDER_KAFKA.equals(appender)) {
			// The send is asynchronous, so a failure only shows up in this callback.
			getProducer(config).send(new ProducerRecord<String, String>(topic, message), (metadata, e) -> {
				if (e != null) {
					System.out.println("[Warning] log4x failed to send to kafka topic " + topic + ": " + e);
				}
			});
		} else if (!unknownAppenderTold) {
			unknownAppenderTold = true;
			System.out.println("[Warning] log4x appender [" + appender + "] is unknown, nothing is written.");
		}
	}

	private static synchronized KafkaProducer<String, String> getProducer(TraceConfig config) {
		if (producer == null) {
			producer = createProducer(config);
			// Closing at shutdown lets the producer send whatever it still buffers.
			Runtime.getRuntime().addShutdownHook(new Thread(producer::close));
		}
		return producer;
	}

	/** The producer from the "kafka." settings, with String serializers where none are set. */
	static KafkaProducer<String, String> createProducer(TraceConfig config) {
		config.requiredConfig("kafka.bootstrap.servers", "the kafka appender");
		Properties props = new Properties();
		props.putAll(config.getKafkaProperties());
		// Serializers set in the kafka settings take precedence over these defaults.
		props.putIfAbsent(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
		props.putIfAbsent(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
		return new KafkaProducer<String, String>(props);
	}

	/**
	 * One message a line. A trace.log that has reached msg.logfile.maxFileSize MB is first renamed
	 * trace.log.yyyyMMddHHmm, the name DelLogFileTask removes seven days later.
	 */
	private static synchronized void writeFile(TraceConfig config, String message) {
		// The path is built on each call, so the directory setting is read again for every
		// message.
		File file = new File(config.getAppenderLogFileDir() + "/" + TraceUtils.getCurrServerName() + "/trace.log");
		// The limit is in MB, so 100 gives 104857600 bytes. A limit of 0 makes every write roll,
		// and a missing file has length 0, so its renameTo simply returns false.
		if (file.length() >= config.getMaxFileSize() * 1024L * 1024L) {
			file.renameTo(new File(file.getPath() + new SimpleDateFormat(".yyyyMMddHHmm").format(new Date())));
		}
		// Creates the host directory on the first write, or again after it was removed.
		file.getParentFile().mkdirs();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
			out.write(message + "\n");
		} catch (IOException e) {
			System.out.println("[Warning] log4x failed to write " + file + ": " + e);
		}
	}
}
