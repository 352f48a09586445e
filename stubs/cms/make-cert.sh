#!/bin/bash
# Makes the stand-in site's TLS certificate (localhost / 127.0.0.1) once: a PKCS12 keystore holding
# the key (alias cms, used by cms.CmsServer) and the same certificate as a trusted entry (alias
# cms-trust), so the test JVM can use the file as javax.net.ssl.trustStore (password changeit).
# Usage: make-cert.sh [keystore file]   (default: target/cms-keystore.p12 of the project)
set -e
KS=${1:-$(cd "$(dirname "$0")/../.." && pwd)/target/cms-keystore.p12}
PW=changeit
if [ -f "$KS" ] && keytool -list -keystore "$KS" -storetype PKCS12 -storepass $PW -alias cms-trust >/dev/null 2>&1; then
  exit 0
fi
mkdir -p "$(dirname "$KS")"
rm -f "$KS" "$KS.cer"
keytool -genkeypair -alias cms -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost, O=cms stand-in" \
  -ext "SAN=dns:localhost,ip:127.0.0.1" -storetype PKCS12 -keystore "$KS" -storepass $PW -keypass $PW >/dev/null 2>&1
keytool -exportcert -alias cms -keystore "$KS" -storetype PKCS12 -storepass $PW -file "$KS.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias cms-trust -file "$KS.cer" -keystore "$KS" -storetype PKCS12 -storepass $PW >/dev/null 2>&1
rm -f "$KS.cer"
echo "cms: made $KS"
