/*
 * A performance log whose start time LogManager sets at creation and whose elapsed time the caller
 * sets; getElapsed returns null until then.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.TraceConstants;

/**
 * 性能日志消息。
 */
public class PerformanceLog extends AbstractMessage {

	public PerformanceLog() {
		super(TraceConstants.MSG_TYPE_PERFORMANCE_LOG);
	}

	public Long getStartTime() {
		return (Long) get("startTime");
	}

	public void setStartTime(long startTime) {
		put("startTime", startTime);
	}

	public Long getElapsed() {
		return (Long) get("elapsed");
	}

	public void setElapsed(long elapsed) {
		put("elapsed", elapsed);
	}
}
