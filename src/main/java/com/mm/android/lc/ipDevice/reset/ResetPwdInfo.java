package com.mm.android.lc.ipDevice.reset;

import java.io.Serializable;

/**
 * The device whose password is being reset and what its reset description said, handed from
 * step to step.
 */
public class ResetPwdInfo implements Serializable {
    public String mac;
    public byte initStatus;
    public byte resetWay;
    /** the reserved phone as the device shows it, masked; empty when there is none */
    public String cellPhone;
    public String qrCode;
}
