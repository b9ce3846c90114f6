/*
 * checks SimpleTarSource under each cache method: lookup by name, directory detection, sizes and
 * contents, the rejection of unknown names and cache methods, and how archives cut before their
 * end are handled.
 */
package net.callaren.untar;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimpleTarSourceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void servesEntriesByNameUnderEachCacheMethod() throws Exception {
		String tar = SampleArchive.write(this.folder.newFile("x.tar")).getPath();
		int[] methods = { SimpleTarSource.CACHE_NEVER, SimpleTarSource.CACHE_INIT, SimpleTarSource.CACHE_PROGRESSIVE };
		for (int i = 0; i < methods.length; i++) {
			// a fresh source per method, so nothing read under one method carries over to the
			// next.
			SimpleTarSource source = new SimpleTarSource(512, tar, methods[i]);
			assertEquals(new HashSet(Arrays.asList(new String[] { "dir/", "dir/a.txt", "dir/big.bin" })),
					new HashSet(source.getEntryNames()));
			assertTrue(source.isDir("dir/"));
			assertFalse(source.isDir("dir/big.bin"));
			assertEquals(600, source.getHeader("dir/big.bin").size);
			assertEquals(0, source.getContent("dir/").length);
			assertArrayEquals(SampleArchive.SMALL, source.getContent("dir/a.txt"));
			assertArrayEquals(SampleArchive.BIG, source.getContent("dir/big.bin"));
			// the second read of the same entry must give the same bytes as the first under every
			// method.
			assertArrayEquals(SampleArchive.BIG, source.getContent("dir/big.bin"));
		}
	}

	@Test
	public void refusesUnknownNamesAndCacheMethods() throws Exception {
		String tar = SampleArchive.write(this.folder.newFile("x.tar")).getPath();
		try {
			new SimpleTarSource(512, tar, SimpleTarSource.CACHE_NEVER).getContent("nothing");
			fail("content of an unknown entry");
		} catch (IllegalArgumentException e) {
		}
		try {
			// only the three constants above are valid, so 3 is expected to fail in the
			// constructor.
			new SimpleTarSource(512, tar, 3);
			fail("cache method 3 taken");
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * the timeout fails the test instead of letting a read that never ends on a cut file stall the
	 * run.
	 */
	@Test(timeout = 10000)
	public void cutArchives() throws Exception {
		byte[] whole = Files.readAllBytes(SampleArchive.write(this.folder.newFile("x.tar")).toPath());
		//cut inside the content of dir/big.bin, and right after it with no end blocks
		File inside = this.folder.newFile("inside.tar");
		File noEnd = this.folder.newFile("noend.tar");
		// dir/ header is 0-511, dir/a.txt header 512-1023 and its 5 bytes padded to 1024-1535,
		// dir/big.bin header 1536-2047 and its 600 bytes padded to 2048-3071; so 2500 cuts inside
		// that content and 3072 drops only the end blocks.
		Files.write(inside.toPath(), Arrays.copyOf(whole, 2500));
		Files.write(noEnd.toPath(), Arrays.copyOf(whole, 3072));
		for (int method = 0; method < 3; method++) {
			RandomAccessFile file = new RandomAccessFile(inside, "r");
			try {
				new SimpleTarSource(512, file, method);
				fail("a cut archive opened");
			} catch (InvalidHeaderException e) {
			}
			// a constructor that fails must close the RandomAccessFile it was handed.
			assertFalse(file.getChannel().isOpen());
			SimpleTarSource source = new SimpleTarSource(512, noEnd.getPath(), method);
			// without end blocks the archive is still read up to its last entry.
			assertArrayEquals(SampleArchive.BIG, source.getContent("dir/big.bin"));
			source.close();
		}
	}
}
