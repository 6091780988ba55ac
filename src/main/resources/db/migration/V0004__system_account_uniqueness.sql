CREATE UNIQUE INDEX ux_accounts_system_label ON accounts(label) WHERE account_type IN ('SYSTEM', 'MODULE');
