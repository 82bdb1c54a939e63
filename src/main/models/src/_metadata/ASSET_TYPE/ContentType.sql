-- ContentType: the definition type of the ContentItem flex family.
INSERT INTO AssetType (id, assettype, description, plural) SELECT 9000000000004, 'ContentType', 'Content Type', 'Content Types' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM AssetType WHERE assettype = 'ContentType');
CREATE TABLE IF NOT EXISTS ContentType (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(2000),
    status VARCHAR(2) NOT NULL,
    createdby VARCHAR(64),
    createddate TIMESTAMP,
    updatedby VARCHAR(64),
    updateddate TIMESTAMP,
    fw_uid VARCHAR(255)
);
-- The fields of a definition, in order.
CREATE TABLE IF NOT EXISTS ContentType_TAttr (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    ownerid NUMERIC(32) NOT NULL,
    attributeid NUMERIC(32) NOT NULL,
    requiredflag VARCHAR(1),
    ordinal INTEGER
);
-- The filters (OcmFilter assets) run when an asset of a definition is saved.
CREATE TABLE IF NOT EXISTS ContentType_TFilter (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    ownerid NUMERIC(32) NOT NULL,
    filterid NUMERIC(32) NOT NULL,
    ordinal INTEGER
);
-- The parent definitions (OcmParentDefinition assets) the assets of a definition may have.
CREATE TABLE IF NOT EXISTS ContentType_TGroup (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    ownerid NUMERIC(32) NOT NULL,
    productgrouptemplateid NUMERIC(32) NOT NULL,
    requiredflag VARCHAR(1),
    multipleflag VARCHAR(1),
    ordinal INTEGER
);
