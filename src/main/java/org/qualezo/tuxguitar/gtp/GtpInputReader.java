/*
 * Reads little-endian integers, single bytes and several kinds of length-prefixed strings from a
 * binary stream, for subclasses that parse the song data. open must be called before any read: it
 * stores the stream and clears the cached version, after which checkVersion reads a 30-byte sized
 * header once, caches it, and records where it sits in the supported-version list. Every string
 * reader ends in readFixedString, which consumes a whole field but decodes only its used prefix.
 * Each read passes any exception through rethrow, so no method here declares IOException.
 */
package org.qualezo.tuxguitar.gtp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.qualezo.tuxguitar.io.base.SongImporter;
import org.qualezo.tuxguitar.song.factory.SongFactory;

/**
 * A base class for the GTP parser.
 *
 */
public abstract class GtpInputReader extends LayoutContext implements SongImporter {
	/**
	 * Accepted header strings; the index of the one that matched is kept in versionIndex.
	 */
	private String[] supportedVersions;
	private InputStream input;
	/**
	 * Null until loadVersion reads the header; open resets it so each new stream is checked again.
	 */
	private String version;
	/**
	 * Only meaningful after matchVersion has returned true; a failed match leaves the earlier
	 * value, 0 by default.
	 */
	private int versionIndex;

	/**
	 * The settings go to the superclass, and the *Default readers take their charset from
	 * getSettings().
	 */
	public GtpInputReader(GtpSettings settings, String[] supportedVersions) {
		super(settings);
		this.supportedVersions = supportedVersions;
	}
	
	/**
	 * Decodes the first size bytes with the named charset, then re-encodes the text as UTF-8 and
	 * decodes it again; if the charset is unknown or anything else fails, the trace is printed and
	 * the platform default charset is used instead.
	 */
	private String decodeString(byte[] buffer, int size, String charset) {
		String decoded;
		try {
			decoded = new String(new String(buffer, 0, size, charset).getBytes("UTF-8"), "UTF-8");
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			decoded = new String(buffer, 0, size);
		}
		return decoded;
	}
	
