-- SiteBuilderResource: one file of a site, theme, component or type layout mapping. type names what owns
-- it (Publication, SiteDeveloperResource, ContentType, ...), resourceid the owner's id, resourcepath its
-- path in the owner; urlbody holds the file, a path relative to <shared>/Storage/SiteBuilderResource.
INSERT INTO AssetType (id, assettype, description, plural) SELECT 9000000000015, 'SiteBuilderResource', 'Site Builder Resource', 'Site Builder Resources' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM AssetType WHERE assettype = 'SiteBuilderResource');
CREATE TABLE IF NOT EXISTS SiteBuilderResource (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(2000),
    type VARCHAR(64),
    resourcetype VARCHAR(64),
    resourceid VARCHAR(255),
    resourcepath VARCHAR(2000),
    urlbody VARCHAR(2000),
    mimetype VARCHAR(128),
    category VARCHAR(64),
    status VARCHAR(2) NOT NULL,
    createdby VARCHAR(64),
    createddate TIMESTAMP,
    updatedby VARCHAR(64),
    updateddate TIMESTAMP,
    fw_uid VARCHAR(255)
);
