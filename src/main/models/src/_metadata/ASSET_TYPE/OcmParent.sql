-- OcmParent: the parent type of both flex families (taxonomies and their categories, subtype TaxonomyNode).
INSERT INTO AssetType (id, assettype, description, plural) SELECT 9000000000003, 'OcmParent', 'Parent', 'Parents' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM AssetType WHERE assettype = 'OcmParent');
CREATE TABLE IF NOT EXISTS OcmParent (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    flexgrouptemplateid NUMERIC(32),
    name VARCHAR(255) NOT NULL,
    description VARCHAR(2000),
    path VARCHAR(255),
    subtype VARCHAR(255),
    status VARCHAR(2) NOT NULL,
    createdby VARCHAR(64),
    createddate TIMESTAMP,
    updatedby VARCHAR(64),
    updateddate TIMESTAMP,
    fw_uid VARCHAR(255)
);
-- Parent links of parents and of flex assets: childtype names the child's asset type.
CREATE TABLE IF NOT EXISTS OcmParent_Group (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    childtype VARCHAR(64) NOT NULL,
    childid NUMERIC(32) NOT NULL,
    parentid NUMERIC(32) NOT NULL,
    refcount INTEGER,
    primarycount INTEGER
);
