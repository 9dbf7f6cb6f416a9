package com.ibm.bi.org.apache.hadoop.io;

/**
 * This interface is to provide on demand enabling of encryption support in
 * parquet.
 */
public interface IEncryptionConfig {
	/**
	 * Returns true if encryption is enabled.
	 * 
	 * @return true if encryption is enabled
	 */
	public boolean isEncryptionEnabled();
}
