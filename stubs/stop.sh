#!/usr/bin/env bash
# Stops the stand-in for the app's API server (stubs/server.py) that stubs/start.sh started from this
# STUB_DIR (default target/stub), by the pid in STUB_DIR/server.pid. The real server cannot be had.
set -uo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
STUB_DIR="${STUB_DIR:-$HERE/../target/stub}"
PIDF="$STUB_DIR/server.pid"
[ -s "$PIDF" ] || { echo "stub server not running (no $PIDF)"; exit 0; }
PID="$(cat "$PIDF")"
if kill -0 "$PID" 2>/dev/null; then
  kill "$PID"
  for _ in $(seq 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
  kill -0 "$PID" 2>/dev/null && kill -9 "$PID"
  echo "stub server stopped (pid $PID)"
else
  echo "stub server not running (stale pid $PID)"
fi
rm -f "$PIDF"
