/*
 * Holds one address string for each of sixteen platform services, each with a plain getter and
 * setter, plus setAll_Addr, which writes one address into all of them at once. As a Serializable
 * object, the whole set can be written out and read back as a single value.
 */
package com.mm.android.logic.params;

import java.io.Serializable;

/**
 * The platform's service addresses as the login hands them to the app.
 */
public class ServiceAddressInfo implements Serializable {
    /**
     * Every field starts as "", so a getter returns "" rather than null until its setter runs; the
     * setters store whatever they are given, null included.
     */
    private String UAD_Addr = "";
    private String VQS_Addr = "";
    private String FAQ_Addr = "";
    private String CFS_Addr = "";
    private String CS_Addr = "";
    private String AS_Addr = "";
    private String ViewWeb_Addr = "";
    private String ShareWeb_Addr = "";
    private String USV_Addr = "";
    private String MSSLB_Addr = "";
    private String MTSLB_Addr = "";
    private String IFTTT_Addr = "";
    private String SAAS_Addr = "";
    private String HTTPS_DUS_Addr = "";
    private String DUS_Addr = "";
    private String EPNS_Addr = "";

    public String getUAD_Addr() {
        return UAD_Addr;
    }

    /**
     * Like every setter here, this replaces only its own field and leaves the other fifteen
     * addresses as they were.
     */
    public void setUAD_Addr(String value) {
        this.UAD_Addr = value;
    }

    public String getVQS_Addr() {
        return VQS_Addr;
    }

    public void setVQS_Addr(String value) {
        this.VQS_Addr = value;
    }

    public String getFAQ_Addr() {
        return FAQ_Addr;
    }

    public void setFAQ_Addr(String value) {
        this.FAQ_Addr = value;
    }

    public String getCFS_Addr() {
        return CFS_Addr;
    }

    public void setCFS_Addr(String value) {
        this.CFS_Addr = value;
    }

    public String getCS_Addr() {
        return CS_Addr;
    }

    public void setCS_Addr(String value) {
        this.CS_Addr = value;
    }

    public String getAS_Addr() {
        return AS_Addr;
    }

    public void setAS_Addr(String value) {
        this.AS_Addr = value;
    }

    public String getViewWeb_Addr() {
        return ViewWeb_Addr;
    }

    public void setViewWeb_Addr(String value) {
        this.ViewWeb_Addr = value;
    }

    public String getShareWeb_Addr() {
        return ShareWeb_Addr;
    }

    public void setShareWeb_Addr(String value) {
        this.ShareWeb_Addr = value;
    }

    public String getUSV_Addr() {
        return USV_Addr;
    }

    public void setUSV_Addr(String value) {
        this.USV_Addr = value;
    }

    public String getMSSLB_Addr() {
        return MSSLB_Addr;
    }

    public void setMSSLB_Addr(String value) {
        this.MSSLB_Addr = value;
    }

    public String getMTSLB_Addr() {
        return MTSLB_Addr;
    }

    public void setMTSLB_Addr(String value) {
        this.MTSLB_Addr = value;
    }

    public String getIFTTT_Addr() {
        return IFTTT_Addr;
    }

    public void setIFTTT_Addr(String value) {
        this.IFTTT_Addr = value;
    }

    public String getSAAS_Addr() {
        return SAAS_Addr;
    }

    public void setSAAS_Addr(String value) {
        this.SAAS_Addr = value;
    }

    public String getHTTPS_DUS_Addr() {
        return HTTPS_DUS_Addr;
    }

    public void setHTTPS_DUS_Addr(String value) {
        this.HTTPS_DUS_Addr = value;
    }

    public String getDUS_Addr() {
        return DUS_Addr;
    }

    public void setDUS_Addr(String value) {
        this.DUS_Addr = value;
    }

    public String getEPNS_Addr() {
        return EPNS_Addr;
    }

    public void setEPNS_Addr(String value) {
        this.EPNS_Addr = value;
    }

    /** Points every service at the one address (an entry server that serves them all). */
    public void setAll_Addr(String addr) {
        // Sets all sixteen fields to the same value, so any address set one by one before this
        // call is overwritten. A field added to the class stays "" here unless it is also assigned
        // in this list.
        this.UAD_Addr = addr;
        this.VQS_Addr = addr;
        this.FAQ_Addr = addr;
        this.CFS_Addr = addr;
        this.CS_Addr = addr;
        this.AS_Addr = addr;
        this.ViewWeb_Addr = addr;
        this.ShareWeb_Addr = addr;
        this.USV_Addr = addr;
        this.MSSLB_Addr = addr;
        this.MTSLB_Addr = addr;
        this.IFTTT_Addr = addr;
        this.SAAS_Addr = addr;
        this.HTTPS_DUS_Addr = addr;
        this.DUS_Addr = addr;
        this.EPNS_Addr = addr;
    }
}
