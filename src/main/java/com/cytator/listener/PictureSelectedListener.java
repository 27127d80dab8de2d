/*
 * Gets the file paths of picked images; the list is empty when nothing was picked.
 */
package com.cytator.listener;

import java.util.List;

public interface PictureSelectedListener {
    void onSelected(List<String> images);
}
