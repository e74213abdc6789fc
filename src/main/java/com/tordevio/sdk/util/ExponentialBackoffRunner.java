/*
 * Calls tryRun until it returns without throwing or mMaxRetries attempts have failed, sleeping
 * longer after each failure. If no attempt succeeds, it calls onGivingUp with the last exception,
 * or with null when mMaxRetries is zero or less.
 */
package com.tordevio.sdk.util;

import android.util.Log;

public abstract class ExponentialBackoffRunner implements Runnable {
	
	protected final int mMaxRetries;
	
	public ExponentialBackoffRunner(int maxRetries) {
		this.mMaxRetries = maxRetries;
	}

	@Override
	public void run() {
		
		boolean success = false;
		int failCount = 0;
		Throwable cause = null;
		while(failCount < this.mMaxRetries && !success) {
			try {
				this.tryRun();
				success = true;
			} catch (Throwable t) {
				cause = t;
				
				// The delay is (2^failCount − 1)/2, truncated to whole seconds: 0, 0, 1, 3, 7 for
				// failures 0 to 4.
				int sleepSeconds = (int) ((Math.pow(2.0, failCount) - 1.0) / 2);
				Log.e("###", "Failure " + this.getDescription() + ", retry #" + failCount + " in " + sleepSeconds + "seconds", t);
				
				// An interrupted sleep is only logged, and retrying continues.
				try { Thread.sleep(sleepSeconds * 1000); } catch (InterruptedException e) {
					Log.e("###", "Retry " + this.getDescription() + "  thread sleep interrupted", e);
					e.printStackTrace();
				}
			}
			
			failCount++;
		}
		
		if(!success) {
			Log.e("###", "Maximum retries exceeded " + this.getDescription() + ". Giving up.");
			this.onGivingUp(cause);
		}
	}
	
	public abstract void tryRun() throws Exception;
	
	public abstract void onGivingUp(Throwable lastCause);
	
	public String getDescription() {
		return "executing task";
	}
}
