#!/bin/bash
# Starts or stops the stand-in backend (stubs/server.py) on 80/443 and the renderer stand-in (stubs/renderer.py): serve.sh start|stop <rundir>; writes <rundir>/truststore.p12 (changeit).
set -e
cmd=$1; run=$(mkdir -p "$2" && cd "$2" && pwd); here=$(cd "$(dirname "$0")" && pwd)
if [ "$cmd" = stop ]; then
  kill "$(cat "$run/renderer.pid" 2>/dev/null)" 2>/dev/null || true; rm -f "$run/renderer.pid"
  pid=$(cat "$run/server.pid" 2>/dev/null) || exit 0
  kill "$pid" 2>/dev/null || true
  for i in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
  rm -f "$run/server.pid"; exit 0
fi
[ "$cmd" = start ] || { echo "usage: $0 start|stop <rundir>" >&2; exit 2; }
if [ ! -f "$run/truststore.p12" ]; then
  san=$(awk '!/^#/{for(i=2;i<=NF;i++)printf "dns:%s,",$i}' "$here/hosts")ip:127.0.0.1
  rm -f "$run/server.p12"
  keytool -genkeypair -keystore "$run/server.p12" -storetype PKCS12 -storepass changeit -alias stub -keyalg RSA -keysize 2048 \
    -validity 3650 -dname CN=video.example -ext "SAN=$san" >/dev/null 2>&1
  openssl pkcs12 -in "$run/server.p12" -passin pass:changeit -nokeys -out "$run/server.pem" 2>/dev/null
  openssl pkcs12 -in "$run/server.p12" -passin pass:changeit -nocerts -nodes -out "$run/server.key" 2>/dev/null
  keytool -importcert -noprompt -keystore "$run/truststore.p12" -storetype PKCS12 -storepass changeit -alias stub \
    -file "$run/server.pem" >/dev/null 2>&1
fi
python3 "$here/server.py" "$run" >>"$run/server.log" 2>&1 &
echo $! >"$run/server.pid"
python3 "$here/renderer.py" >>"$run/renderer.log" 2>&1 &
echo $! >"$run/renderer.pid"
for i in $(seq 100); do
  (exec 3<>/dev/tcp/127.0.0.1/80 && exec 4<>/dev/tcp/127.0.0.1/443) 2>/dev/null && exit 0
  kill -0 "$(cat "$run/server.pid")" 2>/dev/null || break
  sleep 0.1
done
echo "stand-in server did not start; see $run/server.log" >&2; exit 1
