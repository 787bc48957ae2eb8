/*
 * Gson model of a datastock to create, filled through setters before it is serialized as the
 * request body.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Model mapped to JSON by Gson: a datastock to create.
 */
public class ProvisionableDatastockResource {
  @SerializedName("description")
  private String description = null;

  @SerializedName("descriptives")
  private List<Descriptive> descriptives = null;

  @SerializedName("drui")
  private String drui = null;

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * The list starts null, so default Gson leaves descriptives out of the JSON until the first item
   * is added; items keep insertion order and duplicates are kept.
   */
  public ProvisionableDatastockResource addDescriptivesItem(Descriptive descriptivesItem) {
    if (this.descriptives == null) {
      this.descriptives = new ArrayList<Descriptive>();
    }
    this.descriptives.add(descriptivesItem);
    return this;
  }

  @ApiModelProperty("")
  public String getDrui() {
    return drui;
  }

  public void setDrui(String drui) {
    this.drui = drui;
  }
}
