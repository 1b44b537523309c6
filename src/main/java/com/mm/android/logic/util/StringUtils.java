package com.mm.android.logic.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

public class StringUtils {
  /**
   * A null element is appended as the text "null". A null array throws.
   */
  public static String concat(String... parts) {
    StringBuilder builder = new StringBuilder();
    for (String part : parts)
      builder.append(part);
    return builder.toString();
  }

  // Decodes UTF-8 bytes and cuts the text at the first NUL character
  public static String decodeUtf8(byte[] bytes) {
    String text;
    try {
      text = new String(bytes, "utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      // Java requires UTF-8 support, so this branch does not run in practice.
      text = "";
    }
    int nulIndex = text.indexOf('\000');
    if (nulIndex != -1)
      text = text.substring(0, nulIndex);
    return text;
  }

  /** A text with something in it. */
  public static boolean isValid(String text) {
    return text != null && !text.trim().isEmpty();
  }

  public static boolean isValidEmail(String email) {
    return Pattern.compile("^[a-z0-9A-Z]([\\w\\._]*[a-z0-9A-Z]+)?@[a-z0-9A-Z-_]+\\.([A-Za-z]{2,4})").matcher(email).find();
  }

  /** The text with its URL escapes (%xx, +) decoded as UTF-8; unchanged when malformed. */
  public static String decodeUrl(String text) {
    try {
      return URLDecoder.decode(text, "utf-8");
    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
      return text;
    }
  }
}
