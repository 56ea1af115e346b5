package com.tordezo.tool.widgets.imagecache;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	/**
	 * Copies to end of stream in 1 KB chunks. Any exception ends the copy and is rethrown as an
	 * unchecked exception, and neither stream is closed here.
	 */
	public static void copy(InputStream is, OutputStream os) {
		final int bufferSize = 1024;
		try {
			byte[] bytes = new byte[bufferSize];
			for (;;) {
				int count = is.read(bytes, 0, bufferSize);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
