/*
 * Checks behaviour before any provider is installed: the first configuration wins, and the facade
 * returns null or false. It also checks that plain pages carry flag byte 0 and that encrypted
 * framing fails without a provider. ConfigFactory and CryptoProvider hold JVM-wide state, so no
 * test here installs a provider. Only onlyTheFirstConfigurationIsKept installs a configuration,
 * and that configuration keeps encryption off.
 */
package com.ibm.bi.org.apache.hadoop.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.apache.parquet.bytes.ByteBufferInputStream;
import org.apache.parquet.hadoop.metadata.CompressionCodecName;
import org.junit.Test;

import com.ibm.bi.org.apache.hadoop.io.compress.GzipCodec;
import com.ibm.bi.org.apache.parquet.hadoop.codec.CompressionCodecNotSupportedException;

import example.ParquetExample;

/** Runs in a JVM where no provider is installed and encryption stays disabled. */
public class UnsetStateTest {
	@Test
	public void onlyTheFirstConfigurationIsKept() {
		// Before initFactory is called, the default configuration reports encryption disabled.
		assertFalse(ConfigFactory.getConfiguration().isEncryptionEnabled());
		ConfigFactory first = ParquetExample.encryption(false);
		assertTrue(ConfigFactory.initFactory(first));
		// A later initFactory returns false and leaves the first configuration in place, so the
		// enabling setting has no effect on the other tests.
		assertFalse(ConfigFactory.initFactory(ParquetExample.encryption(true)));
		assertSame(first, ConfigFactory.getConfiguration());
		assertFalse(ConfigFactory.getConfiguration().isEncryptionEnabled());
	}

	@Test
	public void facadeWithoutProviderGivesNothing() throws Exception {
		assertNull(CryptoProvider.encrypt(new byte[] { 1 }));
		assertNull(CryptoProvider.decrypt(new byte[] { 1 }));
		assertNull(CryptoProvider.createEncryptingOutputStream(new ByteArrayOutputStream()));
		assertNull(CryptoProvider.createDecryptingInputStream(new ByteArrayInputStream(new byte[0])));
		// terminate without a provider is expected to return without throwing.
		CryptoProvider.terminate();
		TestSupport.assertFacadeUtilitiesGiveNothing();
	}

	@Test
	public void plainPageIsFlaggedZeroAndServedAcrossReads() throws IOException {
		byte[] payload = { 10, 20, 30, 40, 50 };
		byte[] framed = TestSupport.frame(payload, false);
		// Flag byte 0, followed by the payload unchanged.
		assertArrayEquals(new byte[] { 0, 10, 20, 30, 40, 50 }, framed);

		InputStream in = new ParquetInputStream(ByteBufferInputStream.wrap(ByteBuffer.wrap(framed)));
		byte[] read = new byte[payload.length];
		// Reads return 3 bytes, then the remaining 2, then -1, so the plain payload is served
		// across calls.
		assertEquals(3, in.read(read, 0, 3));
		assertEquals(2, in.read(read, 3, 3));
		assertEquals(-1, in.read(read, 0, 3));
		assertArrayEquals(payload, read);
	}

	@Test
	public void closeOverAnotherStreamTypeFails() {
		OutputStream out = new ParquetOutputStream(new BufferedOutputStream(new ByteArrayOutputStream()), false);
		// close is expected to fail with IOException when the wrapped stream is not a
		// ByteArrayOutputStream.
		assertThrows(IOException.class, out::close);
	}

	@Test
	public void encryptedPageWithoutProviderFailsAndKeepsThePayload() throws IOException {
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		OutputStream out = new ParquetOutputStream(page, true);
		out.write(new byte[] { 10, 20, 30 });
		// close fails because no provider can encrypt, and the page still holds only the raw bytes
		// with no flag.
		assertThrows(IOException.class, out::close);
		assertArrayEquals(new byte[] { 10, 20, 30 }, page.toByteArray());

		// A page flagged 1 cannot be decrypted without a provider, so the first read throws.
		InputStream in = new ParquetInputStream(ByteBufferInputStream.wrap(ByteBuffer.wrap(new byte[] { 1, 10, 20, 30 })));
		assertThrows(IOException.class, () -> in.read(new byte[3], 0, 3));
	}

	@Test
	public void gzipPagesStayPlain() throws IOException {
		// Flag 0 means that, with encryption off, the codec output stays unencrypted.
		TestSupport.assertPageRoundTrip(CompressionCodecName.GZIP, 0);
	}

	@Test
	public void snappyPagesStayPlain() throws IOException {
		TestSupport.assertPageRoundTrip(CompressionCodecName.SNAPPY, 0);
	}

	@Test
	public void unsupportedCodecIsCaughtAsParquetsException() {
		try {
			throw new CompressionCodecNotSupportedException(GzipCodec.class);
		} catch (org.apache.parquet.hadoop.codec.CompressionCodecNotSupportedException e) {
			assertSame(GzipCodec.class, e.getCodecClass());
			assertTrue(e.getMessage().contains(GzipCodec.class.getName()));
		}
	}
}
