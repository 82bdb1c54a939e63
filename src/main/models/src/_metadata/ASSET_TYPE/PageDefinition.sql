-- PageDefinition: the definition type of the Page flex family (one a site, "<site>Page").
INSERT INTO AssetType (id, assettype, description, plural) SELECT 9000000000011, 'PageDefinition', 'Page Definition', 'Page Definitions' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM AssetType WHERE assettype = 'PageDefinition');
CREATE TABLE IF NOT EXISTS PageDefinition (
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
-- The page attributes of a definition, in order.
CREATE TABLE IF NOT EXISTS PageDefinition_TAttr (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    ownerid NUMERIC(32) NOT NULL,
    attributeid NUMERIC(32) NOT NULL,
    requiredflag VARCHAR(1),
    ordinal INTEGER
);
-- The filters (PageFilter assets) run when a page of a definition is saved.
CREATE TABLE IF NOT EXISTS PageDefinition_TFilter (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    ownerid NUMERIC(32) NOT NULL,
    filterid NUMERIC(32) NOT NULL,
    ordinal INTEGER
);
