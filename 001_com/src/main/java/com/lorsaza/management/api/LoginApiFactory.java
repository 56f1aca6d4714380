package com.lorsaza.management.api;

import com.lorsaza.management.api.misc.LoginApiImpl;

/**
 * <p>
 * Creates LoginApi instances.
 * </p>
 */
public class LoginApiFactory {

  /**
   * Returns a new LoginApiImpl on every call; nothing is cached.
   */
  public static LoginApi createLoginApi() {
    return new LoginApiImpl();
  }
}
