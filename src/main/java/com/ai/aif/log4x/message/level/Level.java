package com.ai.aif.log4x.message.level;

/**
 * 日志级别：DEBUG < INFO < WARN < ERROR < OFF
 */
public enum Level {
	DEBUG, INFO, WARN, ERROR, OFF;

	/**
	 * The level with this name in any case, or defaultLevel for null or an unknown name.
	 */
	public static Level toLevel(String name, Level defaultLevel) {
		for (Level level : values()) {
			if (level.name().equalsIgnoreCase(name == null ? null : name.trim())) {
				return level;
			}
		}
		return defaultLevel;
	}
}
