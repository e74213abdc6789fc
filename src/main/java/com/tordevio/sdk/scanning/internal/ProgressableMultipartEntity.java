/*
 * Multipart request entity that reports upload progress. writeTo sends the output through a
 * CountingOutputStream, which passes bytes on and then calls the listener with the running total
 * after each write. Each writeTo call wraps the stream anew, so the count restarts at zero.
 */
package com.tordevio.sdk.scanning.internal;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressableMultipartEntity extends MultipartEntity {
	protected final ProgressListener listener;

	public ProgressableMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public ProgressableMultipartEntity(final HttpMultipartMode mode,
			final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}
	
	public ProgressableMultipartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}
	
	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out,
				final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		public void write(byte[] buffer, int offset, int length)
				throws IOException {
			// Forwards the whole chunk straight to the wrapped stream instead of calling super,
			// whose FilterOutputStream version writes one byte at a time and would call the
			// single-byte override for each byte.
			out.write(buffer, offset, length);
			this.transferred += length;
			this.listener.onTransfer(this.transferred);
		}

		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			this.transferred++;
			this.listener.onTransfer(this.transferred);
		}
	}

	public static class ProgressListener {
		/**
		 * Does nothing by default. It is package-private, so only subclasses in this package can
		 * override it to receive the running byte totals.
		 */
		void onTransfer(long transferred) {}
	}
}
