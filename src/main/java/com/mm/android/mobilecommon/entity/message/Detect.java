package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;

/** A detect type the user has already reported for an alarm message. */
public class Detect implements Serializable {
    public String type;
}
