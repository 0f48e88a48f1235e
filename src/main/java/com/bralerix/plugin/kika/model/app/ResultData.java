package com.bralerix.plugin.kika.model.app;

/**
 * Envelope of every catalog answer. errorCode 0 means the request succeeded and data holds the
 * result; any other code is an error that errorMsg describes.
 */
public class ResultData<T> {
    public int errorCode;
    public String errorMsg;
    public T data;

    public ResultData() {
    }

    @Override
    public String toString() {
        return "ResultData{" +
                "errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", data=" + data +
                '}';
    }
}
