import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.PerformanceLog;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.util.TraceConstants;
import com.ai.aif.log4x.util.TraceUtils;

import java.io.File;
import java.nio.file.Files;

/**
 * The library's example, with example/log4x.properties: a traced request with two recorded calls,
 * a log and a performance log, then a trace continued from an upstream service; it prints what
 * the file appender wrote to trace.log.
 */
public class Log4xExample {

	private static Trace call(String serviceName, String probeType) {
		Trace trace = new Trace();
		trace.setServiceName(serviceName);
		trace.setProbeType(probeType);
		return trace;
	}

	public static void main(String[] args) throws Exception {
		File traceLog = new File(ConfigManager.getInstance().getTraceConfig().getAppenderLogFileDir(),
				TraceUtils.getCurrServerName() + "/trace.log");
		traceLog.delete();
		Log4xClient client = Log4xClient.getInstance();

		Trace root = call("order.create", TraceConstants.PROBE_TYPE_WEB);
		root.put(TraceConstants.Field.WEB_URL, "/order/create");
		client.startTrace(root);
		Trace query = call("order.query", TraceConstants.PROBE_TYPE_DAO);
		query.put(TraceConstants.Field.DAO_SQL, "select * from orders where id = ?");
		query.setElapsed(3);
		client.logTrace(query);
		Trace reserve = call("stock.reserve", TraceConstants.PROBE_TYPE_SRV);
		reserve.setElapsed(8);
		client.logTrace(reserve);
		Log log = client.getLog();
		log.setMessage("order created");
		client.writeLog(log);
		PerformanceLog performanceLog = client.getPerformanceLog();
		performanceLog.setElapsed(12);
		client.writePerformanceLog(performanceLog);
		client.flushTrace(true);

		Trace upstream = call(null, TraceConstants.PROBE_TYPE_ESB);
		upstream.setTraceId("0123456789abcdef01234567");
		upstream.setId("fedcba9876543210fedc");
		upstream.setSample(TraceConstants.Sample.NEED_SAMPLE);
		client.continueTrace(upstream, "payment.pay");
		client.finishTrace(true);
		client.removeAllThreadLocal();

		// long enough for one metrics message
		Thread.sleep(1500);
		for (String line : Files.readAllLines(traceLog.toPath())) {
			System.out.println(line);
		}
		// DelLogFileTask is not a daemon thread
		System.exit(0);
	}
}
