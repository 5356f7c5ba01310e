/*
 * A lazily created single instance that forwards each trace call to a static method of
 * TraceManager and each log or performance-log call to a static method of LogManager. It holds no
 * state of its own besides the instance. Any per-thread or trace state lives in those managers, so
 * the order in which calls must be made is set there.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.message.LogManager;
import com.ai.aif.log4x.message.TraceManager;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.PerformanceLog;
import com.ai.aif.log4x.message.format.Trace;

/**
 * 全局的log4x客户端，负责所有的写日志和写trace的操作。
 * 单例类。
 */
public class Log4xClient {
	/**
	 * volatile so that a thread reading a non-null reference in the unlocked first check sees a
	 * fully constructed object, which the double-checked locking below relies on.
	 */
	private static volatile Log4xClient log4xClient;
	 
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private Log4xClient() {
	}

	/**
	 * 获取Log4xClient实例
	 * @return Log4xClient实例
	 */
	public static Log4xClient getInstance(){
		
		// The outer check skips the lock on every call once the instance exists. The inner check,
		// made while holding the lock, stops two threads that both saw null from each creating an
		// instance.
		if( log4xClient == null ){
			synchronized (Log4xClient.class) {
				if (log4xClient == null) {
					log4xClient = new Log4xClient();
				}
			}
		}
		
		return log4xClient;
	}
	
	/**
	 * 开启一个新的Trace.
	 * @param trace: Trace对象。
	 */
	public void startTrace(Trace trace) {
		TraceManager.startTrace(trace);
	}
	/**
	 * 继续一个Trace.
	 * @param trace: Trace对象。
	 */
	public void continueTrace(Trace trace, String serviceName){
		TraceManager.continueTrace(trace, serviceName);
	}
	
	/**
	 * 批量写trace日志并结束trace. 
	 * @param isSuccess
	 */
	public void flushTrace(boolean isSuccess){
		TraceManager.flushTrace(isSuccess);
	}
	
	/**
	 * 单条写trace日志并结束trace.
	 * @param isSuccess
	 */
	public void finishTrace(boolean isSuccess){
		TraceManager.finishTrace(isSuccess);
	}
	
	/**
	 * 写Trace信息到日志记录。
	 * @param trace: 要写入日志的Trace对象
	 */
	public void logTrace(Trace trace){
		TraceManager.logTrace(trace);
	}
	
	/**
	 * 获取Trace信息。
	 * @return Trace对象
	 */
	public Trace getTrace() {
		return TraceManager.getTrace();
	}
	
	/**
	 * 返回当前的Trace对象。
	 * @return
	 */
	public Trace getCurrentTrace(){
		return TraceManager.getCurrentTrace();
	}
	
	/**
	 * 写入Trace信息到保存到ThreadLocal中。可以在启动trace之前进行设置
	 * @param trace
	 */
	public void _saveTrace(Trace trace) {
		TraceManager._saveTrace(trace); 
	}
	
	/**
	 * 写普通log日志
	 * @param log
	 */
	public void writeLog(Log log){
		LogManager.writeLog(log);
	}
	
	/**
	 * 获取log对象
	 * @return
	 */
	public Log getLog() {
		return LogManager.getLog();
	}
	
	/**
	 * 把TraceContext保存到线程变量。
	 * @param traceContext
	 */
	public void _saveTraceContext(String traceContext){
		TraceManager._saveTraceContext(traceContext);
	}
	
	/**
	 * 获取TraceContext的值
	 */
	public String getTraceContext() {
		return TraceManager.getTraceContext();
	}
	
	/**
	 * 获取PerformanceLog对象。
	 * @return
	 */
	public PerformanceLog getPerformanceLog(){
		return LogManager.getPerformanceLog();
	}
	
	/**
	 * 写PerformanceLog日志。
	 * @param performanceLog
	 */
	public void writePerformanceLog(PerformanceLog performanceLog){
		LogManager.writePerformanceLog(performanceLog);
	}
	
	/**
	 * 清除所有的ThreadLocal变量。
	 */
	public void removeAllThreadLocal(){
		// Delegates only to TraceManager; LogManager is not called here.
		TraceManager.removeAllThreadLocal();
	}
}
