#!/usr/bin/env bash
# Starts the stand-in for the app's API server (stubs/server.py), which cannot be had. Idempotent: makes
# STUB_DIR (default target/stub), once a self-signed cert (cert.pem, key.pem) for every host the app names,
# truststore.p12 (password changeit) and the JVM hosts file, then starts the server on 127.0.0.1:443
# (STUB_HOST, STUB_PORT) unless this STUB_DIR's server already answers. Test JVMs: -Djdk.net.hosts.file=target/stub/hosts
# -Djavax.net.ssl.trustStore=target/stub/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
STUB_DIR="${STUB_DIR:-$HERE/../target/stub}"
mkdir -p "$STUB_DIR"
STUB_DIR="$(cd "$STUB_DIR" && pwd)"
PORT="${STUB_PORT:-443}"
ADDR="${STUB_HOST:-127.0.0.1}"
HOSTS="musicapp.example zaltedor.com music.example tunevale.example tunesite.example radio-host.example tunebox.example musicplayer.example localhost"

if [ ! -s "$STUB_DIR/cert.pem" ] || [ ! -s "$STUB_DIR/key.pem" ]; then
  SAN="$(for h in $HOSTS; do printf 'DNS:%s,' "$h"; done)IP:127.0.0.1"
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=musicapp.example" \
    -keyout "$STUB_DIR/key.pem" -out "$STUB_DIR/cert.pem" -addext "subjectAltName=$SAN" \
    -addext "keyUsage=critical,digitalSignature,keyEncipherment,keyCertSign" \
    -addext "extendedKeyUsage=serverAuth" 2>/dev/null
  rm -f "$STUB_DIR/truststore.p12"
fi
if [ ! -s "$STUB_DIR/truststore.p12" ]; then
  out="$(keytool -importcert -noprompt -alias stub-api-server -file "$STUB_DIR/cert.pem" \
    -keystore "$STUB_DIR/truststore.p12" -storetype PKCS12 -storepass changeit 2>&1)" || { echo "$out" >&2; exit 1; }
fi
echo "$ADDR $HOSTS" > "$STUB_DIR/hosts"

answering() {
  curl -s -o /dev/null -A stub-start-probe --max-time 3 --cacert "$STUB_DIR/cert.pem" \
    --resolve "musicapp.example:$PORT:$ADDR" "https://musicapp.example:$PORT/api/app/config.php"
}
alive() { [ -s "$STUB_DIR/server.pid" ] && kill -0 "$(cat "$STUB_DIR/server.pid")" 2>/dev/null; }

if alive; then
  for _ in $(seq 20); do answering && { echo "stub server already running (pid $(cat "$STUB_DIR/server.pid"))"; exit 0; }; sleep 0.5; done
  echo "stub server pid $(cat "$STUB_DIR/server.pid") not answering; restarting" >&2
  "$HERE/stop.sh"
fi

STUB_DIR="$STUB_DIR" STUB_HOST="$ADDR" STUB_PORT="$PORT" nohup python3 "$HERE/server.py" >>"$STUB_DIR/server.log" 2>&1 </dev/null &
echo $! > "$STUB_DIR/server.pid"
for _ in $(seq 100); do
  if answering; then echo "stub server running (pid $(cat "$STUB_DIR/server.pid"), https://$ADDR:$PORT, STUB_DIR=$STUB_DIR)"; exit 0; fi
  alive || break
  sleep 0.2
done
echo "stub server failed to start; tail of $STUB_DIR/server.log:" >&2
tail -n 20 "$STUB_DIR/server.log" >&2
rm -f "$STUB_DIR/server.pid"
exit 1
