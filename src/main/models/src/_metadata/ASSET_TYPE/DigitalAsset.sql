-- DigitalAsset: the asset type of its flex family; flextemplateid is the DigitalAssetType, subtype its name.
INSERT INTO AssetType (id, assettype, description, plural) SELECT 9000000000008, 'DigitalAsset', 'Digital Asset', 'Digital Assets' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM AssetType WHERE assettype = 'DigitalAsset');
CREATE TABLE IF NOT EXISTS DigitalAsset (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    flextemplateid NUMERIC(32),
    name VARCHAR(255) NOT NULL,
    description VARCHAR(2000),
    subtype VARCHAR(255),
    status VARCHAR(2) NOT NULL,
    createdby VARCHAR(64),
    createddate TIMESTAMP,
    updatedby VARCHAR(64),
    updateddate TIMESTAMP,
    fw_uid VARCHAR(255)
);
-- The fields an asset has a value for.
CREATE TABLE IF NOT EXISTS DigitalAsset_AMap (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    ownerid NUMERIC(32) NOT NULL,
    attributeid NUMERIC(32) NOT NULL
);
-- The field values, one row a value (cs_ordinal for the values of a list field).
CREATE TABLE IF NOT EXISTS DigitalAsset_Mungo (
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
    cs_ordinal INTEGER
);
-- The locale of an asset (a Dimension) and the master of its translations.
CREATE TABLE IF NOT EXISTS DigitalAsset_Dim (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    cs_ownerid NUMERIC(32) NOT NULL,
    cs_dimensiontype VARCHAR(64),
    cs_dimensionid NUMERIC(32)
);
CREATE TABLE IF NOT EXISTS DigitalAsset_DimP (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    cs_ownerid NUMERIC(32) NOT NULL,
    cs_dimensionparenttype VARCHAR(64),
    cs_dimensionparentid NUMERIC(32),
    cs_dimensiongroup VARCHAR(64)
);
