/*
 * Builds one TraceConfig the first time getInstance is called, reading log4x.properties from the
 * classpath or falling back to a default TraceConfig. It then prints whether trace and log are
 * enabled, and may start a log-file deletion thread and a metric watch thread. The config sits in
 * a static field, so getTraceConfig returns the same object whichever instance it is called on.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.message.transport.thread.DelLogFileTask;
import com.ai.aif.log4x.message.transport.thread.MetricWatchThread;
import com.ai.aif.log4x.util.TraceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 为用户提供log4x的配置类。
 */
public class ConfigManager {
	private static ConfigManager _instance = null;
	private static String configFile = "log4x.properties";
	private static TraceConfig traceConfig ;
	private static volatile Boolean isInit = Boolean.FALSE;
	
	/**
	 * 获取ConfigManager对象单一实例
	 */
	public static ConfigManager getInstance() {
		
		if ( isInit.equals(Boolean.FALSE)) {
			synchronized (isInit) {
				if (isInit.equals(Boolean.FALSE)) {
					// initialize completes before _instance is set and isInit becomes TRUE, so a
					// caller that sees TRUE finds traceConfig already loaded.
					ConfigManager.initialize();
					_instance = new ConfigManager();
					isInit = Boolean.TRUE;
				}
			}
		}

		return _instance;
	}

	/**
	 * 从classpath路径下，读取log4x.properties文件，如果找不到，则使用默认配置。 
	 * 此方法只在第一次获取实例时执行一次。
	 */
	private static void initialize() {
		traceConfig = loadConfigFromProperties();
		
		if(traceConfig.isTraceEnabled()){
			System.out.println("["+TraceUtils.getDateTime()+"] [Log4x:initialize]  log4x trace is enabled.");
		}else{
			System.out.println("["+TraceUtils.getDateTime()+"] [Log4x:initialize]  log4x trace is disabled.");
		}
		if(traceConfig.isLogEnabled()){
			System.out.println("["+TraceUtils.getDateTime()+"] [Log4x:initialize]  log4x log is enabled.");
		}else{
			System.out.println("["+TraceUtils.getDateTime()+"] [Log4x:initialize]  log4x log is disabled.");
		}
		
		// 如果为file，则启动删除日志文件的线程
		if("file".equals(traceConfig.getAppender())){
			new DelLogFileTask().start();
		}
		
		//启动监控线程
		if(traceConfig.getMetricFlag()){
			new MetricWatchThread().start();
		}
	}

	/**
	 * 从log4x.properties文件中读取配置。
	 * @return
	 */
	private static TraceConfig loadConfigFromProperties() {
		Properties props;
		TraceConfig traceConfig = new TraceConfig();
		
		InputStream inStream =null;
		try {
			// The context class loader is tried first. Failing that, ConfigManager.class resolves
			// the name relative to its own package, since the name has no leading slash.
			inStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(configFile);
			if( inStream == null ){
				inStream = ConfigManager.class.getResourceAsStream(configFile);
			}
			
			if(inStream != null){
				props = new Properties();
				props.load(inStream);
				return new TraceConfig(props);
			}
		} catch (IOException e) {
			// Reached only if reading the stream throws. When no resource is found, nothing is
			// printed and the default is returned.
			System.out.println("Warning!!!  "+configFile+" is not found!");
		}finally{
			if(inStream != null){
				try {
					// Close errors are swallowed so they cannot override the value being returned.
					inStream.close();
				} catch (Exception e) {}
			}
			
		}
		
		// The no-argument default, returned when no resource was found or loading failed.
		return traceConfig;
	}
	
	/**
	 * 获取Trace相关的配置信息
	 * @return TraceConfig对象.
	 */
	public TraceConfig getTraceConfig() {
		return traceConfig;
	}
}
