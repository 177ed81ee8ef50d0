#!/bin/bash
# Starts the app under Robolectric with its stand-ins, at the launcher activity, and plays the
# actions from FILE (or standard input), one a line; see README.md.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt >/dev/null
exec java -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" \
  -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -Djdk.net.hosts.file="${HOSTS_FILE:-$PWD/build/hosts}" -Dstandins.ip="${STANDINS_IP:-127.0.0.1}" \
  -Djavax.net.ssl.trustStore="$PWD/target/backend.jks" -Djavax.net.ssl.trustStorePassword=changeit \
  -Dbackend.keystore="$PWD/target/backend.jks" -Dbackend.seed="$PWD/stubs/backend/seed.json" \
  -Dbackend.mc.checkInLimit="${CHECKIN_LIMIT_MINUTES:-60}" \
  -Dactions="${1:-}" \
  org.junit.runner.JUnitCore com.application.aware.safetylink.testing.AppRunner
