package com.nortavo.kuaidian.model;

/**
 * 接口返回的外层结构：{"code":"0","msg":"","data":...}
 * code "0" means success; any other code is a refusal whose text is in msg.
 */
public class BaseModel<T> {

    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
