#!/usr/bin/env bash
# Builds the app and runs its tests on Robolectric against the local backend and web stand-ins.
set -euo pipefail
cd "$(dirname "${BASH_SOURCE[0]}")"
bash tools/install.sh
bash stubs/parse-server/start.sh
mvn -B --no-transfer-progress test "$@"
