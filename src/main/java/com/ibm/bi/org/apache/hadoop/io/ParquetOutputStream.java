package com.ibm.bi.org.apache.hadoop.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.parquet.bytes.BytesInput;

/**
 * Writes pass straight through. The flag byte and optional encryption are applied only on close,
 * so the whole payload is framed at once.
 */
public class ParquetOutputStream extends OutputStream {
	private OutputStream os;
	private boolean encrypt;

	public ParquetOutputStream(OutputStream outputStream, boolean encryptionEnabled) {
		os = outputStream;
		encrypt = encryptionEnabled;
	}

	@Override
	public void write(byte[] b, int offset, int length) throws IOException {
		os.write(b, offset, length);
	}

	@Override
	public void write(int b) throws IOException {
		os.write(b);
	}

	@Override
	public void flush() throws IOException {
		os.flush();
	}

	@Override
	public void close() throws IOException {
		try {
			// The wrapped stream must be a ByteArrayOutputStream. Its bytes are copied out, then
			// reset, so the framed form replaces them in the same buffer.
			ByteArrayOutputStream baos = (ByteArrayOutputStream) os;
			byte[] data = BytesInput.from(baos).toByteArray();
			// Encrypt before the reset, so a missing provider or a failed encrypt keeps the payload
			byte[] encrypted = encrypt ? CryptoProvider.encrypt(data) : null;
			if (encrypt && encrypted == null)
				throw new IOException("Encryption is enabled but no crypto provider is installed");
			baos.reset();

			// Prefix the payload with a flag byte telling whether it is encrypted
			if (encrypt) {
				baos.write(new byte[] { 0x1 });
				baos.write(encrypted);
			} else {
				baos.write(new byte[] { 0x0 });
				baos.write(data);
			}

			// Closing a ByteArrayOutputStream has no effect, so the framed bytes stay readable.
			os.close();
		} catch (Exception e) {
			// Any failure, including the cast, reaches the caller as an IOException.
			throw new IOException(e);
		}
	}
}
