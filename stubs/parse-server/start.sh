#!/usr/bin/env bash
# Starts the app's stand-in backend: PostgreSQL 15 + PostGIS (cluster in ./pg, port 5433), a
# Parse Server on 127.0.0.1:1337/parse (index.js), the web-API stand-in on 127.0.0.1:8089
# (../webapi/start.sh), then loads seed.json (seed.js).
# Run as root on Debian 12; non-interactive; safe to run again (idempotent).
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PGVER=15
PGBIN="/usr/lib/postgresql/$PGVER/bin"
PGPORT="${PGPORT:-5433}"
PGROOT_SET="${PGROOT:-}"
PGROOT="${PGROOT:-$HERE/pg}"          # data dir, socket and log; must be reachable by user postgres
PGDATA="$PGROOT/data"
DB_NAME="${DB_NAME:-parse}" DB_USER="${DB_USER:-parse}" DB_PASS="${DB_PASS:-parse}"
PARSE_PORT="${PARSE_PORT:-1337}"
HEALTH="http://127.0.0.1:$PARSE_PORT/parse/health"
T0=$(date +%s%3N)
log() { local t=$(( $(date +%s%3N) - T0 )); printf '[start.sh %3d.%03ds] %s\n' $((t/1000)) $((t%1000)) "$*"; }

# ---- 1. Debian packages (skipped when already installed) ----------------------
export DEBIAN_FRONTEND=noninteractive npm_config_update_notifier=false npm_config_fund=false npm_config_audit=false
APT=(apt-get -o DPkg::Lock::Timeout=600 -y -q)
missing=()
for p in postgresql-$PGVER postgresql-$PGVER-postgis-3 curl; do
  dpkg-query -W -f='${Status}' "$p" 2>/dev/null | grep -q 'install ok installed' || missing+=("$p")
done
if ((${#missing[@]})); then
  echo "[start.sh] apt-get install ${missing[*]}"
  "${APT[@]}" update
  "${APT[@]}" install --no-install-recommends "${missing[@]}"
fi
# parse-server 9 needs Node >=20.19 (Debian 12's own nodejs is 18): use the machine's Node.
node -e 'const [a,b]=process.versions.node.split(".").map(Number); process.exit(a>20||(a==20&&b>=19)?0:1)' \
  || { echo "[start.sh] need Node.js >= 20.19, have $(node -v 2>&1)" >&2; exit 1; }
log "packages ok"

# ---- 2. PostgreSQL cluster of our own (no systemd, no pg_ctlcluster) -----------
as_pg() { (cd / && runuser -u postgres -- "$@"); }
# A checkout that user postgres can't reach (e.g. under /root) keeps its cluster in /var/tmp instead.
# Uploaded files are kept beside the cluster.
FILES_ROOT="$HERE"
if [ -z "${PGROOT_SET:-}" ] && ! as_pg test -x "$HERE"; then
  FILES_ROOT=/var/tmp/babyzone; PGROOT="$FILES_ROOT/pg"; PGDATA="$PGROOT/data"; mkdir -p "$FILES_ROOT"
fi
install -d -o postgres -g postgres -m 700 "$PGROOT"
if [ ! -s "$PGDATA/PG_VERSION" ]; then
  as_pg "$PGBIN/initdb" -D "$PGDATA" -U postgres -E UTF8 --locale=C.UTF-8 \
        --auth-local=trust --auth-host=scram-sha-256 >"$PGROOT/initdb.log"
fi
if ! as_pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
  as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGROOT/postgres.log" -w -t 60 \
        -o "-p $PGPORT -k $PGROOT -c listen_addresses=127.0.0.1" start
fi
log "postgres up on 127.0.0.1:$PGPORT"
psql_admin() { as_pg env PGOPTIONS="-c client_min_messages=warning" psql -h "$PGROOT" -p "$PGPORT" -U postgres -v ON_ERROR_STOP=1 -qAt "$@"; }
if [ -z "$(psql_admin -d postgres -c "SELECT 1 FROM pg_roles WHERE rolname='$DB_USER'")" ]; then
  psql_admin -d postgres -c "CREATE ROLE \"$DB_USER\" LOGIN PASSWORD '$DB_PASS'"
fi
if [ -z "$(psql_admin -d postgres -c "SELECT 1 FROM pg_database WHERE datname='$DB_NAME'")" ]; then
  psql_admin -d postgres -c "CREATE DATABASE \"$DB_NAME\" OWNER \"$DB_USER\""
fi
psql_admin -d "$DB_NAME" -c "CREATE EXTENSION IF NOT EXISTS postgis"
log "database $DB_NAME ready (postgis $(psql_admin -d "$DB_NAME" -c 'SELECT postgis_lib_version()'))"

# ---- 3. npm packages (package.json + package-lock.json next to this script) ----
cd "$HERE"
if [ ! -f node_modules/parse-server/package.json ] || [ package-lock.json -nt node_modules/.package-lock.json ]; then
  if [ -f package-lock.json ]; then npm ci --no-audit --no-fund; else npm install --no-audit --no-fund; fi
fi
log "node_modules ok (parse-server $(node -p 'require("parse-server/package.json").version'))"

# ---- 4. Parse Server ------------------------------------------------------------
parse_up() { curl -fsS "$HEALTH" 2>/dev/null | grep -q '"ok"'; }
if parse_up; then
  log "parse-server already answering on $HEALTH"
else
  export DATABASE_URI="postgres://$DB_USER:$DB_PASS@127.0.0.1:$PGPORT/$DB_NAME"
  export PARSE_PORT PARSE_FILES_ROOT="$FILES_ROOT"
  nohup node index.js >"$HERE/parse-server.log" 2>&1 </dev/null &
  echo $! >"$HERE/parse-server.pid"
  for _ in $(seq 1 120); do
    parse_up && break
    if ! kill -0 "$(cat "$HERE/parse-server.pid")" 2>/dev/null; then
      echo "parse-server exited; log follows" >&2; cat "$HERE/parse-server.log" >&2; exit 1
    fi
    sleep 0.25
  done
  if ! parse_up; then
    echo "parse-server did not answer $HEALTH within 30s; log follows" >&2
    cat "$HERE/parse-server.log" >&2
    exit 1
  fi
  log "parse-server up on $HEALTH (pid $(cat "$HERE/parse-server.pid"))"
fi

# ---- 5. web-API stand-in, then the seed rows -----------------------------------
"$HERE/../webapi/start.sh"
log "webapi ok"
node "$HERE/seed.js"
log "seed ok"
