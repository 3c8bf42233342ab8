#!/usr/bin/env bash
# Local Parse server (parse-server on Node + PostgreSQL) for the app's tests and start command.
#
#   bash stubs/server/parse.sh start    install what is missing, start both, wait until ready
#   bash stubs/server/parse.sh stop     stop both
#   bash stubs/server/parse.sh status
#
# Works from any cwd; run as root (PostgreSQL runs as user postgres). start and stop are
# idempotent. Parse: http://127.0.0.1:1337/parse (appId allcoinrus, clientKey allcoinrus-client),
# LiveQuery ws://127.0.0.1:1337/parse. PostgreSQL: 127.0.0.1:5433, data in .pgdata/.
# Logs and pid files: .run/ (git-ignored).
set -euo pipefail

DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
RUN="$DIR/.run"
cd /  # postgres cannot always read the caller's cwd
PGDATA="${PARSE_PGDATA:-$DIR/.pgdata}"
PGPORT="${PARSE_PG_PORT:-5433}"
PGSOCK="/tmp/allcoinrus-pg-$PGPORT"
DB_NAME=allcoinrus
DB_USER=allcoinrus
DB_PASS=allcoinrus
PARSE_PORT="${PARSE_PORT:-1337}"
HEALTH_URL="http://127.0.0.1:$PARSE_PORT/parse/health"
SERVER_PID="$RUN/server.pid"
PG_PID="$RUN/postgres.pid"
SERVER_LOG="$RUN/server.log"
PG_LOG="$RUN/postgres.log"

log() { echo "parse.sh: $*" >&2; }

pg_bin() {
  local d
  d="$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1 || true)"
  [ -n "$d" ] && [ -x "$d/initdb" ] && echo "$d"
}

