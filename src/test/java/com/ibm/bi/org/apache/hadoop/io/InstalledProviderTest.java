/*
 * Checks, in a JVM where encryption is on and a TestSupport.FullCryptoProvider was installed
 * first, that the CryptoProvider facade forwards every call to that provider. It also checks that
 * Parquet pages get flag byte 1 and encrypted bodies. install runs once before the tests and owns
 * the shared provider. The tests compare facade results with direct calls on that provider and
 * read its counters.
 */
package com.ibm.bi.org.apache.hadoop.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.parquet.bytes.ByteBufferInputStream;
import org.apache.parquet.hadoop.metadata.CompressionCodecName;
import org.junit.BeforeClass;
import org.junit.Test;

import example.ParquetExample;

/** Runs in a JVM where encryption is enabled and the caller's full provider is installed. */
public class InstalledProviderTest {
	/**
	 * The instance the facade delegates to; its initialized and terminated fields show whether the
	 * facade called initialize and terminate.
	 */
	private static TestSupport.FullCryptoProvider provider;

	@BeforeClass
	public static void install() throws Exception {
		ConfigFactory.initFactory(ParquetExample.encryption(true));
		provider = new TestSupport.FullCryptoProvider();
		CryptoProvider.initialize(provider);
	}

	@Test
	public void facadeForwardsCryptoToTheFirstProviderOnly() throws Exception {
		// A second initialize must be ignored: the first provider stays at one initialize call and
		// the second is never initialized.
		TestSupport.FullCryptoProvider second = new TestSupport.FullCryptoProvider();
		CryptoProvider.initialize(second);
		assertEquals(1, provider.initialized);
		assertEquals(0, second.initialized);

		byte[] data = "secret".getBytes(StandardCharsets.UTF_8);
		byte[] encrypted = CryptoProvider.encrypt(data);
		// Both calls go through the same provider and key, so the facade's output can be compared
		// byte for byte with the direct call.
		assertArrayEquals(provider.encrypt(data), encrypted);
		assertArrayEquals(data, CryptoProvider.decrypt(encrypted));

		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		try (OutputStream out = CryptoProvider.createEncryptingOutputStream(sink)) {
			out.write(data);
		}
		// The stream is closed before checking, so its final block is written and the streamed
		// bytes match the one-shot result.
		assertArrayEquals(encrypted, sink.toByteArray());
		byte[] read = new byte[data.length];
		// readFully is used because a single read on a CipherInputStream may return fewer bytes
		// than requested.
		new DataInputStream(CryptoProvider.createDecryptingInputStream(new ByteArrayInputStream(encrypted))).readFully(read);
		assertArrayEquals(data, read);

		// The facade forwards terminate; FullCryptoProvider only records it, so the provider stays
		// usable by the other tests.
		CryptoProvider.terminate();
		assertTrue(provider.terminated);
	}

	@Test
	public void facadeHandsBackTheProvidersConnections() throws Exception {
		// Each value checked comes from FullCryptoProvider's overrides, showing the facade hands
		// back the provider's objects.
		HttpConnection connection = CryptoProvider.createHttpConnection("localhost", 8443, true);
		assertEquals("localhost", connection.getHost());
		assertEquals(8443, connection.getPort());
		assertTrue(connection.isSecure());
		assertEquals(8080, CryptoProvider.createHttpClient("localhost", 8080, false).getHostConfiguration().getPort());
		// Port 0 lets the system choose a free port, and the client socket connects to whichever
		// port was bound.
		try (ServerSocket server = CryptoProvider.createServerSocket(0, false);
				Socket socket = CryptoProvider.createSocket("localhost", server.getLocalPort(), false)) {
			assertTrue(socket.isConnected());
		}
		assertSame(SSLContext.getDefault(), CryptoProvider.getSSLContext());
		// The RMI factory is built on the default SSLContext, so its server socket is an
		// SSLServerSocket.
		try (ServerSocket rmi = CryptoProvider.createRMIServerSocketFactory().createServerSocket(0)) {
			assertTrue(rmi instanceof SSLServerSocket);
		}
	}

	@Test
	public void facadeHandsBackTheProvidersTokens() throws Exception {
		byte[] user = "user".getBytes(StandardCharsets.UTF_8);
		// The token is the encrypted user bytes, so verification succeeds only for the same input.
		byte[] token = CryptoProvider.getToken(user);
		assertArrayEquals(provider.getToken(user), token);
		assertTrue(CryptoProvider.verifyToken(user, token));
		assertFalse(CryptoProvider.verifyToken("other".getBytes(StandardCharsets.UTF_8), token));
	}

	@Test
	public void encryptedPageIsFlaggedOneAndDecryptedOnRead() throws IOException {
		byte[] payload = { 10, 20, 30, 40, 50 };
		// With encryption enabled, frame yields flag byte 1 followed by the provider's encryption
		// of the payload.
		byte[] framed = TestSupport.frame(payload, true);
		assertEquals(1, framed[0]);
		assertArrayEquals(provider.encrypt(payload), Arrays.copyOfRange(framed, 1, framed.length));

		InputStream in = new ParquetInputStream(ByteBufferInputStream.wrap(ByteBuffer.wrap(framed)));
		byte[] read = new byte[payload.length];
		// The test expects the five decrypted bytes from the first read and end of stream from the
		// next.
		assertEquals(payload.length, in.read(read, 0, 64));
		assertEquals(-1, in.read(read, 0, 64));
		assertArrayEquals(payload, read);
	}

	@Test
	public void gzipPagesAreEncrypted() throws IOException {
		// Flag 1 means the codec output is marked as encrypted.
		TestSupport.assertPageRoundTrip(CompressionCodecName.GZIP, 1);
	}

	@Test
	public void snappyPagesAreEncrypted() throws IOException {
		TestSupport.assertPageRoundTrip(CompressionCodecName.SNAPPY, 1);
	}
}
