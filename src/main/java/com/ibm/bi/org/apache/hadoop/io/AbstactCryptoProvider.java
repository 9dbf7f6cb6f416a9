/*
 * Base class for crypto backends that leaves the core byte and stream crypto abstract and gives
 * every networking, SSL, RMI and token method a fixed default result. A subclass handed to
 * CryptoProvider.initialize must supply the six abstract methods; for each utility method it does
 * not override, callers of the facade get null, or false from verifyToken.
 */
package com.ibm.bi.org.apache.hadoop.io;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;

import mx4j.tools.remote.rmi.SSLRMIServerSocketFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;

public abstract class AbstactCryptoProvider implements ICryptoProvider {
	// Crypto methods
	public abstract void initialize() throws CryptoException;

	public abstract void terminate() throws CryptoException;

	/**
	 * A null result from encrypt makes ParquetOutputStream.close throw an IOException, and a null
	 * from decrypt makes ParquetInputStream report that no provider is installed.
	 */
	public abstract byte[] encrypt(byte[] sourceBytes) throws CryptoException;

	public abstract byte[] decrypt(byte[] sourceBytes) throws CryptoException;

	public abstract OutputStream createEncryptingOutputStream(OutputStream sourceOutputStream) throws CryptoException;

	public abstract InputStream createDecryptingInputStream(InputStream sourceInputStream) throws CryptoException;

	// Crypto utility methods
	@Override
	public HttpConnection createHttpConnection(String host, int port, boolean isSecure) throws CryptoException {
		return null;
	}

	@Override
	public HttpClient createHttpClient(String host, int port, boolean isSecure) throws CryptoException {
		return null;
	}

	@Override
	public ServerSocket createServerSocket(int port, boolean isSecure) throws CryptoException {
		return null;
	}

	@Override
	public Socket createSocket(String host, int port, boolean isSecure) throws CryptoException {
		return null;
	}

	@Override
	public SSLContext getSSLContext() throws CryptoException {
		return null;
	}

	@Override
	public SSLRMIServerSocketFactory createRMIServerSocketFactory() throws CryptoException {
		return null;
	}

	@Override
	public byte[] getToken(byte[] arg) throws CryptoException {
		return null;
	}

	@Override
	public boolean verifyToken(byte[] arg1, byte[] arg2) throws CryptoException {
		// With this default, every token check fails until a subclass overrides verifyToken.
		return false;
	}
}
