package com.draroria.datastocks.rest.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model mapped to JSON by Gson: the account credentials of a sign-in.
 */
public class JwtAuthenticationRequest {
  @SerializedName("username")
  private String username = null;

  @SerializedName("password")
  private String password = null;

  public JwtAuthenticationRequest username(String username) {
    this.username = username;
    return this;
  }

  public JwtAuthenticationRequest password(String password) {
    this.password = password;
    return this;
  }
}
