/*
 * Command-line demo that prints usage text, then streams the named tar file through
 * BasicTarSource's static reader. For each entry it prints a D or F marker, the entry's name and
 * its size.
 */
package net.callaren.untar.demo;

import java.io.FileInputStream;

import net.callaren.untar.BasicTarSource;
import net.callaren.untar.TarHeader;

public class UntarDemo implements BasicTarSource.TarEntryProcesser{

	public static String man() {
		StringBuffer b = new StringBuffer();
		b.append(" usage : \n");
		b.append(" UntarDemo [fileToOpen]\n");
		b.append(" It will display the list of entries in your tar file\n");
		return b.toString();
	}

	
	
	public static void main(String[] args) throws Exception {
		System.out.println(UntarDemo.man());
		// Without an argument, only the usage text is printed.
		if (args.length == 0) return;
		String fileToOpen = args[0];
		UntarDemo processor =  new UntarDemo();
		//processing an existing tar file
		FileInputStream stream = new FileInputStream(fileToOpen);
		System.out.println("tried to open " + fileToOpen);
		// 512 is the block size; each entry parsed from the stream is passed to processEntry
		// below.
		BasicTarSource.readAndFillAllEntries(stream, 512, processor);
	}

	public void processEntry(TarHeader header, byte[] content) {
		System.out.print((header.isDir()) ? "D" : "F");
		System.out.println(" :: " + header.getName() + " size :: " + header.size + " bytes.");
	}

}
