/*
 * Checks that the background cleanup of trace logs deletes a file whose name is stamped seven days
 * back and keeps one stamped six days back. Both files go in the configured appender directory,
 * under a subdirectory named after the current server. The test waits up to about five seconds for
 * the old file to disappear.
 */
package com.ai.aif.log4x.message.transport.thread;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.util.TraceUtils;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DelLogFileTaskTest {

	@Test
	void removesTheTraceLogStampedSevenDaysAgo() throws Exception {
		File dir = new File(ConfigManager.getInstance().getTraceConfig().getAppenderLogFileDir(), TraceUtils.getCurrServerName());
		dir.mkdirs();
		// Stamps have minute precision; near second 59 the two stamps or the deletion check could
		// fall into different minutes, so the test waits 3 s to start the next minute.
		if (LocalDateTime.now().getSecond() > 57) {
			Thread.sleep(3000);
		}
		SimpleDateFormat stamp = new SimpleDateFormat(".yyyyMMddHHmm");
		long day = 24 * 3600 * 1000L;
		File old = new File(dir, "trace.log" + stamp.format(System.currentTimeMillis() - 7 * day));
		File recent = new File(dir, "trace.log" + stamp.format(System.currentTimeMillis() - 6 * day));
		assertTrue(old.createNewFile() && recent.createNewFile());

		// Checks up to 50 times, 100 ms apart, and stops as soon as the file is gone.
		for (int i = 0; i < 50 && old.exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(old.exists());
		// Still there, and removed so that a rerun within the minute can create it again.
		assertTrue(recent.delete());
	}
}
