-- SiteDeveloperResource: a site's theme or one of its components (resourcetype theme|component,
-- resourcesubtype the component's app type). urlresourcefile holds the zip of its files, a path
-- relative to <shared>/Storage/SiteDeveloperResource.
INSERT INTO AssetType (id, assettype, description, plural) SELECT 9000000000014, 'SiteDeveloperResource', 'Site Developer Resource', 'Site Developer Resources' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM AssetType WHERE assettype = 'SiteDeveloperResource');
CREATE TABLE IF NOT EXISTS SiteDeveloperResource (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(2000),
    resourcetype VARCHAR(64),
    resourcesubtype VARCHAR(255),
    urlresourcefile VARCHAR(2000),
    category VARCHAR(64),
    status VARCHAR(2) NOT NULL,
    createdby VARCHAR(64),
    createddate TIMESTAMP,
    updatedby VARCHAR(64),
    updateddate TIMESTAMP,
    fw_uid VARCHAR(255)
);
