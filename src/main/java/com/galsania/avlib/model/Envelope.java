/*
 * Holds a response as a title, a numeric code, a message, an untyped payload and a value of type
 * T. Each is set through its setter; the two-argument constructor sets only title and code.
 */
package com.galsania.avlib.model;

/**
 * 封装消息体
 */
public class Envelope<T> {

    private T value;
    private Integer code;
    private String title;
    private String message;

    private Object payload;


    public Envelope() {
    }

    /**
     * Message, payload and value stay null until their setters are called.
     */
    public Envelope(String title, Integer code) {
        this.code = code;
        this.title = title;
    }


    public String getTitle() {
        return this.title;
    }

    public Integer getCode() {
        return this.code;
    }

    public Object getPayload() {
        return this.payload;
    }

    public String getMessage() {
        return this.message;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
