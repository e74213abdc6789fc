/*
 * Tracks retries of a failing operation. Each retry call bumps the count, grows the wait by the
 * backoff multiplier, and rethrows the error once the count passes the maximum.
 */
package com.tordevio.sdk.util;

/**
 * Retries up to a maximum count, growing the wait by the backoff multiplier after each retry.
 */
public class DefaultRetryPolicy implements RetryPolicy {
  protected int mCurrentTimeoutMs;
  protected int mCurrentRetryCount;
  protected final int mMaxNumRetries;
  protected final float mBackoffMultiplier;

  public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
    mCurrentTimeoutMs = initialTimeoutMs;
    mMaxNumRetries = maxNumRetries;
    mBackoffMultiplier = backoffMultiplier;
  }

  @Override
  public int getCurrentTimeout() {
    return mCurrentTimeoutMs;
  }

  @Override
  public int getCurrentRetryCount() {
    return mCurrentRetryCount;
  }

  @Override
  public void retry(Exception error) throws Exception {
    mCurrentRetryCount++;
    // Starting at 1000 ms with a multiplier of 1.0, the wait becomes 2000 ms, then 4000 ms.
    mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * mBackoffMultiplier);
    // The test is strictly greater, so with a maximum of 2 the third call throws.
    if (mCurrentRetryCount > mMaxNumRetries) {
      throw error;
    }
  }
}
