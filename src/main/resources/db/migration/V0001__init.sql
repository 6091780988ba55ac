CREATE TABLE wallet_meta (
    k TEXT PRIMARY KEY,
    v TEXT
);

CREATE TABLE currencies (
    currency_id   TEXT PRIMARY KEY,
    display_name  TEXT NOT NULL,
    symbol        TEXT NOT NULL,
    scale         INTEGER NOT NULL,
    supply_model  TEXT NOT NULL,
    max_supply    INTEGER,
    frozen        INTEGER NOT NULL DEFAULT 0,
    created_at_ms INTEGER NOT NULL,
    sealed_at_ms  INTEGER
);

CREATE TABLE accounts (
    account_id    INTEGER PRIMARY KEY AUTOINCREMENT,
    owner_uuid    TEXT,
    account_type  TEXT NOT NULL,
    label         TEXT,
    frozen        INTEGER NOT NULL DEFAULT 0,
    created_at_ms INTEGER NOT NULL
);

CREATE UNIQUE INDEX ux_accounts_player_owner ON accounts(owner_uuid) WHERE account_type = 'PLAYER';

CREATE TABLE balances (
    account_id    INTEGER NOT NULL REFERENCES accounts(account_id),
    currency_id   TEXT NOT NULL REFERENCES currencies(currency_id),
    balance       INTEGER NOT NULL DEFAULT 0,
    updated_at_ms INTEGER NOT NULL,
    PRIMARY KEY (account_id, currency_id)
);

CREATE TABLE transactions (
    tx_id         INTEGER PRIMARY KEY AUTOINCREMENT,
    currency_id   TEXT NOT NULL,
    tx_type       TEXT NOT NULL,
    actor_uuid    TEXT,
    memo          TEXT,
    nonce         TEXT,
    created_at_ms INTEGER NOT NULL,
    prev_hash     BLOB,
    tx_hash       BLOB,
    reversed_by   INTEGER
);

CREATE INDEX ix_transactions_actor_nonce ON transactions(actor_uuid, nonce);

CREATE TABLE transaction_legs (
    tx_id      INTEGER NOT NULL REFERENCES transactions(tx_id),
    leg_index  INTEGER NOT NULL,
    account_id INTEGER NOT NULL REFERENCES accounts(account_id),
    delta      INTEGER NOT NULL,
    note       TEXT,
    PRIMARY KEY (tx_id, leg_index)
);

CREATE INDEX ix_transaction_legs_account ON transaction_legs(account_id);

CREATE TABLE display_prefs (
    owner_uuid        TEXT NOT NULL,
    currency_id       TEXT NOT NULL,
    scoreboard_mirror INTEGER NOT NULL DEFAULT 0,
    actionbar         INTEGER NOT NULL DEFAULT 0,
    bossbar           INTEGER NOT NULL DEFAULT 0,
    updated_at_ms     INTEGER NOT NULL,
    PRIMARY KEY (owner_uuid, currency_id)
);

CREATE TABLE admin_audit (
    audit_id      INTEGER PRIMARY KEY AUTOINCREMENT,
    actor_uuid    TEXT,
    action        TEXT NOT NULL,
    params_json   TEXT,
    created_at_ms INTEGER NOT NULL
);
