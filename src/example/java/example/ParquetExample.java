/*
 * Runs one write-then-read of a three-row Parquet file in a temporary location, with the codec and
 * the encryption switch taken from the command line. main installs the encryption setting through
 * ConfigFactory before anything else. When encryption is on, it also installs an AesCryptoProvider
 * through CryptoProvider, and both happen before the writer is built. The same Codecs factory type
 * is given to both the writer and the reader, so pages pass through this library's GZIP and SNAPPY
 * codecs in both directions. GroupReader only supplies a GroupReadSupport to Parquet's reader
 * builder.
 */
package example;

import com.ibm.bi.org.apache.hadoop.io.AbstactCryptoProvider;
import com.ibm.bi.org.apache.hadoop.io.ConfigFactory;
import com.ibm.bi.org.apache.hadoop.io.CryptoException;
import com.ibm.bi.org.apache.hadoop.io.CryptoProvider;
import com.ibm.bi.org.apache.hadoop.io.compress.GzipCodec;
import com.ibm.bi.org.apache.parquet.hadoop.codec.SnappyCodec;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.parquet.example.data.Group;
import org.apache.parquet.example.data.simple.SimpleGroupFactory;
import org.apache.parquet.hadoop.CodecFactory;
import org.apache.parquet.hadoop.ParquetFileWriter;
import org.apache.parquet.hadoop.ParquetReader;
import org.apache.parquet.hadoop.ParquetWriter;
import org.apache.parquet.hadoop.api.ReadSupport;
import org.apache.parquet.hadoop.example.ExampleParquetWriter;
import org.apache.parquet.hadoop.example.GroupReadSupport;
import org.apache.parquet.hadoop.metadata.CompressionCodecName;
import org.apache.parquet.io.InputFile;
import org.apache.parquet.io.LocalInputFile;
import org.apache.parquet.io.LocalOutputFile;
import org.apache.parquet.schema.MessageType;
import org.apache.parquet.schema.MessageTypeParser;

import shaded.org.apache.hadoop.conf.Configuration;
import shaded.org.apache.hadoop.io.compress.CompressionCodec;
import shaded.org.apache.hadoop.util.ReflectionUtils;

/**
 * Plays the library's caller: installs the encryption setting and a provider, then writes and
 * reads a Parquet file whose pages go through this library's codecs.
 * Usage: ParquetExample GZIP|SNAPPY true|false
 */
public class ParquetExample {
	/** The caller's provider: AES from javax.crypto with a key made for this run. */
	public static class AesCryptoProvider extends AbstactCryptoProvider {
		/**
		 * Made once per instance, so bytes encrypted by one instance can only be decrypted by that
		 * same instance. main reads the file back within the same run, using the same provider.
		 */
		private final SecretKey key;

		public AesCryptoProvider() throws GeneralSecurityException {
			key = KeyGenerator.getInstance("AES").generateKey();
		}

		/**
		 * Builds a fresh Cipher on every call, so encrypt, decrypt and each stream keep separate
		 * cipher state. Checked security errors are wrapped in CryptoException, which is unchecked
		 * because this method declares no exceptions.
		 */
		private Cipher cipher(int mode) {
			try {
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(mode, key);
				return cipher;
			} catch (GeneralSecurityException e) {
				throw new CryptoException(e);
			}
		}

		/**
		 * A one-shot transform of the whole array through doFinal; encrypt and decrypt differ only
		 * in the mode they pass.
		 */
		private byte[] run(int mode, byte[] sourceBytes) {
			try {
				return cipher(mode).doFinal(sourceBytes);
			} catch (GeneralSecurityException e) {
				throw new CryptoException(e);
			}
		}

		/**
		 * Nothing to set up here, because the constructor has already made the key.
		 */
		public void initialize() {
		}

		public void terminate() {
		}

		public byte[] encrypt(byte[] sourceBytes) {
			return run(Cipher.ENCRYPT_MODE, sourceBytes);
		}

		public byte[] decrypt(byte[] sourceBytes) {
			return run(Cipher.DECRYPT_MODE, sourceBytes);
		}

