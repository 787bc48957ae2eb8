package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Model mapped to JSON by Gson: the state of an asynchronous operation.
 */
public class AsynchronousOperationTracker {
  /**
   * The tracker status; PENDING while the server works, COMPLETED and ERROR once it ends.
   */
  public enum StatusEnum {
    @SerializedName("UNDEFINED")
    UNDEFINED("UNDEFINED"),

    @SerializedName("PENDING")
    PENDING("PENDING"),

    @SerializedName("COMPLETED")
    COMPLETED("COMPLETED"),

    @SerializedName("ERROR")
    ERROR("ERROR");

    private String value;

    StatusEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  @SerializedName("errorMessages")
  private List<String> errorMessages = null;

  @SerializedName("status")
  private StatusEnum status = null;

  @SerializedName("trackingId")
  private String trackingId = null;

  @ApiModelProperty("")
  public List<String> getErrorMessages() {
    return errorMessages;
  }

  @ApiModelProperty("")
  public StatusEnum getStatus() {
    return status;
  }

  @ApiModelProperty("")
  public String getTrackingId() {
    return trackingId;
  }
}
