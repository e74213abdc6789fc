/*
 * Converts a millisecond length into whole hours and leftover minutes; for example, 9,000,000 ms
 * is 150 minutes and formats as "2:30", with seconds dropped.
 */
package com.tordevio.app.loads;

public class HOSUtil {
	
	// Parse HOS data
	public static int getHours(long millis) {
		long minutes = millis / 60000;
		
		long result = 0;
		if (minutes > 59) {
			result = minutes / 60;
		}
		
		return (int)result;
	}
	
	// Parse HOS data
	public static int getMinutes(long millis) {
		long minutes = millis / 60000;
		
		long result = 0;
		if (minutes > 59) {
			result = minutes % 60;
		} else {
			result = minutes;
		}
		
		return (int)result;
	}
	
	public static String formatHOS(long millis) {
		int hours = getHours(millis);
		int minutes = getMinutes(millis);

		return hours + ":" + String.format("%02d", minutes);
	}

}
