package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

/**
 * Model mapped to JSON by Gson: the tracker of a datastock being provisioned.
 */
public class AsynchronouslyProvisionableMetadata {
  @SerializedName("tracker")
  private AsynchronousOperationTracker tracker = null;

  @ApiModelProperty("")
  public AsynchronousOperationTracker getTracker() {
    return tracker;
  }
}
