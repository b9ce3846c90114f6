package net.callaren.untar;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** reads the header blocks of a tar archive */
public abstract class BasicTarSource {

	/** gets each entry of the archive, in archive order */
	public interface TarEntryProcesser {
		void processEntry(TarHeader header, byte[] content);
	}

	/** reads the whole archive from the stream and hands each entry to the processer */
	public static void readAndFillAllEntries(InputStream in, int blockSize, TarEntryProcesser processer) throws IOException {
		DataInputStream data = new DataInputStream(in);
		// blockSize must be at least 512, since parseHeader reads 512 bytes of the block.
		byte[] block = new byte[blockSize];
		do {
			// readFully throws EOFException if the stream ends inside a block, so a cut archive
			// fails instead of ending quietly.
			data.readFully(block);
			// Only the first all-zero block is read; whatever follows it is left unread in the
			// stream.
			if (isEOFBlock(block)) return;
			TarHeader header = parseHeader(block);
			// The content array is indexed by int, so larger entries cannot be held.
			if (header.size > Integer.MAX_VALUE) throw new IOException("entry longer than max_int bytes : " + header.size);
			byte[] content = new byte[(int) header.size];
			data.readFully(content);
			//skipping the padding up to the next block
			data.readFully(new byte[(int) (getReadSize(header.size) - header.size)]);
			processer.processEntry(header, content);
		} while (true);
	}

	/** the end of the archive is marked by blocks of zeros */
	public static boolean isEOFBlock(byte[] block) {
		for (int i = 0; i < block.length; i++) {
			if (block[i] != 0) return false;
		}
		return true;
	}

	/**
	 * The checksum is checked first, so a block of plain text fails here.
	 */
	public static TarHeader parseHeader(byte[] block) throws InvalidHeaderException {
		//the checksum counts its own 8 bytes as spaces
		long sum = 0;
		for (int i = 0; i < 512; i++) {
			// Bytes are summed unsigned.
			sum += (i >= 148 && i < 156) ? ' ' : block[i] & 0xff;
		}
		if (sum != parseOctal(block, 148, 8)) throw new InvalidHeaderException("bad header checksum");
		TarHeader header = new TarHeader();
		// The name field is 100 bytes, NUL-terminated unless it is full.
		int end = 0;
		while (end < 100 && block[end] != 0) end++;
		header.name = new String(block, 0, end);
		header.size = parseOctal(block, 124, 12);
		header.typeFlag = block[156];
		return header;
	}

	/** the size rounded up to whole 512 bytes blocks */
	public static long getReadSize(long size) {
		// For example 600 gives 1024 and 0 stays 0, so an empty entry has no content blocks.
		return (size + 511) / 512 * 512;
	}

	private static long parseOctal(byte[] block, int offset, int length) {
		long value = 0;
		int i = offset;
		while (i < offset + length && block[i] == ' ') i++;
		for (; i < offset + length && block[i] >= '0' && block[i] <= '7'; i++) {
			value = value * 8 + (block[i] - '0');
		}
		return value;
	}
}
