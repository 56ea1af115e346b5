/*
 * Appends action records to a text file in the configured action-log directory, but only while the
 * default status is at least 3. init closes any open stream, creates the directory and a new file
 * named from the current time, and opens a stream over it. Every log method goes through
 * writeToFile, which calls init itself when no stream is open. The file and stream are static, so
 * all callers share one file until close or the next init. Each record is one CRLF-terminated line
 * holding the timestamp, session id, numeric level and message.
 */
package com.tordezo.util;

import com.tordezo.config.PathConfig;
import com.tordezo.config.StatusCodes;
import com.tordezo.UserSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ActionLogger {
	public static final String LOG_SEPARATOR = " -- ";

	public final static String LINE_SEPARATOR = "\r\n";

	/**
	 * Levels are written into each line as plain numbers from 1 to 6. They are never compared with
	 * isLoggable's threshold, so every level is written once logging is on.
	 */
	private final static int LEVEL_VERBOSE = 1;
	private final static int LEVEL_DEBUG = 2;
	private final static int LEVEL_INFO = 3;
	private final static int LEVEL_WARN = 4;
	private final static int LEVEL_ERROR = 5;
	private final static int LEVEL_FATAL = 6;
	
	private static File actionFile;
	private static FileOutputStream fileOutputStream;

	private final static String ACTION_LOG_TAG = ActionLogger.class.getName();

	public static void init() {
		LogUtil.info(ACTION_LOG_TAG, "init ");
		if (isLoggable()) {
			// Flushes and closes any earlier stream first, so calling init again moves output to a
			// fresh file without leaving the old handle open.
			close();
			try {
				actionFile = generateActionFile();
				if (actionFile == null) {
					LogUtil.error(ACTION_LOG_TAG, "init failed:actionFile == null");
				} else {
					// Opens without append mode, so the file is written from its start.
					fileOutputStream = new FileOutputStream(actionFile);
				}
			} catch (FileNotFoundException e) {
				LogUtil.error(ACTION_LOG_TAG, "init failed:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public static void close() {
		if (fileOutputStream != null) {
			try {
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fileOutputStream = null;
		}
	}

	private static File generateActionFile() {
		LogUtil.info(ACTION_LOG_TAG, "generateActionFile");
		// The name carries the current time in milliseconds, so each init normally gets its own
		// file, e.g. "ANDROID-12345.txt".
		File file = new File(PathConfig.actionLogsDir, generateFileName());
		File dir = new File(PathConfig.actionLogsDir);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				LogUtil.error(ACTION_LOG_TAG,
						"generateActionFile error: mkDirs failed");
				return null;
			}
		}
		try {
			if (!file.exists()) {
				if (!file.createNewFile()) {
					return null;
				}
			}
		} catch (IOException e) {
			LogUtil.error(ACTION_LOG_TAG, "generateActionFile error:"
					+ e.getMessage());
			e.printStackTrace();
			return null;
		}
		return file;
	}

	public static void logVerbose(String msg) {
		writeToFile(LEVEL_VERBOSE, msg);
	}

	public static void logDebug(String msg) {
		writeToFile(LEVEL_DEBUG, msg);
	}

	public static void logInfo(String msg) {
		writeToFile(LEVEL_INFO, msg);
	}

	public static void logWarn(String msg) {
		writeToFile(LEVEL_WARN, msg);
	}

	public static void logError(String msg) {
		writeToFile(LEVEL_ERROR, msg);
	}

	public static void logFatal(String msg) {
		writeToFile(LEVEL_FATAL, msg);
	}

	/**
	 * Checks the status again on every call. When the stream is missing it runs init lazily, so
	 * callers never have to call init first. Output is encoded as UTF-8.
	 */
	private static void writeToFile(int level, String msg) {
		if (isLoggable()) {
			try {
				if (fileOutputStream == null) {
					LogUtil.error(ACTION_LOG_TAG,
							"writeToFile fileOutputStream == null so init it");
					init();
				}
				// A failed init leaves actionFile null, and this branch then drops the message
				// after logging the failure.
				if (actionFile == null) {
					LogUtil.error(ACTION_LOG_TAG,
							"writeToFile failed: actionFile == null");
				} else {
					fileOutputStream.write(buildLogLine(level, msg).getBytes(
							"UTF-8"));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean isLoggable() {
		return StatusCodes.getDefaultStatus() >= 3;
	}

	/**
	 * Builds a line such as "12345 -- <session id> -- 3 -- opened\r\n" for logInfo("opened") at
	 * time 12345.
	 */
	private static String buildLogLine(int level, String msg) {
		StringBuilder sb = new StringBuilder();
		sb.append(new Date().getTime())
				.append(LOG_SEPARATOR)
				.append(UserSession.getId())
				.append(LOG_SEPARATOR)
				.append(level)
				.append(LOG_SEPARATOR)
				.append(msg)
				.append(LINE_SEPARATOR);

		return sb.toString();
	}

	private static String generateFileName() {
		LogUtil.info(ACTION_LOG_TAG, "getFileName");

		StringBuilder sb = new StringBuilder();
		sb.append("ANDROID-").append(new Date().getTime()).append(".txt");
		return sb.toString();
	}

	public static String getFilePath() {
		// Returns null until an init has produced a file.
		return actionFile == null ? null : actionFile.getAbsolutePath();

	}

	public static File getActionFile() {
		return actionFile;
	}
}
