package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/** Base of the items that lists and pages pass around (devices, channels, menu data ...). */
public class DataInfo implements Serializable {
}
