-- PageAttribute: the attribute type of the Page flex family (like Field: attributetype names an AttrTypes editor).
INSERT INTO AssetType (id, assettype, description, plural) SELECT 9000000000010, 'PageAttribute', 'Page Attribute', 'Page Attributes' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM AssetType WHERE assettype = 'PageAttribute');
CREATE TABLE IF NOT EXISTS PageAttribute (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(2000),
    attributetype NUMERIC(32),
    status VARCHAR(2) NOT NULL,
    createdby VARCHAR(64),
    createddate TIMESTAMP,
    updatedby VARCHAR(64),
    updateddate TIMESTAMP,
    fw_uid VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS PageAttribute_Extension (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    ownerid NUMERIC(32) NOT NULL,
    type VARCHAR(32),
    storage VARCHAR(1),
    editing VARCHAR(1),
    valuestyle VARCHAR(1),
    embedtype VARCHAR(1),
    assettypename VARCHAR(255),
    deptype VARCHAR(1)
);
