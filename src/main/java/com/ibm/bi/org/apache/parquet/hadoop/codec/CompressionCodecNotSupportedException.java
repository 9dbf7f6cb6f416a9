/*
 * Subclass of the Parquet library's unsupported-codec exception that only passes the codec class
 * to its parent constructor.
 */
package com.ibm.bi.org.apache.parquet.hadoop.codec;

public class CompressionCodecNotSupportedException extends org.apache.parquet.hadoop.codec.CompressionCodecNotSupportedException {
    private static final long serialVersionUID = 1L;

    public CompressionCodecNotSupportedException(Class codecClass) {
        super(codecClass);
    }

}
