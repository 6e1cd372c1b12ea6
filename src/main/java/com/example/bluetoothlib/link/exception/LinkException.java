/*
 * Checked exception for link failures, visible only inside its package.
 */
package com.example.bluetoothlib.link.exception;

class LinkException extends Exception {
    public LinkException() {
        super();
    }

    public LinkException(String message) {
        super(message);
    }
}
