/*
 * runs the demo's main on the sample archive and checks it prints one line per entry, D for a
 * directory and F for a file, with its size in bytes.
 */
package net.callaren.untar.demo;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.callaren.untar.SampleArchive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UntarDemoTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsEachEntry() throws Exception {
		String tar = SampleArchive.write(this.folder.newFile("x.tar")).getPath();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a failing main does not
		// leave later tests printing into it.
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed));
		try {
			UntarDemo.main(new String[] { tar });
		} finally {
			System.setOut(out);
		}
		String lines = printed.toString();
		// endsWith, as only the last four lines are fixed by the test.
		assertTrue(lines, lines.endsWith("tried to open " + tar + "\n"
				+ "D :: dir/ size :: 0 bytes.\n"
				+ "F :: dir/a.txt size :: 5 bytes.\n"
				+ "F :: dir/big.bin size :: 600 bytes.\n"));
	}
}
