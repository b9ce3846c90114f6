/*
 * builds the archive every test reads, written with Commons Compress so the readers are checked
 * against a tar from a separate library.
 */
package net.callaren.untar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/** writes the tests' archive: a directory, a small file and a file over 512 bytes */
public class SampleArchive {
	public static final byte[] SMALL = "hello".getBytes();
	/**
	 * 600 bytes need two 512 bytes blocks, so reading this entry crosses a block boundary and
	 * skips 424 bytes of padding.
	 */
	public static final byte[] BIG = new byte[600];
	static {
		// varied byte values, so a shifted or misread block shows up in the byte-for-byte
		// comparisons.
		for (int i = 0; i < BIG.length; i++) BIG[i] = (byte) (i * 7 + 1);
	}

	public static File write(File file) throws IOException {
		TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(file));
		out.putArchiveEntry(new TarArchiveEntry("dir/"));
		out.closeArchiveEntry();
		putFile(out, "dir/a.txt", SMALL);
		putFile(out, "dir/big.bin", BIG);
		out.close();
		return file;
	}

	private static void putFile(TarArchiveOutputStream out, String name, byte[] content) throws IOException {
		TarArchiveEntry entry = new TarArchiveEntry(name);
		// the size is set before putArchiveEntry, as it goes into the header the stream writes.
		entry.setSize(content.length);
		out.putArchiveEntry(entry);
		out.write(content);
		out.closeArchiveEntry();
	}
}
