/*
 * Gson model of one descriptive, an id, name and value set by chained setters that each return
 * this; with no getters, the values only travel out as JSON.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model mapped to JSON by Gson: one named value describing a datastock.
 */
public class Descriptive {
  @SerializedName("descriptiveId")
  private String descriptiveId = null;

  @SerializedName("name")
  private String name = null;

  @SerializedName("value")
  private String value = null;

  public Descriptive descriptiveId(String descriptiveId) {
    this.descriptiveId = descriptiveId;
    return this;
  }

  public Descriptive name(String name) {
    this.name = name;
    return this;
  }

  public Descriptive value(String value) {
    this.value = value;
    return this;
  }
}
