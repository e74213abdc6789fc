package com.tordevio.sdk.auth;

import com.tordevio.sdk.auth.event.LogoutEvent;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared holder of the current session; a null authentication means signed out.
 */
@Singleton
public class SessionManager {
  @Inject protected EventBus    mEventBus;
  protected         Authentication mAuthentication;

  public Authentication getAuthentication() {
    return this.mAuthentication;
  }

  public void setAuthentication(Authentication authentication) {
    this.mAuthentication = authentication;
  }

  public boolean isAuthenticated() {
    return this.mAuthentication != null;
  }

  /**
   * Checks to see if we are authenticated. If not, logs out
   * and returns true.
   * @return true if logged out, false otherwise
   */
  public boolean logoutIfUnauthenticated() {
    if (mAuthentication == null || mAuthentication.getToken() == null) {
      if (mEventBus != null) {
        mEventBus.post(new LogoutEvent("Your session has expired. Please log in again."));
      }
      return true;
    }
    return false;
  }

}
