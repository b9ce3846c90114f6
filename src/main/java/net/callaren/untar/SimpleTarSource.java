/*
 * Indexes a tar archive read through a RandomAccessFile by walking its header blocks from offset
 * zero, mapping each entry name to its parsed header and the offset where that header starts. The
 * cache mode chosen at construction decides when entry contents are loaded: all of them up front
 * into a name-to-bytes map, on every request, or on the first request and kept. getContent finds
 * an entry's data one block after its recorded header offset. All reads share one block buffer,
 * the current header field and the file position. If indexing fails, the constructor closes the
 * file; otherwise close() does.
 */
package net.callaren.untar;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleTarSource extends BasicTarSource{
	
	/**
	 * Cache modes passed to the constructor; any other value makes the constructor close the file
	 * and throw IllegalArgumentException.
	 */
	public static final int CACHE_NEVER = 0;
	public static final int CACHE_INIT = 1;
	public static final int CACHE_PROGRESSIVE = 2;
	RandomAccessFile tarFile;
	protected boolean debug;
	
	protected boolean hasHitEOF;
	
	protected long entrySize;
	protected long entryOffset;
	/** buffer holding one block of the archive */
	protected byte[] oneBlock;
	protected TarHeader currHeader;
	
	/**
	 * Entry name to parsed header; if an archive repeats a name, the later header replaces the
	 * earlier one.
	 */
	Map nameToHeader;
	/**
	 * Entry name to content bytes: filled at construction for CACHE_INIT, by the first getContent
	 * call for CACHE_PROGRESSIVE, and never for CACHE_NEVER.
	 */
	Map nameToByteArray;
	int cacheMethod;
	
	

	
	/** opens the file read-only and indexes its entries
	 * @throws IOException **/
	public SimpleTarSource(int blockSize, String file,int cacheMethod) throws FileNotFoundException, InvalidHeaderException, IOException {
		this(blockSize, new RandomAccessFile(file,"r"),cacheMethod);
	}
	
	public SimpleTarSource(int blockSize, RandomAccessFile file, int cacheMethod) throws InvalidHeaderException, IOException{
		this.tarFile = file;
		nameToHeader = new HashMap();
		nameToByteArray = new HashMap();
		//1 -- initialising the buffer
		this.oneBlock = (blockSize <= 0) ? new byte[512] : new byte[blockSize];
		this.cacheMethod = cacheMethod;
		// 2 - getting the entries in memory
		try{
		// CACHE_NEVER and CACHE_PROGRESSIVE only index headers here; their contents are read later
		// by getContent.
		switch(cacheMethod){
		case CACHE_NEVER:
			readAllEntries();
			break;
		case CACHE_PROGRESSIVE:
			readAllEntries();
			break;
		case CACHE_INIT:
			readAndFillAllEntries();
			break;
		default:
			throw new IllegalArgumentException("the cache method is one of three values :" +
					" CACHE_NEVER(0) CACHE_INIT(1) or CACHE_PROGRESSIVE(2). it cannot be " + cacheMethod);
		}
		}catch (Exception e) {
			//the file is of no use when its entries cannot be read
			file.close();
			// The IllegalArgumentException for a bad mode is thrown inside the try, so it also
			// passes through here after the file is closed.
			throw e;
		}
		
	}
	
	
	/**
	 * Reads one block at a time, stops at end of file or at an end-of-archive block, and skips
	 * each entry's data without reading it.
	 */
	private void readAllEntries() throws InvalidHeaderException, IOException {
		long nextEntry = 0l;
		long nbOfEntries = 0l;
		long nbOfDirs = 0l;
		long nbOfFiles = 0l;

		long start = System.nanoTime();
		tarFile.seek(0l);//just in case
		do{
			if (tarFile.read(oneBlock) < 0 || isEOFBlock(oneBlock)){
				long stop = System.nanoTime();
				System.out.println("time for reading all entries : " + (stop-start) + "ns = " + ((stop-start)/1000l) + " microseconds");
				System.out.println("numbe of entries : " + nbOfEntries + " of dirs : " + nbOfDirs +" of files : " + nbOfFiles);
				return;
			}
			//read header
			currHeader = parseHeader(oneBlock);
			
			long size = currHeader.size;
			// Data begins one block after the header; for example, a header at 0 with 512-byte
			// blocks and a size of 1000 passes when the file holds at least 1512 bytes.
			checkEntrySize(size, nextEntry + oneBlock.length);
			currHeader.headerOffset = nextEntry;
			nameToHeader.put(currHeader.name, currHeader);
			// Moves past the header block and the data span that getReadSize reports for this
			// size, which gives where the next header starts.
			nextEntry += oneBlock.length + getReadSize(size);
			
			//loading the indexes
			nbOfEntries++;
			if (currHeader.isDir())nbOfDirs++;
			else nbOfFiles++;
			// The read moved the position only one block past the header, so a seek is needed to
			// skip over the data.
			tarFile.seek(nextEntry);
		}while(true);
	}
	
	/**
	 * Follows the same walk as readAllEntries, but also reads each entry's bytes into
	 * nameToByteArray while the position sits at the data.
	 */
	private void readAndFillAllEntries() throws InvalidHeaderException, IOException {
		long nextEntry = 0l;
		long nbOfEntries = 0l;
		long nbOfDirs = 0l;
		long nbOfFiles = 0l;
		long size = 0l;
		long start = System.nanoTime();
		tarFile.seek(0l);//just in case
		
		
		do{try{
			if (tarFile.read(oneBlock) < 0) break;
			if (isEOFBlock(oneBlock)){
				break;
			}
			//read header
			this.currHeader = parseHeader(this.oneBlock);
			size = this.currHeader.size;
			checkEntrySize(size, nextEntry + this.oneBlock.length);
			this.currHeader.headerOffset = nextEntry;
			this.nameToHeader.put(this.currHeader.name, this.currHeader);
			nextEntry += this.oneBlock.length + getReadSize(size);
			
			//loading the indexes
			//checking if we can actually cast it ... in the good old logic of Murphy.
			if (size > Integer.MAX_VALUE) throw new RuntimeException("trying to read a file that have more than max_int bytes :" + size);
			//loading the entry inside
			byte[] buffer = new byte[(int) size];
			// No seek is needed here, because reading the header block left the position at the
			// start of the data.
			tarFile.read(buffer);
			this.nameToByteArray.put(currHeader.name, buffer);
	
			nbOfEntries++;
			if (currHeader.isDir())nbOfDirs++;
			else nbOfFiles++;
			tarFile.seek(nextEntry);
		}catch (Exception e) {
			System.err.println("error when parsing entry number " + nbOfEntries + " current header : " + (currHeader == null ? null : currHeader.name));
			e.printStackTrace();
			// The failure is logged with the entry count and header name, then rethrown so the
			// constructor closes the file.
			throw e;
		}
		}while(true);
		long stop = System.nanoTime();
		System.out.println("time for reading all entries and caching them : " + (stop-start) + "ns = " + ((stop-start)/1000l) + " microseconds");
		System.out.println("numbe of entries : " + nbOfEntries + " of dirs : " + nbOfDirs +" of files : " + nbOfFiles);
	}

	public byte[] getContent(String name) throws IOException {
		// Names come from the header map, so an unknown name fails even in CACHE_INIT mode.
		if (nameToHeader.get(name) == null) throw new IllegalArgumentException("unknown entry" + name);
			TarHeader header = (TarHeader) nameToHeader.get(name);
			// Directories return an empty array without touching the file.
			if (header.isDir()) return new byte[0];
			// The file is read when the mode never caches, or when progressive mode has no bytes
			// stored yet; otherwise the bytes come from the map.
			if (this.cacheMethod == CACHE_NEVER || (this.cacheMethod == CACHE_PROGRESSIVE && nameToByteArray.get(header.name) == null)){
				// The size is checked again against the file's current length before any data is
				// read.
				checkEntrySize(header.size, header.headerOffset + this.oneBlock.length);
				this.tarFile.seek(header.headerOffset + this.oneBlock.length);
				int size = (int) header.size;
				// Casting a size of 3,000,000,000 gives -1,294,967,296, which differs from the
				// long value, so such entries are rejected.
				if (size != header.size) throw new RuntimeException("impossible to read an entry longer than MAX_INT :" + header.size);
				byte[] readBuffer = new byte[size];
				this.tarFile.read(readBuffer);
				if (this.cacheMethod == CACHE_PROGRESSIVE){
					this.nameToByteArray.put(header.name, readBuffer);
				}
				return readBuffer;
				
			}else{
				// Returns the array held in the map, so repeated calls give the same array.
				return (byte[]) nameToByteArray.get(name);
			}
	}

	private void checkEntrySize(long size, long dataOffset) throws IOException {
		// Rejects negative sizes and sizes that would run past the end of the file from
		// dataOffset.
		if (size < 0 || size > this.tarFile.length() - dataOffset) {
			throw new InvalidHeaderException("invalid entry size : " + size);
		}
	}

	public List getEntryNames() {
		// Returns a new list of the names, in the HashMap's iteration order.
		return new ArrayList(this.nameToHeader.keySet());
	}
	
	/**
	 * Returns null for a name that was not indexed.
	 */
	public TarHeader getHeader(String name){
		return (TarHeader) nameToHeader.get(name);
	}

	public boolean isDir(String name){
		// The name must be indexed; for an unknown name the map lookup returns null and the call
		// fails.
		return ((TarHeader) nameToHeader.get(name)).isDir();
	}

	/** closes the archive file */
	public void close() throws IOException {
		this.tarFile.close();
	}

	
	
	///////////////// test unit
	
	public static void main(String[] args) throws Exception{
		String file = "/Users/someuser/sample-archive.tar";
		// Builds a fully cached index, then streams the same file again through the inherited
		// static reader, using a callback that ignores every entry.
		new SimpleTarSource(512,file,CACHE_INIT);
		readAndFillAllEntries(new FileInputStream(file),512,new TarEntryProcesser() {
			
			public void processEntry(TarHeader header, byte[] content) {
			}
		});
		
	}



	
	
}
