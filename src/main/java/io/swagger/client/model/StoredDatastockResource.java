/*
 * Holds one stored datastock resource for Gson, with persistence metadata and a tagsPane value in
 * place of provisioning metadata, each field bound to its JSON key by @SerializedName. Each of the
 * seven fields has a chaining method that assigns it and returns this, plus a getter and setter.
 * addDescriptivesItem creates the descriptives list on first use. equals, hashCode and toString
 * cover all seven fields alike, so the three stay consistent with one another.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StoredDatastockResource {
  /**
   * A field whose key is missing from the input JSON keeps this null value.
   */
  @SerializedName("contentType")
  private String contentType = null;

  @SerializedName("description")
  private String description = null;

  /**
   * Null until assigned or until the first addDescriptivesItem call; equals treats a null list and
   * an empty list as different.
   */
  @SerializedName("descriptives")
  private List<Descriptive> descriptives = null;

  @SerializedName("drui")
  private String drui = null;

  @SerializedName("fileName")
  private String fileName = null;

  @SerializedName("persistenceInformation")
  private PersistableMetadata persistenceInformation = null;

  @SerializedName("tagsPane")
  private String tagsPane = null;

  public StoredDatastockResource contentType(String contentType) {
    this.contentType = contentType;
    return this;
  }

   /**
   * Get contentType
   * @return contentType
  **/
  @ApiModelProperty("")
  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public StoredDatastockResource description(String description) {
    this.description = description;
    return this;
  }

   /**
   * Get description
   * @return description
  **/
  @ApiModelProperty("")
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Keeps the given list reference without copying, so items added later through
   * addDescriptivesItem land in the caller's list.
   */
  public StoredDatastockResource descriptives(List<Descriptive> descriptives) {
    this.descriptives = descriptives;
    return this;
  }

  public StoredDatastockResource addDescriptivesItem(Descriptive descriptivesItem) {
    // Creates the list on first use; e.g. one call on a new instance yields an ArrayList holding
    // just that item.
    if (this.descriptives == null) {
      this.descriptives = new ArrayList<Descriptive>();
    }
    this.descriptives.add(descriptivesItem);
    return this;
  }

   /**
   * Get descriptives
   * @return descriptives
  **/
  @ApiModelProperty("")
  public List<Descriptive> getDescriptives() {
    // Hands out the internal list, so callers who modify it change this object's equality and hash
    // too.
    return descriptives;
  }

  public void setDescriptives(List<Descriptive> descriptives) {
    this.descriptives = descriptives;
  }

  public StoredDatastockResource drui(String drui) {
    this.drui = drui;
    return this;
  }

   /**
   * Get drui
   * @return drui
  **/
  @ApiModelProperty("")
  public String getDrui() {
    return drui;
  }

  public void setDrui(String drui) {
    this.drui = drui;
  }

  public StoredDatastockResource fileName(String fileName) {
    this.fileName = fileName;
    return this;
  }

   /**
   * Get fileName
   * @return fileName
  **/
  @ApiModelProperty("")
  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /**
   * Chaining method like the others: assigns and returns this instance.
   */
  public StoredDatastockResource persistenceInformation(PersistableMetadata persistenceInformation) {
    this.persistenceInformation = persistenceInformation;
    return this;
  }

   /**
   * Get persistenceInformation
   * @return persistenceInformation
  **/
  @ApiModelProperty("")
  public PersistableMetadata getPersistenceInformation() {
    return persistenceInformation;
  }

  public void setPersistenceInformation(PersistableMetadata persistenceInformation) {
    this.persistenceInformation = persistenceInformation;
  }

  public StoredDatastockResource tagsPane(String tagsPane) {
    this.tagsPane = tagsPane;
    return this;
  }

   /**
   * Get tagsPane
   * @return tagsPane
  **/
  @ApiModelProperty("")
  public String getTagsPane() {
    return tagsPane;
  }

  public void setTagsPane(String tagsPane) {
    this.tagsPane = tagsPane;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // The getClass test makes instances of different classes unequal even when one extends the
    // other.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    StoredDatastockResource storedDatastockResource = (StoredDatastockResource) o;
    // Fields are compared with Objects.equals, which accepts nulls; the descriptives comparison is
    // order-sensitive because it uses List.equals.
    return Objects.equals(this.contentType, storedDatastockResource.contentType) &&
        Objects.equals(this.description, storedDatastockResource.description) &&
        Objects.equals(this.descriptives, storedDatastockResource.descriptives) &&
        Objects.equals(this.drui, storedDatastockResource.drui) &&
        Objects.equals(this.fileName, storedDatastockResource.fileName) &&
        Objects.equals(this.persistenceInformation, storedDatastockResource.persistenceInformation) &&
        Objects.equals(this.tagsPane, storedDatastockResource.tagsPane);
  }

  @Override
  public int hashCode() {
    // Uses the same seven fields as equals, in the same order as its listing, so equal objects
    // hash equally; mutating any of them alters the hash.
    return Objects.hash(contentType, description, descriptives, drui, fileName, persistenceInformation, tagsPane);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class StoredDatastockResource {\n");
    
    sb.append("    contentType: ").append(toIndentedString(contentType)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    descriptives: ").append(toIndentedString(descriptives)).append("\n");
    sb.append("    drui: ").append(toIndentedString(drui)).append("\n");
    sb.append("    fileName: ").append(toIndentedString(fileName)).append("\n");
    sb.append("    persistenceInformation: ").append(toIndentedString(persistenceInformation)).append("\n");
    sb.append("    tagsPane: ").append(toIndentedString(tagsPane)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null member prints as the text "null" instead of causing an exception.
    if (o == null) {
      return "null";
    }
    // Pushes every line after the first four spaces right, e.g. "x\ny" becomes "x\n    y", so
    // multi-line member text nests under its label.
    return o.toString().replace("\n", "\n    ");
  }

}
