-- The plain multi-line text attribute editor.
INSERT INTO AttrTypes (id, name, description, status, createdby, createddate, updatedby, updateddate, fw_uid)
    SELECT 9000000004002, 'TextArea', 'Text area', 'PL', 'system', TIMESTAMP '2024-01-01 00:00:00',
        'system', TIMESTAMP '2024-01-01 00:00:00', '1e4b7c90-3a5d-4e2f-9b1c-7d6e5f4a4002' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM AttrTypes WHERE name = 'TextArea');
