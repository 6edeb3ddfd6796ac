/*
 * Shared time units in milliseconds, built from smaller ones; for example,
 * REMOVE_RESOURCE_DELAY_TIME is 2 × 3,600,000 = 7,200,000 ms.
 */
package pl.talmerix.am.mobile.utils;

public class TimeConst {

	public static final long ACCEPTABLE_TIME_DIFFERENCE = 500;

	public static final long DAY_IN_MS = 24 * 60 * 60 * 1000;

	public static final long HOUR_IN_MS = 60 * 60 * 1000;

	public static final long MINUTE_IN_MS = 60 * 1000;

	public static final long SECOND_IN_MS = 1000;

	public static final long SYNC_TIME_PERIOD_IN_SECONDS = 10;

	public static final long REMOVE_RESOURCE_DELAY_TIME = 2 * HOUR_IN_MS;
}
