/*
 * Gets the photo path, the recognizer's output and the caller's params back.
 */
package com.cytator.listener;

public interface OCRResultListener {
    void result(String front, String id, String params);
}
