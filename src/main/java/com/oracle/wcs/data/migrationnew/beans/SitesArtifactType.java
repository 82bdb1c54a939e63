/*
 * Kinds of Sites artifacts, each with the Pascal-case name that Jackson writes, such as
 * "PageDefinition" for PAGEDEFINITION. forValue upper-cases the input and looks up the constant
 * name, so "PageDefinition" and "pagedefinition" both resolve. Null gives null, and unmatched text
 * throws IllegalArgumentException.
 */
package com.oracle.wcs.data.migrationnew.beans;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SitesArtifactType{
	
    FIELD("Field"),
	CONTENTTYPE("ContentType"),
	DIGITALASSETTYPE("DigitalAssetType"),
	TAXONOMYNODE("TaxonomyNode"),
	DIMENSION("Dimension"),	
	CONTENTITEM("ContentItem"),
	DIGITALASSET("DigitalAsset"),
	DOCUMENTFILE("DocumentFile"),
	DOCUMENTFILETYPE("DocumentFileType"),
	SITE("Site"),
	WEBROOT("WebRoot"),
	WEBREFERENCEPATTERN("WebReferencePattern"),
	PAGEATTRIBUTE("PageAttribute"),
	PAGEDEFINITION("PageDefinition"),
	PAGE("Page"),
	SITENAVIGATION("SiteNavigation"),
	SITEDEVELOPERRESOURCE("SiteDeveloperResource"),
	SITEBUILDERRESOURCE("SiteBuilderResource"),
	PAGEBUILDERRESOURCE("PageBuilderResource");

	private String name;

  SitesArtifactType(String name) {
    this.name = name;
  }

  @JsonValue
  public String getName() {
    return name;
  }

  @JsonCreator
  public static SitesArtifactType forValue(String value) {
    return (null == value) ? null : valueOf(value.toUpperCase());
  }
}
