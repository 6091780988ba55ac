CREATE TABLE roulette_recovery_sessions (
    table_id           TEXT PRIMARY KEY,
    player_uuid        TEXT NOT NULL,
    dimension_id       TEXT NOT NULL,
    block_x            INTEGER NOT NULL,
    block_y            INTEGER NOT NULL,
    block_z            INTEGER NOT NULL,
    currency_id        TEXT,
    reward_mode        TEXT NOT NULL,
    item_id            TEXT,
    amount_minor_units INTEGER NOT NULL,
    updated_at_ms      INTEGER NOT NULL
);

CREATE TABLE roulette_item_claims (
    claim_id      INTEGER PRIMARY KEY AUTOINCREMENT,
    player_uuid   TEXT NOT NULL,
    item_id       TEXT NOT NULL,
    amount        INTEGER NOT NULL,
    created_at_ms INTEGER NOT NULL
);
