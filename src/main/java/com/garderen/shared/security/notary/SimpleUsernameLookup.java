/*
 * Returns the fixed username given at construction, never resolving it at call time.
 */
package com.garderen.shared.security.notary;

public class SimpleUsernameLookup implements UsernameLookup {
  private String username;

  public SimpleUsernameLookup(final String username) {
    this.username = username;
  }
  
  public String getUsername() {
    return this.username;
  }

}
