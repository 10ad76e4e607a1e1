/*
 * Thin static logging over the java.util.logging logger com.garbefen; String.valueOf lets null or
 * any object be logged.
 */
package com.garbefen.utils;

import java.util.logging.Logger;

public class LogUtil {
  private static final Logger logger = Logger.getLogger("com.garbefen");

  public static void info(Object message) {
    logger.info(String.valueOf(message));
  }

  public static void error(Object message) {
    logger.severe(String.valueOf(message));
  }
}
