/*
 * Runs a background thread that keeps computing the time seven days before now and deleting the
 * trace.log file with that stamp as its suffix, under the configured log directory and the current
 * server's folder. It loops until shutDown sets the flag.
 */
package com.ai.aif.log4x.message.transport.thread;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.util.StringUtils;
import com.ai.aif.log4x.util.TraceConstants;
import com.ai.aif.log4x.util.TraceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DelLogFileTask extends Thread {

	/**
	 * Volatile so that run, on this thread, sees the write that shutDown makes from another
	 * thread.
	 */
	private volatile boolean shutDownFlag = false;

	public DelLogFileTask() {

	}

	@Override
	public void run() {
		// The leading dot and minute precision make suffixes such as .yyyyMMddHHmm, so a file is
		// removed only if its name matches the stamp of exactly seven days ago to the minute.
		SimpleDateFormat dateFormat = new SimpleDateFormat(".yyyyMMddHHmm");
		boolean isWriteFile = StringUtils.equals(ConfigManager.getInstance().getTraceConfig().getAppender(),
				TraceConstants.APPENDER_FILE);
		while (!shutDownFlag) {
			if (!isWriteFile) {
				shutDown();
			}

			// -7天
			GregorianCalendar cal = new GregorianCalendar();// 获取当前日期
			cal.setTime(new Date());
			cal.add(GregorianCalendar.DATE, -7);// 0代表当前时间，-1代表那前一天的今天
			Date date = cal.getTime();
			String delFileName = dateFormat.format(date);

			delFileName = ConfigManager.getInstance().getTraceConfig().getAppenderLogFileDir() + "/"
					+ TraceUtils.getCurrServerName() + "/" + "trace.log" + delFileName;
			if (delFileName != null) {
				File delFile = new File(delFileName);
				if (delFile.exists()) {
					delFile.delete();
				}
			}
		}

	}

	public final void shutDown() {
		this.shutDownFlag = true;
		this.interrupt();
	}
}
