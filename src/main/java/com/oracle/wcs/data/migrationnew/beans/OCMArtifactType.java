/*
 * Kinds of artifacts in an OCM export, each with the camel-case name that Jackson writes. forValue
 * does not compare against that name: it upper-cases the input and looks up the constant, so
 * "sitePageType" becomes SITEPAGETYPE and matches. Null gives null, and unmatched text throws
 * IllegalArgumentException.
 */
package com.oracle.wcs.data.migrationnew.beans;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum OCMArtifactType{

    SITE("site"),
	SITEPAGETYPE("sitePageType"),
	SITEPAGE("sitePage"),
	SITEPAGEFIELD("sitePageField"),
	SITEPAGEJSONFILE("sitePageJsonFile"),
	SITEPAGEURL("sitePageUrl"),
	SITEPAGENAVIGATION("sitePageNavigation"),
	SITERESOURCEFILE("siteResourceFile"),
	ASSETTYPELAYOUTMAPPING("assetTypeLayoutMapping"),
	SITEDEVELOPERINSTANCE("siteDeveloperInstance"),	
	TEMPLATE("template"),
	REPOSITORY("repository"),
	ASSETTYPE("assetType"),
	FIELD("field"),
	CHANNEL("channel"),
	LOCALIZATIONPOLICY("localizationPolicy"),
	TAXONOMY("taxonomy"),
	TAXONOMYCATEGORY("taxonomyCategory"),
	COLLECTION("collection"),
	AUDIENCEATTRIBUTE("audienceAttribute"),
	CUSTOMLOCALE("customLocale"),
	PERSONALIZATIONCATEGORY("personalizationCategory"),
	COMPONENT("component"),
	CONTENTITEM("contentItem"),
	DIGITALASSET("digitalAsset"),
	DOCUMENTFILE("documentFile"),
	DOCUMENTFILETYPE("documentFileType"),
	RECOMMENDATION("recommendation"),
	SITEDETAILPAGEURL("siteDetailPageUrl"),
	NONE("none"); 
	
	private String name;

  OCMArtifactType(String name) {
    this.name = name;
  }

  @JsonValue
  public String getName() {
    return name;
  }

  @JsonCreator
  public static OCMArtifactType forValue(String value) {    
    return (null == value) ? null : valueOf(value.toUpperCase());
  }
}
