-- The filter that gives a saved page its category and its layout JSON (a PageBuilderResource) and
-- records that resource in the page attribute pageDetail; the class it runs is the Filters row PageBuilder.
INSERT INTO PageFilter (id, name, description, filtername, status, createdby, createddate, updatedby, updateddate, fw_uid)
    SELECT 9000000007001, 'PageBuilderFilter', 'Page builder', 'PageBuilder', 'PL', 'system',
        TIMESTAMP '2024-01-01 00:00:00', 'system', TIMESTAMP '2024-01-01 00:00:00',
        '7e2b3c4d-5f6a-4b7c-9d8e-0f1a2b3c7001' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM PageFilter WHERE name = 'PageBuilderFilter');
INSERT INTO PageFilter_Args (id, ownerid, argname, argvalue)
    SELECT 9000000007101, f.id, 'Output attribute for Page Detail', 'pageDetail' FROM PageFilter f
    WHERE f.name = 'PageBuilderFilter' AND NOT EXISTS (SELECT 1 FROM PageFilter_Args a WHERE a.ownerid = f.id AND a.argname = 'Output attribute for Page Detail');
