package com.garderen.shared.security.notary;

import com.garderen.shared.security.exception.SecurityNotaryException;

/**
 * Provider of username, requested dynamically
 */
public interface UsernameLookup {

  /**
   * Called at signing time rather than at construction, so the user can be decided per request.
   */
  public String getUsername() throws SecurityNotaryException;

}
