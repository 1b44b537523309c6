package com.mm.android.mobilecommon.entity;

/**
 * Where a picture is uploaded to: the storage server's address and port, and the upload token.
 */
public class UploadInfo {

    public enum UploadType {
    }

    private String addr;
    private int tlsPort;
    private String token;

    public String getAddr() {
        return addr;
    }

    public int getTlsPort() {
        return tlsPort;
    }

    public String getToken() {
        return token;
    }
}
