/*
 * Holds one datastock resource as Gson reads and writes it, with each field bound to its JSON key
 * by @SerializedName. Each of the six fields has a fluent method that assigns it and returns this
 * for chaining, plus a plain getter and setter. addDescriptivesItem grows the descriptives list on
 * demand. equals, hashCode and toString all cover the same six fields, so instances built from
 * equal values compare equal, hash alike and print the same.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AsynchronouslyProvisionedDatastockResource {
  /**
   * Every field starts null, so a key absent from the parsed JSON leaves its field null instead of
   * filling in a default.
   */
  @SerializedName("asynchronousProvisioningInformation")
  private AsynchronouslyProvisionableMetadata asynchronousProvisioningInformation = null;

  @SerializedName("contentType")
  private String contentType = null;

  @SerializedName("description")
  private String description = null;

  /**
   * Stays null until descriptives, setDescriptives or addDescriptivesItem runs; under equals a
   * null list and an empty list are not equal.
   */
  @SerializedName("descriptives")
  private List<Descriptive> descriptives = null;

  @SerializedName("drui")
  private String drui = null;

  @SerializedName("fileName")
  private String fileName = null;

  /**
   * Chaining works because each fluent method returns the same instance, e.g. new
   * AsynchronouslyProvisionedDatastockResource().contentType(a).fileName(b).
   */
  public AsynchronouslyProvisionedDatastockResource asynchronousProvisioningInformation(AsynchronouslyProvisionableMetadata asynchronousProvisioningInformation) {
    this.asynchronousProvisioningInformation = asynchronousProvisioningInformation;
    return this;
  }

   /**
   * Get asynchronousProvisioningInformation
   * @return asynchronousProvisioningInformation
  **/
  @ApiModelProperty("")
  public AsynchronouslyProvisionableMetadata getAsynchronousProvisioningInformation() {
    return asynchronousProvisioningInformation;
  }

  public void setAsynchronousProvisioningInformation(AsynchronouslyProvisionableMetadata asynchronousProvisioningInformation) {
    this.asynchronousProvisioningInformation = asynchronousProvisioningInformation;
  }

  public AsynchronouslyProvisionedDatastockResource contentType(String contentType) {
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

  public AsynchronouslyProvisionedDatastockResource description(String description) {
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
   * The caller's list reference is kept as given, so later addDescriptivesItem calls append to
   * that same list object.
   */
  public AsynchronouslyProvisionedDatastockResource descriptives(List<Descriptive> descriptives) {
    this.descriptives = descriptives;
    return this;
  }

  public AsynchronouslyProvisionedDatastockResource addDescriptivesItem(Descriptive descriptivesItem) {
    // The list is created lazily, so on a fresh object two calls leave a new ArrayList holding
    // both items in call order.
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
    // Returns the held list itself, so changes made through it also change what equals and
    // hashCode see.
    return descriptives;
  }

  public void setDescriptives(List<Descriptive> descriptives) {
    this.descriptives = descriptives;
  }

  public AsynchronouslyProvisionedDatastockResource drui(String drui) {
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

  public AsynchronouslyProvisionedDatastockResource fileName(String fileName) {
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


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals an
    // instance of this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AsynchronouslyProvisionedDatastockResource asynchronouslyProvisionedDatastockResource = (AsynchronouslyProvisionedDatastockResource) o;
    // Objects.equals treats two nulls as equal, and List.equals is order-sensitive, so the same
    // descriptives in a different order make the objects unequal.
    return Objects.equals(this.asynchronousProvisioningInformation, asynchronouslyProvisionedDatastockResource.asynchronousProvisioningInformation) &&
        Objects.equals(this.contentType, asynchronouslyProvisionedDatastockResource.contentType) &&
        Objects.equals(this.description, asynchronouslyProvisionedDatastockResource.description) &&
        Objects.equals(this.descriptives, asynchronouslyProvisionedDatastockResource.descriptives) &&
        Objects.equals(this.drui, asynchronouslyProvisionedDatastockResource.drui) &&
        Objects.equals(this.fileName, asynchronouslyProvisionedDatastockResource.fileName);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, so equal objects get equal hash codes; changing a
    // field after putting the object in a hash set changes its hash.
    return Objects.hash(asynchronousProvisioningInformation, contentType, description, descriptives, drui, fileName);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AsynchronouslyProvisionedDatastockResource {\n");
    
    sb.append("    asynchronousProvisioningInformation: ").append(toIndentedString(asynchronousProvisioningInformation)).append("\n");
    sb.append("    contentType: ").append(toIndentedString(contentType)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    descriptives: ").append(toIndentedString(descriptives)).append("\n");
    sb.append("    drui: ").append(toIndentedString(drui)).append("\n");
    sb.append("    fileName: ").append(toIndentedString(fileName)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces so nested output lines up, e.g. text
    // "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

}
