/*
 * Called with no arguments once PhotoActivity closes through its button.
 */
package com.cytator.listener;

public interface ActivityBtnClickCompleteListener {
    void done();
}
