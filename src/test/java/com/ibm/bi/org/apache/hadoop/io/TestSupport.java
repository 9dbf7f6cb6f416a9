/*
 * Holds what the test classes share. FullCryptoProvider adds connection factories and token
 * methods to the example's AES provider and counts initialize and terminate calls.
 * assertFacadeUtilitiesGiveNothing checks the facade results expected when no provider supplies
 * those methods. frame and assertPageRoundTrip drive ParquetOutputStream and the Codecs factory,
 * so callers can compare the flag byte with their JVM's encryption setting. Each helper creates
 * its own streams and codecs; only the facade's installed provider and configuration are JVM-wide.
 */
package com.ibm.bi.org.apache.hadoop.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import mx4j.tools.remote.rmi.SSLRMIServerSocketFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.parquet.bytes.BytesInput;
import org.apache.parquet.hadoop.CodecFactory;
import org.apache.parquet.hadoop.metadata.CompressionCodecName;

import example.ParquetExample;
import shaded.org.apache.hadoop.conf.Configuration;

/** What the tests share: a caller's provider with every factory, and page checks. */
class TestSupport {
	/** The example's AES provider, with the connection factories and tokens a caller may add. */
	static class FullCryptoProvider extends ParquetExample.AesCryptoProvider {
		/**
		 * Incremented by each initialize call. The installed-provider test expects 1 after two
		 * CryptoProvider.initialize calls, which shows the second call is ignored.
		 */
		int initialized;
		boolean terminated;

		/**
		 * The superclass constructor makes the AES key; nothing else is needed.
		 */
		FullCryptoProvider() throws GeneralSecurityException {
		}

		@Override
		public void initialize() {
			initialized++;
		}

		@Override
		public void terminate() {
			terminated = true;
		}

		@Override
		public HttpConnection createHttpConnection(String host, int port, boolean isSecure) {
			// Protocol.getProtocol looks up the "https" or "http" protocol registered with
			// commons-httpclient.
			return new HttpConnection(host, port, Protocol.getProtocol(isSecure ? "https" : "http"));
		}

		@Override
		public HttpClient createHttpClient(String host, int port, boolean isSecure) {
			HttpClient client = new HttpClient();
			client.getHostConfiguration().setHost(host, port, isSecure ? "https" : "http");
			return client;
		}

		@Override
		public ServerSocket createServerSocket(int port, boolean isSecure) {
			try {
				// Binds to loopback only, with a backlog of 50; port 0 asks the system for a free
				// port. isSecure is not used.
				return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			} catch (IOException e) {
				throw new CryptoException(e);
			}
		}

		@Override
		public Socket createSocket(String host, int port, boolean isSecure) {
			try {
				// isSecure is not used here either. IOException is wrapped in the unchecked
				// CryptoException because this method declares no exceptions.
				return new Socket(host, port);
			} catch (IOException e) {
				throw new CryptoException(e);
			}
		}

		@Override
		public SSLContext getSSLContext() {
			try {
				return SSLContext.getDefault();
			} catch (NoSuchAlgorithmException e) {
				throw new CryptoException(e);
			}
		}

		@Override
		public SSLRMIServerSocketFactory createRMIServerSocketFactory() {
			return new SSLRMIServerSocketFactory(getSSLContext());
		}

		@Override
		public byte[] getToken(byte[] arg) {
			// The token for arg is simply its encryption under this provider's key.
			return encrypt(arg);
		}

		@Override
		public boolean verifyToken(byte[] arg1, byte[] arg2) {
			// Recomputes the token for arg1 and compares it with arg2; a different input or key
			// gives false.
			return Arrays.equals(encrypt(arg1), arg2);
		}
	}

	/**
	 * Checks the null and false results the tests expect from the facade when no provider is
	 * installed or the provider keeps AbstactCryptoProvider's defaults.
	 */
	static void assertFacadeUtilitiesGiveNothing() throws Exception {
		assertNull(CryptoProvider.createHttpConnection("localhost", 8080, false));
		assertNull(CryptoProvider.createHttpClient("localhost", 8080, false));
		assertNull(CryptoProvider.createServerSocket(0, false));
		assertNull(CryptoProvider.createSocket("localhost", 8080, false));
		assertNull(CryptoProvider.getSSLContext());
		assertNull(CryptoProvider.createRMIServerSocketFactory());
		assertNull(CryptoProvider.getToken(new byte[] { 1 }));
		assertFalse(CryptoProvider.verifyToken(new byte[] { 1 }, new byte[] { 1 }));
	}

	/** The bytes a ParquetOutputStream leaves in its buffer for the payload. */
	static byte[] frame(byte[] payload, boolean encrypt) throws IOException {
		// close must come before toByteArray. The failing-close test shows page holding only the
		// raw payload with no flag, so the flag byte and any encryption are added on close.
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		OutputStream out = new ParquetOutputStream(page, encrypt);
		out.write(payload);
		out.close();
		return page.toByteArray();
	}

	/**
	 * Compresses a page with Parquet's own compressor through this library's codec, checks its
	 * flag byte, and decompresses it with Parquet's decompressor.
	 */
	static void assertPageRoundTrip(CompressionCodecName codecName, int flag) throws IOException {
		byte[] page = "id 1, id 2, id 3, id 4, id 5, id 6".getBytes(StandardCharsets.UTF_8);
		// A new Configuration each time; the codec comes from Codecs, and whether the page is
		// encrypted comes from the JVM's installed setting.
		CodecFactory codecs = new ParquetExample.Codecs(new Configuration());
		byte[] compressed = codecs.getCompressor(codecName).compress(BytesInput.from(page)).toByteArray();
		// Byte 0 of the codec output is the flag: 1 when the page body was encrypted, 0 when it is
		// plain.
		assertEquals(flag, compressed[0]);
		// page.length tells Parquet's decompressor the size of the uncompressed page.
		BytesInput decompressed = codecs.getDecompressor(codecName).decompress(BytesInput.from(compressed), page.length);
		assertArrayEquals(page, decompressed.toByteArray());
	}
}
