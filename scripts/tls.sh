#!/bin/bash
# Self-signed TLS material for the company server's stand-in (stubs/server):
#   server.p12      key + cert for the server's names
#   truststore.p12  that cert as a trusted entry (-Djavax.net.ssl.trustStore)
#   hosts           those names -> 127.0.0.1 (-Djdk.net.hosts.file)
set -euo pipefail
DIR=$1; PASS=changeit
NAMES="delivery.example api.example backend.example delivery-app.example"
mkdir -p "$DIR"
if [ ! -f "$DIR/truststore.p12" ]; then
  rm -f "$DIR/server.p12" "$DIR/server.crt"
  keytool -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=delivery.example" -ext "SAN=$(printf 'dns:%s,' $NAMES | sed 's/,$//')" \
    -storetype PKCS12 -keystore "$DIR/server.p12" -storepass $PASS -keypass $PASS
  keytool -exportcert -noprompt -alias server -keystore "$DIR/server.p12" -storepass $PASS -file "$DIR/server.crt"
  keytool -importcert -noprompt -alias server -file "$DIR/server.crt" \
    -storetype PKCS12 -keystore "$DIR/truststore.p12" -storepass $PASS
fi
printf '127.0.0.1 localhost %s\n::1 localhost\n' "$NAMES" > "$DIR/hosts"
