/*
 * Gets the text the scanner returned in its SCAN_RESULT extra.
 */
package com.cytator.listener;

public interface ScanCompleteListener {
    void result(String result);
}
