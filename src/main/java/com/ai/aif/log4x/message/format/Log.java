/*
 * A business log whose level starts at INFO. LogManager.getLog sets its time and trace fields, and
 * the level decides whether writeLog sends it.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.message.level.Level;
import com.ai.aif.log4x.util.TraceConstants;

/**
 * 业务日志消息。
 */
public class Log extends AbstractMessage {

	public Log() {
		super(TraceConstants.MSG_TYPE_LOG);
		setLevel(Level.INFO);
	}

	public Level getLevel() {
		return (Level) get("level");
	}

	public void setLevel(Level level) {
		// Stored as the enum; the JSON holds its name, such as "WARN".
		put("level", level);
	}

	public String getMessage() {
		return (String) get("message");
	}

	public void setMessage(String message) {
		put("message", message);
	}

	public String getTime() {
		return (String) get("time");
	}

	public void setTime(String time) {
		put("time", time);
	}
}
