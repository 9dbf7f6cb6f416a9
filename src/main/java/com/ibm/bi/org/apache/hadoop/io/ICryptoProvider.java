/*
 * Contract for a pluggable crypto backend: byte-array and stream encryption, plus factories for
 * HTTP, socket, server-socket, SSL and RMI endpoints and a token pair. CryptoProvider holds one
 * instance and forwards every static call to it, and the Parquet streams reach encrypt and decrypt
 * only through that facade.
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

public interface ICryptoProvider {
	// Crypto methods
	public void initialize() throws CryptoException;

	/**
	 * Reached through CryptoProvider.terminate, which skips the call when no provider was
	 * installed.
	 */
	public void terminate() throws CryptoException;

	public byte[] encrypt(byte[] sourceBytes) throws CryptoException;

	/**
	 * decrypt must reverse encrypt: ParquetOutputStream stores the encrypt result after a 0x1 flag
	 * byte, and ParquetInputStream passes exactly those bytes back to decrypt.
	 */
	public byte[] decrypt(byte[] sourceBytes) throws CryptoException;

	public OutputStream createEncryptingOutputStream(OutputStream sourceOutputStream) throws CryptoException;

	public InputStream createDecryptingInputStream(InputStream sourceInputStream) throws CryptoException;

	// Crypto utility methods
	public HttpConnection createHttpConnection(String host, int port, boolean isSecure)
			throws CryptoException;

	public HttpClient createHttpClient(String host, int port, boolean isSecure) throws CryptoException;

	public ServerSocket createServerSocket(int port, boolean isSecure) throws CryptoException;

	public Socket createSocket(String host, int port, boolean isSecure) throws CryptoException;

	public SSLContext getSSLContext() throws CryptoException;

	public SSLRMIServerSocketFactory createRMIServerSocketFactory() throws CryptoException;
	
	public byte[] getToken(byte[] arg) throws CryptoException;
	
	public boolean verifyToken(byte[] arg1,byte[] arg2) throws CryptoException;
}
