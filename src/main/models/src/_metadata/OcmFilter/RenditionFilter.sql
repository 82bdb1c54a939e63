-- The filter that makes the four renditions of an image and records its size, dimensions and type;
-- the class it runs is the Filters row ImageRenditions.
INSERT INTO OcmFilter (id, name, description, filtername, status, createdby, createddate, updatedby, updateddate, fw_uid)
    SELECT 9000000003001, 'RenditionFilter', 'Image renditions', 'ImageRenditions', 'PL', 'system',
        TIMESTAMP '2024-01-01 00:00:00', 'system', TIMESTAMP '2024-01-01 00:00:00',
        '8a3e5d21-7c4b-4f0e-b6d9-2e1f0a9c3001' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM OcmFilter WHERE name = 'RenditionFilter');
INSERT INTO OcmFilter_Args (id, ownerid, argname, argvalue)
    SELECT 9000000003101, f.id, 'Input attribute name', 'Native' FROM OcmFilter f
    WHERE f.name = 'RenditionFilter' AND NOT EXISTS (SELECT 1 FROM OcmFilter_Args a WHERE a.ownerid = f.id AND a.argname = 'Input attribute name');
INSERT INTO OcmFilter_Args (id, ownerid, argname, argvalue)
    SELECT 9000000003102, f.id, 'Enter maximum pixel size 1', '100' FROM OcmFilter f
    WHERE f.name = 'RenditionFilter' AND NOT EXISTS (SELECT 1 FROM OcmFilter_Args a WHERE a.ownerid = f.id AND a.argname = 'Enter maximum pixel size 1');
INSERT INTO OcmFilter_Args (id, ownerid, argname, argvalue)
    SELECT 9000000003103, f.id, 'Output 1 attribute name', 'ThumbnailRendition' FROM OcmFilter f
    WHERE f.name = 'RenditionFilter' AND NOT EXISTS (SELECT 1 FROM OcmFilter_Args a WHERE a.ownerid = f.id AND a.argname = 'Output 1 attribute name');
INSERT INTO OcmFilter_Args (id, ownerid, argname, argvalue)
    SELECT 9000000003104, f.id, 'Enter maximum pixel size 2', '200' FROM OcmFilter f
    WHERE f.name = 'RenditionFilter' AND NOT EXISTS (SELECT 1 FROM OcmFilter_Args a WHERE a.ownerid = f.id AND a.argname = 'Enter maximum pixel size 2');
INSERT INTO OcmFilter_Args (id, ownerid, argname, argvalue)
    SELECT 9000000003105, f.id, 'Output 2 attribute name', 'SmallRendition' FROM OcmFilter f
    WHERE f.name = 'RenditionFilter' AND NOT EXISTS (SELECT 1 FROM OcmFilter_Args a WHERE a.ownerid = f.id AND a.argname = 'Output 2 attribute name');
INSERT INTO OcmFilter_Args (id, ownerid, argname, argvalue)
    SELECT 9000000003106, f.id, 'Enter maximum pixel size 3', '400' FROM OcmFilter f
    WHERE f.name = 'RenditionFilter' AND NOT EXISTS (SELECT 1 FROM OcmFilter_Args a WHERE a.ownerid = f.id AND a.argname = 'Enter maximum pixel size 3');
INSERT INTO OcmFilter_Args (id, ownerid, argname, argvalue)
    SELECT 9000000003107, f.id, 'Output 3 attribute name', 'MediumRendition' FROM OcmFilter f
    WHERE f.name = 'RenditionFilter' AND NOT EXISTS (SELECT 1 FROM OcmFilter_Args a WHERE a.ownerid = f.id AND a.argname = 'Output 3 attribute name');
INSERT INTO OcmFilter_Args (id, ownerid, argname, argvalue)
    SELECT 9000000003108, f.id, 'Enter maximum pixel size 4', '800' FROM OcmFilter f
    WHERE f.name = 'RenditionFilter' AND NOT EXISTS (SELECT 1 FROM OcmFilter_Args a WHERE a.ownerid = f.id AND a.argname = 'Enter maximum pixel size 4');
INSERT INTO OcmFilter_Args (id, ownerid, argname, argvalue)
    SELECT 9000000003109, f.id, 'Output 4 attribute name', 'LargeRendition' FROM OcmFilter f
    WHERE f.name = 'RenditionFilter' AND NOT EXISTS (SELECT 1 FROM OcmFilter_Args a WHERE a.ownerid = f.id AND a.argname = 'Output 4 attribute name');
INSERT INTO OcmFilter_Args (id, ownerid, argname, argvalue)
    SELECT 9000000003110, f.id, 'Output attribute for Main Height', 'NativeHeight' FROM OcmFilter f
    WHERE f.name = 'RenditionFilter' AND NOT EXISTS (SELECT 1 FROM OcmFilter_Args a WHERE a.ownerid = f.id AND a.argname = 'Output attribute for Main Height');
INSERT INTO OcmFilter_Args (id, ownerid, argname, argvalue)
    SELECT 9000000003111, f.id, 'Output attribute for Main Width', 'NativeWidth' FROM OcmFilter f
    WHERE f.name = 'RenditionFilter' AND NOT EXISTS (SELECT 1 FROM OcmFilter_Args a WHERE a.ownerid = f.id AND a.argname = 'Output attribute for Main Width');
INSERT INTO OcmFilter_Args (id, ownerid, argname, argvalue)
    SELECT 9000000003112, f.id, 'Output attribute for Main File Type', 'NativeMimeType' FROM OcmFilter f
    WHERE f.name = 'RenditionFilter' AND NOT EXISTS (SELECT 1 FROM OcmFilter_Args a WHERE a.ownerid = f.id AND a.argname = 'Output attribute for Main File Type');
INSERT INTO OcmFilter_Args (id, ownerid, argname, argvalue)
    SELECT 9000000003113, f.id, 'Output attribute for Main File Extension', 'NativeFileType' FROM OcmFilter f
    WHERE f.name = 'RenditionFilter' AND NOT EXISTS (SELECT 1 FROM OcmFilter_Args a WHERE a.ownerid = f.id AND a.argname = 'Output attribute for Main File Extension');
INSERT INTO OcmFilter_Args (id, ownerid, argname, argvalue)
    SELECT 9000000003114, f.id, 'Output attribute for Main File Size', 'NativeSize' FROM OcmFilter f
    WHERE f.name = 'RenditionFilter' AND NOT EXISTS (SELECT 1 FROM OcmFilter_Args a WHERE a.ownerid = f.id AND a.argname = 'Output attribute for Main File Size');
