CREATE TABLE blackjack_item_claims (
    claim_id      INTEGER PRIMARY KEY AUTOINCREMENT,
    player_uuid   TEXT NOT NULL,
    item_id       TEXT NOT NULL,
    amount        INTEGER NOT NULL,
    created_at_ms INTEGER NOT NULL
);
