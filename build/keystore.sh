#!/bin/bash
# Makes the self-signed certificate the backend stand-in serves, for the Channel hosts that runs
# map to this machine (build/hosts). The same file is the trust store of the app's runs.
set -euo pipefail
ks=$1/backend.jks
[ -f "$ks" ] && exit 0
mkdir -p "$1"
keytool -genkeypair -keystore "$ks" -storepass changeit -keypass changeit -alias backend \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=cw.carrier.example \
  -ext "SAN=dns:cw.carrier.example,dns:cwstaging.carrier.example,dns:testing.vendor.example,dns:demo.vendor.example,dns:usa1.vendor.example,dns:monitoring.example,dns:clients3.google.com,dns:localhost,ip:127.0.0.1" >/dev/null 2>&1
