package com.dortarix.common.scanner.callback;

/**
 * Scanner error callback interface.
 */
public interface ErrorCallback {
   void onError(int error);
}
