package net.callaren.untar;

/** the header of one entry of the archive */
public class TarHeader {
	public String name;
	public long size;
	/** offset of the header block in the archive */
	long headerOffset;
	byte typeFlag;

	public String getName() {
		return this.name;
	}

	public boolean isDir() {
		// A name ending in "/" counts as a directory whatever the flag.
		return this.typeFlag == '5' || this.name.endsWith("/");
	}
}
