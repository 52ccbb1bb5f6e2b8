/*
 * Turns the byte count of an upload into progress calls as the request body is written. writeTo
 * wraps the caller's stream in a CountingOutputStream, which shares the callback with the outer
 * class and tracks the last percent it sent. The wrapped entity writes through that stream, which
 * is then flushed before the closing check.
 */
package org.pritara.serverComms;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps an upload's entity and reports, while it is written, the percentage sent (0 to 100) to a
 * callback. The last report is exactly 100.
 */
public class ProgressHttpEntityWrapper extends HttpEntityWrapper {

	private final ProgressCallback progressCallback;

	public interface ProgressCallback {
		void progress(float progress);
	}

	public ProgressHttpEntityWrapper(final HttpEntity entity, final ProgressCallback progressCallback) {
		super(entity);
		this.progressCallback = progressCallback;
	}

	@Override
	public void writeTo(final OutputStream out) throws IOException {
		final long totalBytes = getContentLength();
		CountingOutputStream countingOut = new CountingOutputStream(out, totalBytes);
		wrappedEntity.writeTo(countingOut);
		countingOut.flush();
		// If the content length is zero or unknown, nothing is reported during writing, so this
		// call is the only report.
		if (countingOut.lastReported != 100) {
			progressCallback.progress(100);
		}
	}

	/**
	 * Counts the bytes passed on and reports each whole percent once.
	 */
	class CountingOutputStream extends FilterOutputStream {

		private final long totalBytes;
		private long transferred = 0;
		int lastReported = -1;

		CountingOutputStream(final OutputStream out, final long totalBytes) {
			super(out);
			this.totalBytes = totalBytes;
		}

		@Override
		public void write(final byte[] b, final int off, final int len) throws IOException {
			// Passes the whole block on at once instead of FilterOutputStream's byte-at-a-time
			// default, then counts it.
			out.write(b, off, len);
			count(len);
		}

		@Override
		public void write(final int b) throws IOException {
			out.write(b);
			count(1);
		}

		private void count(long bytes) {
			transferred += bytes;
			// A total of zero, or a negative one for an unknown length, gives no percentage, so
			// bytes are counted without reports.
			if (totalBytes > 0) {
				// Integer division rounds down: 150 of 200 bytes gives 75, so 100 comes only once
				// every byte is counted.
				int percent = (int) (transferred * 100 / totalBytes);
				if (percent != lastReported) {
					lastReported = percent;
					progressCallback.progress(percent);
				}
			}
		}
	}
}