# Run a command as user postgres (directly when not root).
as_pg() {
  if [ "$(id -u)" -eq 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

healthy() {
  if command -v curl >/dev/null 2>&1; then
    local body; body="$(curl -fsS --max-time 2 "$HEALTH_URL" 2>/dev/null || true)"
    [[ "$body" == *'"ok"'* ]]
  else
    node -e "require('http').get('$HEALTH_URL',r=>{let b='';r.on('data',c=>b+=c);r.on('end',()=>process.exit(/\"ok\"/.test(b)?0:1))}).on('error',()=>process.exit(1))"
  fi
}

server_alive() {
  [ -f "$SERVER_PID" ] && kill -0 "$(cat "$SERVER_PID")" 2>/dev/null
}

install_node_deps() {
  if [ ! -d "$DIR/node_modules" ]; then
    log "installing node modules (npm ci)"
    (cd "$DIR" && npm ci --no-audit --no-fund >>"$SERVER_LOG" 2>&1) || {
      log "npm ci failed, see $SERVER_LOG"; tail -n 30 "$SERVER_LOG" >&2; exit 1; }
  fi
}

install_postgres() {
  if [ -z "$(pg_bin)" ]; then
    log "installing postgresql (apt-get)"
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -qq >>"$PG_LOG" 2>&1
    apt-get install -y -qq postgresql >>"$PG_LOG" 2>&1 || {
      log "apt-get install postgresql failed, see $PG_LOG"; exit 1; }
  fi
}

start_postgres() {
  local bin; bin="$(pg_bin)"
  mkdir -p "$PGSOCK"
  [ "$(id -u)" -eq 0 ] && chown postgres:postgres "$PGSOCK"
  touch "$PG_LOG"
  [ "$(id -u)" -eq 0 ] && chown postgres:postgres "$PG_LOG"
  if [ ! -f "$PGDATA/PG_VERSION" ]; then
    log "initialising database in $PGDATA"
    mkdir -p "$PGDATA"
    [ "$(id -u)" -eq 0 ] && chown postgres:postgres "$PGDATA"
    chmod 700 "$PGDATA"
    as_pg "$bin/initdb" -D "$PGDATA" -U postgres -E UTF8 --locale=C.UTF-8 \
      --auth-local=trust --auth-host=scram-sha-256 >>"$PG_LOG" 2>&1 || {
      log "initdb failed, see $PG_LOG"; tail -n 20 "$PG_LOG" >&2; exit 1; }
  fi
  if ! as_pg "$bin/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
    as_pg "$bin/pg_ctl" -D "$PGDATA" -w -t 60 -l "$PG_LOG" start \
      -o "-c listen_addresses=127.0.0.1 -p $PGPORT -k $PGSOCK" >/dev/null || {
      log "postgres failed to start, see $PG_LOG"; tail -n 20 "$PG_LOG" >&2; exit 1; }
  fi
  head -n 1 "$PGDATA/postmaster.pid" >"$PG_PID"
  # Role and database (once).
  local psql=("$bin/psql" -h "$PGSOCK" -p "$PGPORT" -U postgres -d postgres -v ON_ERROR_STOP=1 -qtA)
  if [ -z "$(as_pg "${psql[@]}" -c "SELECT 1 FROM pg_roles WHERE rolname='$DB_USER'")" ]; then
    as_pg "${psql[@]}" -c "CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASS'" >/dev/null
  fi
  if [ -z "$(as_pg "${psql[@]}" -c "SELECT 1 FROM pg_database WHERE datname='$DB_NAME'")" ]; then
    as_pg "${psql[@]}" -c "CREATE DATABASE $DB_NAME OWNER $DB_USER" >/dev/null
  fi
}

start_server() {
  if server_alive; then
    return 0
  fi
  if healthy; then
    log "something else already answers on port $PARSE_PORT"; exit 1
  fi
  echo "--- $(date -u +%FT%TZ) start" >>"$SERVER_LOG"
  DATABASE_URI="postgres://$DB_USER:$DB_PASS@127.0.0.1:$PGPORT/$DB_NAME" \
    nohup node "$DIR/server.js" </dev/null >>"$SERVER_LOG" 2>&1 &
  echo $! >"$SERVER_PID"
}

wait_ready() {
  local i
  for i in $(seq 1 120); do
    if healthy; then return 0; fi
    if ! server_alive; then
      log "parse server exited, see $SERVER_LOG"; tail -n 30 "$SERVER_LOG" >&2; exit 1
    fi
    sleep 0.5
  done
  log "parse server not ready after 60 s, see $SERVER_LOG"; tail -n 30 "$SERVER_LOG" >&2; exit 1
}

cmd_start() {
  mkdir -p "$RUN"
  install_node_deps
  install_postgres
  start_postgres
  start_server
  wait_ready
  log "ready: http://127.0.0.1:$PARSE_PORT/parse (postgres on 127.0.0.1:$PGPORT)"
}

cmd_stop() {
  if server_alive; then
    local pid i; pid="$(cat "$SERVER_PID")"
    kill "$pid" 2>/dev/null || true
    for i in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid" 2>/dev/null || true
  fi
  rm -f "$SERVER_PID"
  local bin; bin="$(pg_bin || true)"
  if [ -n "$bin" ] && [ -f "$PGDATA/PG_VERSION" ] \
     && as_pg "$bin/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
    as_pg "$bin/pg_ctl" -D "$PGDATA" -w -m fast stop >/dev/null
  fi
  rm -f "$PG_PID"
  log "stopped"
}

cmd_status() {
  local rc=0
  if server_alive && healthy; then echo "parse: running (pid $(cat "$SERVER_PID"))"; else echo "parse: stopped"; rc=1; fi
  local bin; bin="$(pg_bin || true)"
  if [ -n "$bin" ] && [ -f "$PGDATA/PG_VERSION" ] \
     && as_pg "$bin/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
    echo "postgres: running"
  else
    echo "postgres: stopped"; rc=1
  fi
  return $rc
}

case "${1:-}" in
  start) cmd_start ;;
  stop) cmd_stop ;;
  status) cmd_status ;;
  *) echo "usage: $0 start|stop|status" >&2; exit 2 ;;
esac
