-- DimensionSet: the sets of locales a site offers (registered only; the migration writes no rows of it).
INSERT INTO AssetType (id, assettype, description, plural) SELECT 9000000000010, 'DimensionSet', 'Dimension Set', 'Dimension Sets' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM AssetType WHERE assettype = 'DimensionSet');
