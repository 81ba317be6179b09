#!/usr/bin/env bash
# Lets the app's fixed https hosts reach the stand-in server (stubs/server) on this machine, URLs unchanged:
# target/stub/hosts maps every host named in the app's URLs to the address given (Maven property stub.address,
# default 127.0.0.1), read by the test JVM through -Djdk.net.hosts.file; while that host list stays the same, the
# self-signed certificate for all of them (server.p12, used by the server) and its truststore (trust.p12) are kept.
set -euo pipefail
cd "$(dirname "$0")/.."
ADDR=${1:-127.0.0.1} D=target/stub
mkdir -p $D
hosts=$(grep -rhoE 'https?://[A-Za-z0-9.-]+\.[A-Za-z]+' src/main/java | sed -E 's#https?://##' | sort -u)
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "$ADDR $h"; done; } > $D/hosts
if [ ! -f $D/trust.p12 ] || [ "$(cat $D/hosts.list 2>/dev/null)" != "$hosts" ]; then
  rm -f $D/server.p12 $D/trust.p12
  san=$(printf 'dns:%s,' $hosts localhost)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=${san%,}" \
    -keystore $D/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore $D/server.p12 -storepass changeit -file $D/stub.cer
  keytool -importcert -noprompt -alias stub -file $D/stub.cer -keystore $D/trust.p12 -storetype PKCS12 -storepass changeit
  echo "$hosts" > $D/hosts.list
fi
