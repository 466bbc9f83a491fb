/*
 * Callback through which a reader reports an error while reading tags.
 */
package com.daltavel.api.cls;

public interface ReadExceptionListener {
	void tagReadException(Reader reader, Reader.READER_ERR err);
}
