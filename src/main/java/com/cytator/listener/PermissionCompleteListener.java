/*
 * Gets true only when every requested permission was granted.
 */
package com.cytator.listener;

public interface PermissionCompleteListener {
    void complete(boolean allow);
}
