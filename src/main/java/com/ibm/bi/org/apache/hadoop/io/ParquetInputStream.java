/*
 * Undoes ParquetOutputStream's framing on read. On the first read it drains the wrapped
 * ByteBufferInputStream and strips the leading flag byte; when the flag is 1, it decrypts the rest
 * through CryptoProvider. Later reads copy from that buffer, advancing index until the buffer is
 * used up.
 */
package com.ibm.bi.org.apache.hadoop.io;

import java.io.IOException;
import java.io.InputStream;

import org.apache.parquet.bytes.ByteBufferInputStream;

public class ParquetInputStream extends InputStream {
	private InputStream is;
	private byte[] decryptedData;
	private int index;

	public ParquetInputStream(InputStream inputStream) {
		is = inputStream;
	}

	@Override
	public int read(byte[] b, int offset, int length) throws IOException {
		// The cast fails unless the wrapped stream is a ByteBufferInputStream.
		ByteBufferInputStream bais = (ByteBufferInputStream) is;

		if (index == 0) {
			byte[] data = new byte[bais.available()];
			int size = is.read(data);

			if (size != data.length)
				return -1;

			// The first byte flags whether the remaining payload is encrypted
			byte[] actualData = new byte[size - 1];
			System.arraycopy(data, 1, actualData, 0, size - 1);

			if (data[0] == 1) {
				try {
					decryptedData = CryptoProvider.decrypt(actualData);
				} catch (Exception e) {
					throw new IOException(e);
				}
				if (decryptedData == null)
					throw new IOException("Data is encrypted but no crypto provider is installed");
			} else {
				decryptedData = actualData;
			}
		}

		int bytesRead = length;

		// With 9 buffered bytes and reads of length 4, the calls return 4, 4, 1 and then -1.
		if (index + bytesRead > decryptedData.length) {
			bytesRead = decryptedData.length - index;

			if (bytesRead == 0)
				return -1;
		}

		System.arraycopy(decryptedData, index, b, offset, bytesRead);
		index += bytesRead;
		return bytesRead;
	}

	@Override
	public int read() throws IOException {
		// Should never be called
		throw new UnsupportedOperationException();
	}

	@Override
	public void close() throws IOException {
		is.close();
	}
}
