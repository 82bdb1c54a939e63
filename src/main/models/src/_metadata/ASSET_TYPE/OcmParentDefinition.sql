-- OcmParentDefinition: the parent definition type of both flex families (holds TaxonomyNode).
INSERT INTO AssetType (id, assettype, description, plural) SELECT 9000000000002, 'OcmParentDefinition', 'Parent Definition', 'Parent Definitions' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM AssetType WHERE assettype = 'OcmParentDefinition');
CREATE TABLE IF NOT EXISTS OcmParentDefinition (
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
