#!/usr/bin/env bash
# Starts the app in its host here (Robolectric, see src/test/java/an/osintsev/allcoinrus/StartApp.java) with the services up.
# bash run.sh [Activity] [extras] [-Dname=value ...]   e.g. bash run.sh TableList "" -Dallcoinrus.user.uid=u1
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/server/parse.sh start >/dev/null
curl -s -o /dev/null http://127.0.0.1:1338/ || { nohup node stubs/drive/server.js >/tmp/allcoinrus-drive.log 2>&1 & sleep 0.5; }
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.activity="${1:-}" -Dstart.extras="${2:-}" -Dstart.png="$PWD/target/screen.png" "${@:3}"
echo "screen: target/screen.png"
