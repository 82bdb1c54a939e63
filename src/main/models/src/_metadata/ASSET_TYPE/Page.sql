-- Page: the asset type of the Page flex family; flextemplateid is the PageDefinition, subtype its name,
-- path the page URL, template the layout template, category g/dtl/srch/err.
INSERT INTO AssetType (id, assettype, description, plural) SELECT 9000000000013, 'Page', 'Page', 'Pages' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM AssetType WHERE assettype = 'Page');
CREATE TABLE IF NOT EXISTS Page (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    flextemplateid NUMERIC(32),
    category VARCHAR(64),
    name VARCHAR(255) NOT NULL,
    description VARCHAR(2000),
    subtype VARCHAR(255),
    path VARCHAR(2000),
    template VARCHAR(255),
    status VARCHAR(2) NOT NULL,
    createdby VARCHAR(64),
    createddate TIMESTAMP,
    updatedby VARCHAR(64),
    updateddate TIMESTAMP,
    fw_uid VARCHAR(255)
);
-- The page attributes a page has a value for.
CREATE TABLE IF NOT EXISTS Page_AMap (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    ownerid NUMERIC(32) NOT NULL,
    attributeid NUMERIC(32) NOT NULL
);
-- The page attribute values, one row a value; cs_filterid marks a value a filter derived.
CREATE TABLE IF NOT EXISTS Page_Mungo (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    cs_ownerid NUMERIC(32) NOT NULL,
    cs_attrid NUMERIC(32) NOT NULL,
    stringvalue VARCHAR(2000),
    textvalue CLOB,
    floatvalue DOUBLE,
    intvalue INTEGER,
    datevalue TIMESTAMP,
    assetvalue NUMERIC(32),
    blobvalue NUMERIC(32),
    cs_ordinal INTEGER,
    cs_filterid NUMERIC(32)
);
-- The locale of a page (a Dimension) and the master of its translations.
CREATE TABLE IF NOT EXISTS Page_Dim (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    cs_ownerid NUMERIC(32) NOT NULL,
    cs_dimensiontype VARCHAR(64),
    cs_dimensionid NUMERIC(32)
);
CREATE TABLE IF NOT EXISTS Page_DimP (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    cs_ownerid NUMERIC(32) NOT NULL,
    cs_dimensionparenttype VARCHAR(64),
    cs_dimensionparentid NUMERIC(32),
    cs_dimensiongroup VARCHAR(64)
);
