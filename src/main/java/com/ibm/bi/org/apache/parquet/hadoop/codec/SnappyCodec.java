/*
 * Snappy codec that keeps the Parquet library's compression logic but wraps each raw stream in
 * ParquetInputStream or ParquetOutputStream first, so the compressed bytes go through those
 * wrappers.
 */
package com.ibm.bi.org.apache.parquet.hadoop.codec;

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

public class SnappyCodec extends org.apache.parquet.hadoop.codec.SnappyCodec {
	/**
	 * Read once when the codec is constructed, so later configuration changes do not reach an
	 * existing instance.
	 */
	private boolean encryptionEnabled = ConfigFactory.getConfiguration().isEncryptionEnabled();

    @Override
    public CompressionInputStream createInputStream(InputStream inputStream,
        Decompressor decompressor) throws IOException {
      return super.createInputStream(new ParquetInputStream(inputStream), decompressor);
    }

    @Override
    public CompressionOutputStream createOutputStream(OutputStream outputStream,
        Compressor compressor) throws IOException {
      // Every output wrapper gets the flag captured at construction.
      return super.createOutputStream(new ParquetOutputStream(outputStream, encryptionEnabled), compressor);
    }
}
