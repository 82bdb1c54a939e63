-- PageBuilderResource: the layout JSON of a page ("<pageid>.json"); urlpagefile holds the file, a path
-- relative to <shared>/Storage/PageBuilderResource.
INSERT INTO AssetType (id, assettype, description, plural) SELECT 9000000000016, 'PageBuilderResource', 'Page Builder Resource', 'Page Builder Resources' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM AssetType WHERE assettype = 'PageBuilderResource');
CREATE TABLE IF NOT EXISTS PageBuilderResource (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(2000),
    urlpagefile VARCHAR(2000),
    category VARCHAR(64),
    status VARCHAR(2) NOT NULL,
    createdby VARCHAR(64),
    createddate TIMESTAMP,
    updatedby VARCHAR(64),
    updateddate TIMESTAMP,
    fw_uid VARCHAR(255)
);
