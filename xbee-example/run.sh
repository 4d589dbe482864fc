#!/usr/bin/env bash
# Runs MainApp against the XBee module stand-in (stubs/xbee-module, a stand-in for the device):
# the stand-in serves a network of a local coordinator and two remote routers (1A2B, 3C4D) on
# /dev/ttyUSB0, MainApp's port, MainApp runs with the given arguments, then the stand-in stops and
# its log of parameter changes is shown.
# Usage: xbee-example/run.sh <16-bit address>   (needs socat, and the right to link /dev/ttyUSB0)
set -u
cd "$(dirname "$0")/.."
mvn -B -q -Dstyle.color=never -pl xbee-example,stubs/xbee-module -am package -DskipTests || exit 1

log=$(mktemp)
java -jar stubs/xbee-module/target/xbee-module-standin.jar --port /dev/ttyUSB0 \
	--network stubs/xbee-module/networks/two-nodes.properties > "$log" 2>&1 &
standin=$!
stop_standin() {
	kill "$standin" 2>/dev/null
	wait "$standin" 2>/dev/null
	echo "--- module stand-in:"
	cat "$log"
	rm -f "$log"
}
for _ in $(seq 1 100); do
	grep -q '^READY' "$log" && break
	kill -0 "$standin" 2>/dev/null || { stop_standin; exit 1; }
	sleep 0.1
done

java -cp "xbee-example/target/classes:xbee-example/target/lib/*" com.pelviza.xbee.example.MainApp "$@"
status=$?
stop_standin
exit $status
