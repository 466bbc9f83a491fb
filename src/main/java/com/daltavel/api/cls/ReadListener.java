package com.daltavel.api.cls;

public interface ReadListener {
	/**
	 * Called from the reading thread once per inventory round that found tags.
	 */
	void tagRead(Reader reader, TAGINFO[] taginfos);
}
