/*
 * Splits text on a literal separator; as with String.split, trailing empty pieces are dropped.
 */
package com.garbefen.utils;

import java.util.regex.Pattern;

public class StringUtil {
  /**
   * 按分隔符原文(非正则)拆分字符串
   */
  public static String[] split(String separator, String text) {
    return text.split(Pattern.quote(separator));
  }
}
