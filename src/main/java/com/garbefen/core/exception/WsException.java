/*
 * Unchecked exception used throughout to report request, configuration and resource failures with
 * a message.
 */
package com.garbefen.core.exception;

public class WsException extends RuntimeException {
  public WsException(String message) {
    super(message);
  }

  public WsException(String message, Throwable cause) {
    super(message, cause);
  }
}
