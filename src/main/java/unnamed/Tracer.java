/*
 * Times a labelled span with the uptime clock: start records the time and label, and stop logs the
 * elapsed milliseconds only while the static enabled flag is true.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

public abstract class Tracer {
	public static boolean enabled;
	// 这里是log tag 开始时间属于静态变量
	private static long startTime;
	private static String tag = "TraceTimer";

	public static Tracer create() {
		return new LogTracer();
	}

	public abstract void start(String msg);

	public abstract void stop();

	static class LogTracer extends Tracer {

		private long startTime = 0L;
		private String label = tag;

		private LogTracer() {
		}

		@Override
		public void start(String msg) {
			startTime = SystemClock.uptimeMillis();
			label = msg;
		}

		@Override
		public void stop() {
			// If start was never called this measures from zero, that is, from uptime at boot; a
			// second start overwrites the first.
			long elapsed = SystemClock.uptimeMillis() - startTime;
			if (enabled)
				Log.d(tag, label + " time took: " + elapsed + " ms");
		}
	}
}
