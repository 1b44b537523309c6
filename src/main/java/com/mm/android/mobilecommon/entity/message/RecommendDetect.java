package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;

/**
 * One line of an alarm's recognition feedback: the detect type ("1" person, "3" vehicle, "4" pet)
 * and whether the recognition was right ("0") or wrong ("1").
 */
public class RecommendDetect implements Serializable {
    public String type;
    public String submit;
}