		/**
		 * The returned stream must be closed, since CipherOutputStream only writes the final
		 * cipher block to sourceOutputStream on close.
		 */
		public OutputStream createEncryptingOutputStream(OutputStream sourceOutputStream) {
			return new CipherOutputStream(sourceOutputStream, cipher(Cipher.ENCRYPT_MODE));
		}

		public InputStream createDecryptingInputStream(InputStream sourceInputStream) {
			return new CipherInputStream(sourceInputStream, cipher(Cipher.DECRYPT_MODE));
		}
	}

	/** Hands Parquet this library's GZIP and SNAPPY codecs, created as Parquet creates codecs. */
	public static class Codecs extends CodecFactory {
		public Codecs(Configuration configuration) {
			super(configuration, ParquetWriter.DEFAULT_PAGE_SIZE);
		}

		/**
		 * Only GZIP and SNAPPY are swapped for this library's classes; any other name falls back
		 * to Parquet's own lookup. ReflectionUtils.newInstance creates each codec with the
		 * factory's configuration.
		 */
		@Override
		protected CompressionCodec getCodec(CompressionCodecName codecName) {
			if (codecName == CompressionCodecName.GZIP)
				return ReflectionUtils.newInstance(GzipCodec.class, configuration);
			if (codecName == CompressionCodecName.SNAPPY)
				return ReflectionUtils.newInstance(SnappyCodec.class, configuration);
			return super.getCodec(codecName);
		}
	}

	/** The caller's encryption setting. */
	public static ConfigFactory encryption(final boolean enabled) {
		// The anonymous ConfigFactory captures enabled and returns it from every
		// isEncryptionEnabled call.
		return new ConfigFactory() {
			@Override
			public boolean isEncryptionEnabled() {
				return enabled;
			}
		};
	}

	private static class GroupReader extends ParquetReader.Builder<Group> {
		GroupReader(InputFile file) {
			super(file);
		}

		@Override
		protected ReadSupport<Group> getReadSupport() {
			return new GroupReadSupport();
		}
	}

	public static void main(String[] args) throws Exception {
		// args[0] must name a CompressionCodecName constant exactly, such as GZIP, or valueOf
		// throws. args[1] gives true only for "true" in any letter case; anything else means
		// false.
		CompressionCodecName codecName = CompressionCodecName.valueOf(args[0]);
		boolean encrypt = Boolean.parseBoolean(args[1]);
		// The tests expect only the first initFactory call in a JVM to take effect, so the setting
		// is installed before any page is written.
		ConfigFactory.initFactory(encryption(encrypt));
		if (encrypt)
			CryptoProvider.initialize(new AesCryptoProvider());

		Configuration configuration = new Configuration();
		MessageType schema = MessageTypeParser.parseMessageType(
				"message record { required int32 id; required binary name (UTF8); }");
		SimpleGroupFactory groups = new SimpleGroupFactory(schema);
		Path file = Files.createTempFile("example", ".parquet");
		// OVERWRITE is needed because createTempFile has already created the empty file, which the
		// default create mode would find already present.
		try (ParquetWriter<Group> writer = ExampleParquetWriter.builder(new LocalOutputFile(file))
				.withType(schema).withConf(configuration).withCompressionCodec(codecName)
				.withCodecFactory(new Codecs(configuration))
				.withWriteMode(ParquetFileWriter.Mode.OVERWRITE).build()) {
			// Writes ids 1 to 3 named "record 1" to "record 3"; the writer's close at the end of
			// the try block completes the file.
			for (int i = 1; i <= 3; i++)
				writer.write(groups.newGroup().append("id", i).append("name", "record " + i));
		}

		System.out.println("Read back " + file + " (" + codecName + ", encrypted: " + encrypt + "):");
		// Reading uses the same Codecs type, and for encrypted pages it needs the provider
		// installed above, which holds the key the pages were written with.
		try (ParquetReader<Group> reader = new GroupReader(new LocalInputFile(file)).withConf(configuration)
				.withCodecFactory(new Codecs(configuration)).build()) {
			// read returns null once every record has been consumed, which ends the loop.
			for (Group group = reader.read(); group != null; group = reader.read())
				System.out.print(group);
		}
		Files.delete(file);
	}
}
