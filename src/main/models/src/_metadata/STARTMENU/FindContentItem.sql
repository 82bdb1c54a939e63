-- Start menu item "Find Content Item".
INSERT INTO StartMenu (id, cs_name, description, cs_assettype, cs_processform, cs_partform, cs_saform, cs_itemtype, cs_assetsubtype, fw_uid)
    SELECT 9000000005003, 'Find Content Item', 'Search the content items', 'ContentItem', 'N', 'N', 'N', 'Search', NULL, '5f2a8c13-6b7d-4e90-a1c2-3d4e5f6a5003'
    FROM (VALUES(0)) WHERE NOT EXISTS (SELECT 1 FROM StartMenu WHERE cs_name = 'Find Content Item' AND cs_itemtype = 'Search');
INSERT INTO StartMenu_Roles (id, cs_ownerid, cs_rolename)
    SELECT 9000000005103, m.id, NULL FROM StartMenu m
    WHERE m.cs_name = 'Find Content Item' AND m.cs_itemtype = 'Search' AND NOT EXISTS (SELECT 1 FROM StartMenu_Roles r WHERE r.cs_ownerid = m.id);
