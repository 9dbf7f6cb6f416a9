package com.ibm.bi.org.apache.hadoop.io;

import org.junit.Test;

import example.ParquetExample;

/** Runs in a JVM where the installed provider keeps AbstactCryptoProvider's defaults. */
public class ProviderDefaultsTest {
	@Test
	public void abstractProviderDefaultsReachTheCaller() throws Exception {
		CryptoProvider.initialize(new ParquetExample.AesCryptoProvider());
		TestSupport.assertFacadeUtilitiesGiveNothing();
	}
}
