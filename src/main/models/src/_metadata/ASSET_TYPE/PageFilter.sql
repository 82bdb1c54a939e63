-- PageFilter: the filter type of the Page flex family. A filter asset names the Filters row whose class
-- runs (filtername = Filters.name) and carries its arguments in PageFilter_Args.
INSERT INTO AssetType (id, assettype, description, plural) SELECT 9000000000012, 'PageFilter', 'Page Filter', 'Page Filters' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM AssetType WHERE assettype = 'PageFilter');
CREATE TABLE IF NOT EXISTS PageFilter (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(2000),
    filtername VARCHAR(255),
    status VARCHAR(2) NOT NULL,
    createdby VARCHAR(64),
    createddate TIMESTAMP,
    updatedby VARCHAR(64),
    updateddate TIMESTAMP,
    fw_uid VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS PageFilter_Args (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    ownerid NUMERIC(32) NOT NULL,
    argname VARCHAR(255) NOT NULL,
    argvalue VARCHAR(2000)
);
