-- Stand-in for the host content server: the host's own tables, applied by standin.Host when it opens an
-- empty database (no SystemInfo table). Only the tables and columns the plug-in and the stand-in use; the
-- data model of the migrated asset types (flex families, page and site-builder types) is not here.
-- One statement per ';'.

-- the id counter of ICS.genID (standin.Host.nextId)
CREATE TABLE HostIds (
    nextid BIGINT NOT NULL
);

INSERT INTO HostIds (nextid) VALUES (1000000000000);

-- the catalog of tables made by createtable
CREATE TABLE SystemInfo (
    tblname VARCHAR(64) NOT NULL PRIMARY KEY,
    systable VARCHAR(10),
    defdir VARCHAR(255),
    acl VARCHAR(255)
);

-- sites and what they share
CREATE TABLE Publication (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(255)
);

CREATE TABLE AssetPublication (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    pubid NUMERIC(32) NOT NULL,
    assettype VARCHAR(64) NOT NULL,
    assetid NUMERIC(32) NOT NULL
);

-- asset type registry and type plumbing
CREATE TABLE AssetType (
    id NUMERIC(32),
    assettype VARCHAR(64) NOT NULL PRIMARY KEY,
    description VARCHAR(255),
    plural VARCHAR(255)
);

CREATE TABLE AttrTypes (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(255),
    subtype VARCHAR(255),
    status VARCHAR(2),
    createdby VARCHAR(64),
    createddate TIMESTAMP,
    updatedby VARCHAR(64),
    updateddate TIMESTAMP,
    fw_uid VARCHAR(255)
);

CREATE TABLE Filters (
    name VARCHAR(64) NOT NULL PRIMARY KEY,
    description VARCHAR(255),
    classname VARCHAR(255)
);

CREATE TABLE Category (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    assettype VARCHAR(64),
    category VARCHAR(64),
    description VARCHAR(255)
);

CREATE TABLE MimeType (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    name VARCHAR(255),
    description VARCHAR(255),
    mimetype VARCHAR(255),
    extension VARCHAR(64),
    keyword VARCHAR(255),
    isbinary VARCHAR(1),
    status VARCHAR(2)
);

CREATE TABLE StartMenu (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    cs_name VARCHAR(255),
    description VARCHAR(255),
    cs_assettype VARCHAR(64),
    cs_processform VARCHAR(1),
    cs_partform VARCHAR(1),
    cs_saform VARCHAR(1),
    cs_itemtype VARCHAR(64),
    cs_assetsubtype VARCHAR(255),
    fw_uid VARCHAR(255)
);

CREATE TABLE StartMenu_Roles (
    id NUMERIC(32) NOT NULL,
    cs_ownerid NUMERIC(32) NOT NULL,
    cs_rolename VARCHAR(64)
);

CREATE TABLE StartMenu_Sites (
    id NUMERIC(32) NOT NULL,
    ownerid NUMERIC(32) NOT NULL,
    pubid NUMERIC(32) NOT NULL
);

CREATE TABLE assetlistener_reg (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    listener VARCHAR(255) NOT NULL,
    blocking VARCHAR(1)
);

-- templates, controllers, elements, pages
CREATE TABLE Template (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    category VARCHAR(64),
    rootelement VARCHAR(255),
    ttype VARCHAR(10),
    controller VARCHAR(255),
    status VARCHAR(2),
    createdby VARCHAR(64),
    createddate TIMESTAMP,
    updatedby VARCHAR(64),
    updateddate TIMESTAMP,
    description VARCHAR(255),
    subtype VARCHAR(255),
    fw_uid VARCHAR(255)
);

CREATE TABLE Template_Subtypes (
    id NUMERIC(32) NOT NULL,
    ownerid NUMERIC(32) NOT NULL,
    subtype VARCHAR(255)
);

CREATE TABLE WCS_Controller (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    rootelement VARCHAR(255),
    category VARCHAR(64),
    status VARCHAR(2),
    createdby VARCHAR(64),
    createddate TIMESTAMP,
    updatedby VARCHAR(64),
    updateddate TIMESTAMP,
    description VARCHAR(255),
    subtype VARCHAR(255),
    filename VARCHAR(255),
    fw_uid VARCHAR(255)
);

CREATE TABLE ElementCatalog (
    elementname VARCHAR(255) NOT NULL PRIMARY KEY,
    description VARCHAR(255),
    url VARCHAR(255),
    resdetails1 VARCHAR(255),
    resdetails2 VARCHAR(255)
);

CREATE TABLE SiteCatalog (
    pagename VARCHAR(255) NOT NULL PRIMARY KEY,
    rootelement VARCHAR(255),
    csstatus VARCHAR(10),
    pageletonly VARCHAR(1),
    resargs1 VARCHAR(2000),
    resargs2 VARCHAR(2000),
    pagecriteria VARCHAR(2000),
    cscacheinfo VARCHAR(255),
    sscacheinfo VARCHAR(255),
    acl VARCHAR(255)
);

