package com.mm.android.deviceaddmodule.input.model;

/**
 * The SN, model and security code that a scan or the manual input gave.
 */
public class ScanResult {
    private final String serialNumber;
    private final String model;
    private final String securityCode;

    public ScanResult(String serialNumber, String model, String securityCode) {
        this.serialNumber = serialNumber;
        this.model = model;
        this.securityCode = securityCode;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getModel() {
        return model;
    }

    public String getSecurityCode() {
        return securityCode;
    }
}
