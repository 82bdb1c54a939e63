-- Dimension: the locales of the flex assets (its table is the host's own).
INSERT INTO AssetType (id, assettype, description, plural) SELECT 9000000000009, 'Dimension', 'Dimension', 'Dimensions' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM AssetType WHERE assettype = 'Dimension');
