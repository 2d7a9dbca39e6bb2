#!/usr/bin/env bash
# Starts the app on its host here, Robolectric: the backend and stand-ins come up, the host creates
# the Application and taps the launcher activity, and each screen reached is saved as
# target/screens/NN-Activity.png. START_SIGNED_IN=1 signs the Facebook profile in first, as on a
# phone where the user logged in before.
set -euo pipefail
cd "$(dirname "${BASH_SOURCE[0]}")"
bash tools/install.sh
bash stubs/parse-server/start.sh
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DstartSignedIn="$([ "${START_SIGNED_IN:-0}" = 1 ] && echo true || echo false)"
