#!/usr/bin/env bash
# Starts the web-API stand-in (server.js: Google Places autocomplete, geocoding, Foursquare
# venues, photos) on 127.0.0.1:8089 in the background; does nothing when it already answers.
set -euo pipefail
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PORT="${WEBAPI_PORT:-8089}"
URL="http://127.0.0.1:$PORT/v2/venues/search?ll=0,0"
answers() { curl -fsS -o /dev/null "$URL" 2>/dev/null; }
if answers; then echo "[webapi] already answering on 127.0.0.1:$PORT"; exit 0; fi
cd "$HERE"
WEBAPI_PORT="$PORT" nohup node server.js >"$HERE/webapi.log" 2>&1 </dev/null &
echo $! >"$HERE/webapi.pid"
for _ in $(seq 1 40); do
  if answers; then echo "[webapi] up on 127.0.0.1:$PORT (pid $(cat "$HERE/webapi.pid"))"; exit 0; fi
  kill -0 "$(cat "$HERE/webapi.pid")" 2>/dev/null || break
  sleep 0.25
done
echo "[webapi] did not start; log follows" >&2; cat "$HERE/webapi.log" >&2; exit 1
