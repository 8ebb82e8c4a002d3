/*
 * Checked exception that carries only a message.
 */
package com.nortavo.kuaidian.exception;

public class CustomException extends Exception {

    public CustomException(String s) {
        super(s);
    }
}
