#!/bin/bash
# Stand-in back end's database (for the hosted Parse back end): a private PostgreSQL 15 cluster run as the postgres user.
# Usage (as root): pg.sh reset|stop. Data, socket and log under $PG_BASE (default /tmp/twitgrow-pg), TCP 127.0.0.1:5433, role/db parse/parse.
set -euo pipefail
PGBIN=/usr/lib/postgresql/15/bin
BASE=${PG_BASE:-/tmp/twitgrow-pg} # the postgres user must reach it: not under a root-only home
PGDATA=$BASE/pg
SOCK=$BASE/run
PORT=5433
id postgres >/dev/null 2>&1 || useradd --system --no-create-home --shell /bin/bash postgres
as_pg() { runuser -u postgres -- "$@"; }
stop() {
	if [ -f "$PGDATA/postmaster.pid" ]; then as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -m fast -w stop >/dev/null || true; fi
}
case "${1:-}" in
	reset) # a fresh cluster with an empty database
		stop
		rm -rf "$BASE"
		mkdir -p "$PGDATA" "$SOCK"
		chown postgres "$BASE" "$PGDATA" "$SOCK"
		chmod 700 "$PGDATA"
		as_pg "$PGBIN/initdb" -D "$PGDATA" -U postgres --auth=trust --encoding=UTF8 --locale=C.UTF-8 >/dev/null
		as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$SOCK/pg.log" -w -t 30 -o "-p $PORT -k $SOCK -c listen_addresses=127.0.0.1" start >/dev/null
		as_pg "$PGBIN/psql" -h "$SOCK" -p "$PORT" -U postgres -d postgres -v ON_ERROR_STOP=1 -qAt \
			-c "CREATE ROLE parse LOGIN PASSWORD 'parse'" -c "CREATE DATABASE parse OWNER parse"
		;;
	stop) stop ;;
	*) echo "usage: $0 reset|stop" >&2; exit 2 ;;
esac
