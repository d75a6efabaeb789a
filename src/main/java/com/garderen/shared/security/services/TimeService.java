/*
 * Produces and parses second-precision UTC timestamps in the pattern below, and checks whether a
 * parsed time lies within the configured maximum drift of the current clock.
 */
package com.garderen.shared.security.services;

import com.garderen.shared.security.config.SecurityConfiguration;
import com.garderen.shared.security.exception.VignetteSecurityException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

/**
 * Provides time instance and math comparison utilities.
 */
public class TimeService {

  /**
   * The trailing Z is a literal, so both formatters set GMT to make it true; milliseconds are
   * dropped.
   */
  private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";


  protected static String getTimeInstance() {
    // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
    SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_PATTERN);
    sdf.setTimeZone(new SimpleTimeZone(0,"GMT"));
    return sdf.format(new Date());
  }

  protected static Date parseDate(final String date) throws VignetteSecurityException {
    try {
      SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_PATTERN);
      sdf.setTimeZone(new SimpleTimeZone(0,"GMT"));
      // Text that does not match the pattern raises ParseException, which is wrapped below.
      return sdf.parse(date);
    } catch (ParseException e) {
      throw new VignetteSecurityException(e);
    }
  }

  protected static boolean isRequestTimestampValid(final SecurityConfiguration securityConfig, final Date requestTimestamp) {
    long maxDriftTime = securityConfig.getMaxDriftTime();
    long now = System.currentTimeMillis();

    // The check is symmetric and inclusive: with a drift of 30000 ms, a time 30000 ms in the past
    // or future passes and 30001 ms fails.
    return (Math.abs(now - requestTimestamp.getTime()) <= maxDriftTime);
  }

  public static void main(final String[] args) {
    try {
      String timeInstance = TimeService.getTimeInstance();
      System.out.println("Get new time instance: "+timeInstance);
      System.out.println("Parse new date: "+TimeService.parseDate(timeInstance));
  
      // Set 30001 ms in the past, so it passes only if the configured drift is at least that
      // large.
      Date expDate = new Date(System.currentTimeMillis() - 30001);
      System.out.println("Is now valid? " + TimeService.isRequestTimestampValid(new SecurityConfiguration(), new Date()));
      System.out.println("Is expTime valid? " + TimeService.isRequestTimestampValid(new SecurityConfiguration(), expDate));
    } catch (VignetteSecurityException e) {
      e.printStackTrace();
    }
  }

}
