-- Start menu item "New Digital Asset Type".
INSERT INTO StartMenu (id, cs_name, description, cs_assettype, cs_processform, cs_partform, cs_saform, cs_itemtype, cs_assetsubtype, fw_uid)
    SELECT 9000000005002, 'New Digital Asset Type', 'Create a digital asset type', 'DigitalAssetType', 'N', 'N', 'N', 'ContentForm', NULL, '5f2a8c13-6b7d-4e90-a1c2-3d4e5f6a5002'
    FROM (VALUES(0)) WHERE NOT EXISTS (SELECT 1 FROM StartMenu WHERE cs_name = 'New Digital Asset Type' AND cs_itemtype = 'ContentForm');
INSERT INTO StartMenu_Roles (id, cs_ownerid, cs_rolename)
    SELECT 9000000005102, m.id, NULL FROM StartMenu m
    WHERE m.cs_name = 'New Digital Asset Type' AND m.cs_itemtype = 'ContentForm' AND NOT EXISTS (SELECT 1 FROM StartMenu_Roles r WHERE r.cs_ownerid = m.id);
