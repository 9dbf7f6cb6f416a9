/*
 * Unchecked wrapper for a failure cause, declared by every ICryptoProvider method.
 */
package com.ibm.bi.org.apache.hadoop.io;

public class CryptoException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CryptoException(Throwable cause) {
		super(cause);
	}
}
