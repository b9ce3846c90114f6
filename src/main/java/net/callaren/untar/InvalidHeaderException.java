/*
 * IOException subtype thrown when an archive header holds an unusable value, such as an entry
 * size.
 */
package net.callaren.untar;

import java.io.IOException;

public class InvalidHeaderException extends IOException {
	public InvalidHeaderException() {}
	
	public InvalidHeaderException(String msg) {
		super(msg);
	}
}
