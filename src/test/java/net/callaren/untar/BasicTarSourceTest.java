/*
 * checks readAndFillAllEntries against the sample archive: entries must come in archive order with
 * their exact bytes, and input that is not a tar, or a tar cut short, must end in an exception
 * rather than a partial read.
 */
package net.callaren.untar;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BasicTarSourceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void handsEachEntryWithItsContent() throws Exception {
		File tar = SampleArchive.write(this.folder.newFile("x.tar"));
		final List names = new ArrayList();
		final List contents = new ArrayList();
		BasicTarSource.readAndFillAllEntries(new FileInputStream(tar), 512, new BasicTarSource.TarEntryProcesser() {
			public void processEntry(TarHeader header, byte[] content) {
				names.add(header.getName());
				contents.add(content);
			}
		});
		assertEquals(3, names.size());
		assertEquals("dir/", names.get(0));
		// the directory entry has size 0, so it comes with an empty array and no content blocks
		// are read for it.
		assertEquals(0, ((byte[]) contents.get(0)).length);
		assertEquals("dir/a.txt", names.get(1));
		assertArrayEquals(SampleArchive.SMALL, (byte[]) contents.get(1));
		assertEquals("dir/big.bin", names.get(2));
		assertArrayEquals(SampleArchive.BIG, (byte[]) contents.get(2));
	}

	@Test
	public void refusesWhatIsNotAWholeTar() throws Exception {
		BasicTarSource.TarEntryProcesser ignore = new BasicTarSource.TarEntryProcesser() {
			public void processEntry(TarHeader header, byte[] content) {
			}
		};
		// 1024 bytes of 'a' are two non-zero blocks; the first is parsed as a header whose
		// checksum field holds no octal digits and reads as 0, while the bytes sum to far more, so
		// InvalidHeaderException is thrown.
		byte[] text = new byte[1024];
		Arrays.fill(text, (byte) 'a');
		try {
			BasicTarSource.readAndFillAllEntries(new ByteArrayInputStream(text), 512, ignore);
			fail("a text file read as a tar");
		} catch (InvalidHeaderException e) {
		}
		byte[] tar = Files.readAllBytes(SampleArchive.write(this.folder.newFile("x.tar")).toPath());
		try {
			// 2500 bytes stop inside the 600 content bytes of dir/big.bin, which start at 2048, so
			// readFully hits the end of the stream and throws EOFException.
			BasicTarSource.readAndFillAllEntries(new ByteArrayInputStream(tar, 0, 2500), 512, ignore);
			fail("a cut archive read to its end");
		} catch (EOFException e) {
		}
	}
}
