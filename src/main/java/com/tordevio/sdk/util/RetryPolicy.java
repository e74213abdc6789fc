package com.tordevio.sdk.util;

/**
 * Decides whether a failed operation is tried again, and after how long.
 */
public interface RetryPolicy {
  /** Milliseconds to wait before the next attempt */
  int getCurrentTimeout();

  /** Attempts retried so far */
  int getCurrentRetryCount();

  /**
   * Counts one more retry; rethrows the given error once no retry is left.
   */
  void retry(Exception error) throws Exception;
}