-- locales, web roots, navigation, tags and references
CREATE TABLE Dimension (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(255),
    subtype VARCHAR(255),
    status VARCHAR(2),
    createdby VARCHAR(64),
    createddate TIMESTAMP,
    updatedby VARCHAR(64),
    updateddate TIMESTAMP,
    fw_uid VARCHAR(255)
);

CREATE TABLE WebRoot (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(255),
    subtype VARCHAR(255),
    rooturl VARCHAR(2000),
    publication BLOB,
    status VARCHAR(2),
    createdby VARCHAR(64),
    createddate TIMESTAMP,
    updatedby VARCHAR(64),
    updateddate TIMESTAMP,
    fw_uid VARCHAR(255)
);

CREATE TABLE SiteNavigation (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(255),
    subtype VARCHAR(255),
    status VARCHAR(2),
    createdby VARCHAR(64),
    createddate TIMESTAMP,
    updatedby VARCHAR(64),
    updateddate TIMESTAMP,
    fw_uid VARCHAR(255)
);

CREATE TABLE SitePlanTree (
    nid NUMERIC(32) NOT NULL PRIMARY KEY,
    nparentid NUMERIC(32) NOT NULL,
    nrank NUMERIC(32),
    otype VARCHAR(64),
    oid NUMERIC(32),
    ncode VARCHAR(64)
);

CREATE TABLE AssetRelationTree (
    nid NUMERIC(32) NOT NULL PRIMARY KEY,
    nparentid NUMERIC(32) NOT NULL,
    nrank NUMERIC(32),
    otype VARCHAR(64),
    oid NUMERIC(32),
    ncode VARCHAR(64)
);

CREATE TABLE FW_Tag (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    resourcetype VARCHAR(64),
    resourceid NUMERIC(32),
    updateddate TIMESTAMP,
    status VARCHAR(2)
);

CREATE TABLE WebReferences (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    webroot VARCHAR(255),
    webreferenceurl VARCHAR(2000),
    assetid NUMERIC(32),
    assettype VARCHAR(64),
    httpstatus NUMERIC(32),
    patternid NUMERIC(32),
    isdefault VARCHAR(1),
    template VARCHAR(255),
    params VARCHAR(2000),
    modifieddate TIMESTAMP,
    createddate TIMESTAMP
);

CREATE TABLE WebReferencesPatterns (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    webroot VARCHAR(255),
    pattern VARCHAR(2000),
    assettype VARCHAR(64),
    subtype VARCHAR(255),
    template VARCHAR(255),
    name VARCHAR(255),
    publication VARCHAR(255)
);

CREATE TABLE EmbeddedReference (
    id NUMERIC(32) NOT NULL,
    cs_assetid NUMERIC(32) NOT NULL,
    cs_assettype VARCHAR(64),
    cs_referstoid NUMERIC(32),
    cs_referstotype VARCHAR(64)
);

-- search queues
CREATE TABLE Global_Q (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    assettype VARCHAR(64),
    assetid NUMERIC(32),
    action VARCHAR(16)
);

CREATE TABLE ContentItem_Q (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    assettype VARCHAR(64),
    assetid NUMERIC(32),
    action VARCHAR(16)
);

CREATE TABLE DigitalAsset_Q (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    assettype VARCHAR(64),
    assetid NUMERIC(32),
    action VARCHAR(16)
);

CREATE TABLE OcmParent_Q (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    assettype VARCHAR(64),
    assetid NUMERIC(32),
    action VARCHAR(16)
);

CREATE TABLE Page_Q (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    assettype VARCHAR(64),
    assetid NUMERIC(32),
    action VARCHAR(16)
);

CREATE TABLE PageBuilderResource_Q (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    assettype VARCHAR(64),
    assetid NUMERIC(32),
    action VARCHAR(16)
);

CREATE TABLE SiteBuilderResource_Q (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    assettype VARCHAR(64),
    assetid NUMERIC(32),
    action VARCHAR(16)
);

CREATE TABLE SiteDeveloperResource_Q (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    assettype VARCHAR(64),
    assetid NUMERIC(32),
    action VARCHAR(16)
);

-- the stand-in's blob store (BlobServiceFactory) and index configurations (IndexSourceConfigImpl)
CREATE TABLE BlobStore (
    id NUMERIC(32) NOT NULL PRIMARY KEY,
    blobdir VARCHAR(255),
    filename VARCHAR(255),
    data BLOB
);

CREATE TABLE IndexSourceConfig (
    name VARCHAR(255) NOT NULL PRIMARY KEY,
    uniqueidfield VARCHAR(255),
    searchengine VARCHAR(255),
    defaultsearchfield VARCHAR(255),
    sortablefields VARCHAR(4000),
    fielddescriptor VARCHAR(32000)
);
