#!/usr/bin/env bash
# Starts the game API stand-in (stubs/game_api.py) on 127.0.0.1:443 as its own process, waits until
# it accepts connections, runs the given command from the project's root and stops the server.
# In stubs/work: its certificate for both hosts and the trust store that the test JVM reads (made
# when absent), a fresh copy of stubs/games.json that it serves, and state.json, what it stored.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p work
if [ ! -f work/trust.p12 ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=game-api.example \
        -addext subjectAltName=DNS:quiz-api.example,DNS:game-api.example \
        -keyout work/key.pem -out work/cert.pem 2>/dev/null
    keytool -importcert -noprompt -alias game-api -file work/cert.pem -storetype PKCS12 \
        -keystore work/trust.p12 -storepass changeit >/dev/null 2>&1
fi
cp games.json work/games.json
rm -f work/state.json
python3 game_api.py work &
server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; do
    kill -0 $server 2>/dev/null || { echo "the game API stand-in did not start" >&2; exit 1; }
    sleep 0.1
done
cd ..
"$@"
