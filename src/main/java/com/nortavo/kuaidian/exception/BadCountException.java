/*
 * Checked exception for an invalid cart quantity that carries a BadCountErrorCode, either a
 * negative count or more than stock, read back through getErrorCode.
 */
package com.nortavo.kuaidian.exception;

/**
 * 不当的购物车商品数量
 */
public class BadCountException extends Exception{

    public enum BadCountErrorCode{
        NEGATIVE_COUNT,//负数的数量
        OVERFLOW;//超出库存

    }
    private BadCountErrorCode errorCode;

    public BadCountException(BadCountErrorCode code){
        super();
        this.errorCode = code;
    }

    public BadCountException(String dscp,BadCountErrorCode code){
        super(dscp);
        this.errorCode = code;

    }

    public BadCountErrorCode getErrorCode() {
        return errorCode;
    }
}
