/*
 * Gzip codec that adds flag-byte framing and optional encryption beneath compression. Written gzip
 * output passes through ParquetOutputStream, and stored bytes pass through ParquetInputStream
 * before decompression.
 */
package com.ibm.bi.org.apache.hadoop.io.compress;

import com.ibm.bi.org.apache.hadoop.io.ConfigFactory;
import com.ibm.bi.org.apache.hadoop.io.ParquetInputStream;
import com.ibm.bi.org.apache.hadoop.io.ParquetOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import shaded.org.apache.hadoop.io.compress.CompressionInputStream;
import shaded.org.apache.hadoop.io.compress.CompressionOutputStream;
import shaded.org.apache.hadoop.io.compress.Compressor;
import shaded.org.apache.hadoop.io.compress.Decompressor;

public class GzipCodec extends shaded.org.apache.hadoop.io.compress.GzipCodec {
	private boolean encryptionEnabled;

    /**
     * Constructor, gets the config.
     */
    public GzipCodec() {
        // The setting is read once per codec instance, so a configuration installed later through
        // ConfigFactory.initFactory does not change existing codecs.
        encryptionEnabled = ConfigFactory.getConfiguration().isEncryptionEnabled();
    }

	@Override
	public CompressionInputStream createInputStream(InputStream is, Decompressor decompressor) throws IOException {
		// Reading needs no setting, because the stored flag byte decides whether to decrypt.
		return super.createInputStream(new ParquetInputStream(is), decompressor);
	}

	@Override
	public CompressionOutputStream createOutputStream(OutputStream os, Compressor compressor) throws IOException {
		return super.createOutputStream(new ParquetOutputStream(os, encryptionEnabled), compressor);
	}
}
