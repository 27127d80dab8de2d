/*
 * Gets the path of the file that the camera wrote.
 */
package com.cytator.listener;

public interface TakePhotoCallBackListener {
    void onResult(String result);
}
