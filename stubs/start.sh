#!/usr/bin/env bash
# Starts the stand-ins and the app. Needs root (network namespace, port 80).
#   bash stubs/start.sh        the plug (namespace "plug", 10.77.0.2) and the cloud (127.0.0.1), then the app under
#                              Robolectric from the manifest (src/test/java/.../AppStart.java); stand-ins stopped after
#   bash stubs/start.sh up     only start the stand-ins (logs in target/plug.log, target/cloud.log)
#   bash stubs/start.sh down   stop them
set -eu
cd "$(dirname "$0")/.."

up() {
	mkdir -p target
	bash stubs/plug-netns.sh target/plug.log
	pkill -f '^java stubs/Cloud.java' 2>/dev/null || true
	nohup java stubs/Cloud.java > target/cloud.log 2>&1 &
	echo $! > target/cloud.pid
	for i in $(seq 1 100); do
		(exec 3<>/dev/tcp/127.0.0.1/35593) 2>/dev/null && return 0
		sleep 0.3
	done
	cat target/cloud.log
	return 1
}

down() {
	[ -f target/cloud.pid ] && kill "$(cat target/cloud.pid)" 2>/dev/null || true
	rm -f target/cloud.pid
	bash stubs/plug-netns.sh stop
}

case "${1:-}" in
	up) up ;;
	down) down ;;
	*) up; trap down EXIT; mvn -q test -Dtest=AppStart ;;
esac
