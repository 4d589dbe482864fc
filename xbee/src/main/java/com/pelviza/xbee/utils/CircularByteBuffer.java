package com.pelviza.xbee.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte buffer with an output stream that writes into it and an input stream 
 * that reads from it, used to hand bytes from one thread to another. The 
 * buffer grows as needed, so writes never block; reads block until data is 
 * written or the output stream is closed.
 */
public class CircularByteBuffer {

	/**
	 * Starts at 1024 bytes and only ever grows; it never shrinks.
	 */
	private byte[] buffer = new byte[1024];
	private int readPosition = 0;
	/**
	 * Unread bytes run from readPosition for "available" bytes, wrapping at buffer.length.
	 */
	private int available = 0;
	private boolean inputClosed = false;
	private boolean outputClosed = false;

	private final InputStream inputStream = new CircularByteBufferInputStream();
	private final OutputStream outputStream = new CircularByteBufferOutputStream();

	/**
	 * Returns the stream to read the buffered bytes.
	 * 
	 * @return The input stream.
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * Returns the stream to write bytes into the buffer.
	 * 
	 * @return The output stream.
	 */
	public OutputStream getOutputStream() {
		return outputStream;
	}

	private class CircularByteBufferInputStream extends InputStream {

		@Override
		public int available() throws IOException {
			synchronized (CircularByteBuffer.this) {
				if (inputClosed)
					throw new IOException("Stream closed.");
				return available;
			}
		}

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
		}

		@Override
		public int read(byte[] data, int offset, int length) throws IOException {
			if (length == 0)
				return 0;
			synchronized (CircularByteBuffer.this) {
				// A loop rather than an if, because wait can wake spuriously or on close. Buffered
				// bytes are still returned after the output is closed; -1 comes only once they are
				// drained.
				while (available == 0) {
					// Input closed is tested before output closed, so a reader that closed itself
					// gets an exception rather than end of stream.
					if (inputClosed)
						throw new IOException("Stream closed.");
					if (outputClosed)
						return -1;
					try {
						CircularByteBuffer.this.wait();
					} catch (InterruptedException e) {
						// Catching the interrupt clears the thread's interrupt status; the caller
						// sees only the IOException.
						throw new IOException("Read interrupted.");
					}
				}
				int count = Math.min(length, available);
				for (int i = 0; i < count; i++)
					data[offset + i] = buffer[(readPosition + i) % buffer.length];
				// For example, a 1024-byte buffer at readPosition 1020 that reads 10 bytes moves
				// to (1020 + 10) % 1024 = 6.
				readPosition = (readPosition + count) % buffer.length;
				available -= count;
				return count;
			}
		}

		@Override
		public void close() {
			synchronized (CircularByteBuffer.this) {
				// Once set, both waiting and later reads throw.
				inputClosed = true;
				CircularByteBuffer.this.notifyAll();
			}
		}
	}

	private class CircularByteBufferOutputStream extends OutputStream {

		@Override
		public void write(int b) throws IOException {
			write(new byte[] {(byte)b}, 0, 1);
		}

		@Override
		public void write(byte[] data, int offset, int length) throws IOException {
			synchronized (CircularByteBuffer.this) {
				if (outputClosed)
					throw new IOException("Stream closed.");
				// Growth at least doubles the buffer. With 1000 unread bytes in a 1024-byte
				// buffer, a 100-byte write grows it to max(2048, 1100) = 2048.
				if (available + length > buffer.length) {
					// Grow the buffer, keeping the unread bytes in order.
					byte[] bigger = new byte[Math.max(buffer.length * 2, available + length)];
					for (int i = 0; i < available; i++)
						bigger[i] = buffer[(readPosition + i) % buffer.length];
					buffer = bigger;
					// The unread bytes now start at index 0, so reads restart there. Without this
					// reset the copy would be read from the wrong place.
					readPosition = 0;
				}
				for (int i = 0; i < length; i++)
					buffer[(readPosition + available + i) % buffer.length] = data[offset + i];
				available += length;
				// Wakes readers blocked waiting for data.
				CircularByteBuffer.this.notifyAll();
			}
		}

		@Override
		public void close() {
			synchronized (CircularByteBuffer.this) {
				outputClosed = true;
				// Wakes blocked readers so they return -1 once the buffer is drained.
				CircularByteBuffer.this.notifyAll();
			}
		}
	}
}
