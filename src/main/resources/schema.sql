-- The tables PermissionsAPI reads; a player's rows carry its UUID string, a group's its name.
CREATE TABLE IF NOT EXISTS permissions (name VARCHAR(64) NOT NULL, permission VARCHAR(255) NOT NULL);
CREATE TABLE IF NOT EXISTS permissions_inheritance (child VARCHAR(64) NOT NULL, parent VARCHAR(64) NOT NULL);
