/*
 * Checked exception for goods out of stock, with or without a message.
 */
package com.nortavo.kuaidian.exception;

/**
 * 商品缺货
 */
public class OutOfStockException extends Exception {

    public OutOfStockException() {
        super();
    }

    public OutOfStockException(String dscp) {
        super(dscp);
    }
}
