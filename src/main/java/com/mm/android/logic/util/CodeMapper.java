package com.mm.android.logic.util;

/**
 * Stateless; the result depends only on the code passed in.
 */
public class CodeMapper {
  // Maps code 2 to 1 and every other code to 2
  public static int mapCode(int code) {
    int i = 2;
    switch (code) {
        case 2:
            i = 1;
            break;
        default:
            break;
    }
    return i;
  }
}
