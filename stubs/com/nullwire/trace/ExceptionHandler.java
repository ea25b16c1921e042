/*
 * Stand-in for the crash-report library com.nullwire.trace, which no registry here serves.
 * register() installs a default uncaught-exception handler that writes the stack trace into a
 * file in the context's files folder, then hands the exception on to the handler that was there
 * before. It sends nothing to the given URL: the report server is not here.
 */
package com.nullwire.trace;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ExceptionHandler {

	public static void register(Context context, String url) {
		final File dir = context.getFilesDir();
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				File trace = new File(dir, System.currentTimeMillis() + ".stacktrace");
				try (PrintWriter out = new PrintWriter(new FileWriter(trace))) {
					e.printStackTrace(out);
				} catch (IOException ignored) {
					// The report is lost; the previous handler still gets the exception.
				}
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}
}
