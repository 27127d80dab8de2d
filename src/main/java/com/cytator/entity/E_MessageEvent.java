/*
 * Holds one immutable message string, which the tests receive from EventBus after the download
 * screen's install click.
 */
package com.cytator.entity;

public class E_MessageEvent {
    public final String message;

    public E_MessageEvent(String message) {
        this.message = message;
    }
}
