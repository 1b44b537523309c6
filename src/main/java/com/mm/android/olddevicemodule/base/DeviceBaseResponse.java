package com.mm.android.olddevicemodule.base;

/**
 * A cloud answer: its result code (20000 = success) and its data.
 */
public class DeviceBaseResponse<T> {
    private int result;
    private T data;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}
