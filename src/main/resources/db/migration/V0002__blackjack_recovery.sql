CREATE TABLE blackjack_recovery_sessions (
    table_id      TEXT PRIMARY KEY,
    dimension_id  TEXT NOT NULL,
    block_x       INTEGER NOT NULL,
    block_y       INTEGER NOT NULL,
    block_z       INTEGER NOT NULL,
    currency_id   TEXT,
    reward_mode   TEXT NOT NULL,
    item_id       TEXT,
    updated_at_ms INTEGER NOT NULL
);

CREATE TABLE blackjack_recovery_liabilities (
    table_id           TEXT NOT NULL,
    player_uuid        TEXT NOT NULL,
    amount_minor_units INTEGER NOT NULL
);

CREATE INDEX ix_blackjack_recovery_liabilities_table ON blackjack_recovery_liabilities(table_id);