	/**
	 * Reads in chunks of at most 8192 bytes until size bytes are collected or the stream ends, so
	 * the array can be shorter than asked: asking for 20000 when 15000 remain gives 15000. Size 0
	 * gives an empty array, while a negative size makes the allocation throw.
	 */
	private byte[] readUpTo(int size) throws IOException {
		byte[] chunk = new byte[Math.min(size, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = size;
		while (remaining > 0) {
			int read = this.input.read(chunk, 0, Math.min(remaining, chunk.length));
			if (read < 0) {
				break;
			}
			out.write(chunk, 0, read);
			remaining -= read;
		}
		return out.toByteArray();
	}
	
	/**
	 * Returns the count from InputStream.read, which can be less than the buffer length, or -1 at
	 * end of stream.
	 */
	protected int readBytes(byte buffer[]) {
		try {
			return this.input.read(buffer);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * expectedSize is the field width taken from the stream and realSize the used length; when
	 * expectedSize is 0 or less, realSize bytes are read instead. Example: (30, 12) reads 30 bytes
	 * and decodes 12; (30, 40) decodes all 30; if the stream ends after 10 bytes, (30, 12) falls
	 * back to 30 and is then clamped to 10.
	 */
	protected String readFixedString(int expectedSize, int realSize, String charset) {
		try {
			byte[] buffer = this.readUpTo(expectedSize > 0 ? expectedSize : realSize);
			realSize = (realSize < 0 || realSize > buffer.length ? expectedSize : realSize);
			realSize = Math.min(realSize, buffer.length);
			return this.decodeString(buffer, realSize, charset);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * The whole field is text, so width and used length are the same.
	 */
	protected String readFixedString(int sizeToRead, String charset) {
		return readFixedString(sizeToRead, sizeToRead, charset);
	}
	
	/**
	 * Discards up to skip bytes; reaching end of stream early ends it without error.
	 */
	protected void skip(int skip){
		try{
			this.readUpTo(skip);
		}catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	@Override
	public void open(SongFactory context, InputStream input) {
		super.init(context);
		this.input = input;		
		this.version = null;
	}
	
	@Override
	public boolean checkVersion() {
		boolean matched = false;
		try {
			loadVersion();
			matched = matchVersion(getVersion());
		} catch (Exception ex) {
			matched = false;
		} catch (Error err) {
			matched = false;
		}
		return matched;
	}
	
	/**
	 * Exact, case-sensitive comparison; the first equal entry wins and its index is stored.
	 */
	public boolean matchVersion(String version) {
		boolean matched = false;
		for (int i = 0; i < this.supportedVersions.length; i++){
			if (version.equals(this.supportedVersions[i])){
				this.versionIndex = i;
				matched = true;
				break;
			}
		}
		return matched;
	}
	
	protected String readSizedStringDefault(int length) {
		return readSizedString(length, getSettings().getCharset());
	}
	
	/**
	 * One unsigned byte gives the used length, then a field of length bytes follows; length 30
	 * with a byte of 5 consumes 31 bytes and decodes 5. At end of stream the byte reads as 255.
	 */
	protected String readSizedString(int length, String charset) {
		int stringRealSize = readUnsignedByte();
		return readFixedString(length, stringRealSize, charset);
	}
	
	/**
	 * A 4-byte little-endian count, then that many bytes, all decoded.
	 */
	protected String readLengthPrefixedString(String charset) {
		return readFixedString(readInt(), charset);
	}
	
	/**
	 * The outer byte counts the inner size byte as well, so the field is one shorter: outer 6
	 * means an inner size byte plus a 5-byte field. An outer 0 gives length -1, so the inner byte
	 * alone decides how much is read.
	 */
	protected String readByteLengthString(String charset){
		return readSizedString(readUnsignedByte() - 1, charset);
	}
	
	/**
	 * Same layout as readByteLengthString, with a 4-byte little-endian outer count.
	 */
	protected String readIntLengthString(String charset) {
		return readSizedString(readInt() - 1, charset);
	}
	
	protected String getVersion(){
		return this.version;
	}
	
	protected int getVersionIndex(){
		return this.versionIndex;
	}
	
	/**
	 * Read at most once per open. rethrow lets an IOException arrive here undeclared; it turns the
	 * version into a marker that matches only if listed, and every other exception is passed on.
	 */
	protected void loadVersion() {
		try {
			if (this.version == null) {
				this.version = readSizedString(30, "UTF-8");
			}
		} catch (Exception ex) {
			if (!(ex instanceof IOException)) {
				throw rethrow(ex);
			}
			this.version = "NOT_SUPPORTED";
		}
	}
	
	/**
	 * Keeps -1 at end of stream, unlike readUnsignedByte, which turns it into 255.
	 */
	protected int readRawByte() {
		try {
			return this.input.read();
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	protected int readUnsignedByte() {
		try {
			return (this.input.read() & 0xFF);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * End of stream gives -1, the same value as a 0xFF byte.
	 */
	protected byte readByte() {
		try {
			return (byte) this.input.read();
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Only a byte of exactly 1 is true; 0, any other value and end of stream are false.
	 */
	protected boolean readBoolean() {
		try {
			return (this.input.read() == 1);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * Little-endian: bytes 01 00 00 00 give 1, 00 01 00 00 give 256. If the read is short, the
	 * missing high bytes stay zero.
	 */
	protected int readInt() {
		try {
			byte[] buffer = new byte[4];
			this.input.read(buffer);
			return (buffer[3] & 0xFF) << 24 | (buffer[2] & 0xFF) << 16 | (buffer[1] & 0xFF) << 8 | (buffer[0] & 0xFF);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	protected String readLengthPrefixedStringDefault() {
		return readLengthPrefixedString(getSettings().getCharset());
	}
	
	protected String readByteLengthStringDefault(){
		return readByteLengthString(getSettings().getCharset());
	}
	
	protected String readIntLengthStringDefault() {
		return readIntLengthString(getSettings().getCharset());
	}
	
	protected void close() {
		try {
			this.input.close();
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Rethrows the given throwable unchanged, without having to declare it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Callers write throw rethrow(x) so the compiler sees the method end there; because T is
		// erased, the cast does nothing at run time and the original object is thrown.
		throw (T) thrown;
	}
}
