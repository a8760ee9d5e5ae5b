#!/bin/bash
# Runs the plug stand-in (stubs/Plug.java) in its own network namespace "plug", since the app binds
# UDP 35530 itself: veth pair, host side veth-host 10.77.0.1/24, plug side 10.77.0.2/24.
# Needs root.   bash stubs/plug-netns.sh [LOGFILE [Plug options...]]   (log: target/plug.log)
#               bash stubs/plug-netns.sh stop
set -e
cd "$(dirname "$0")/.."
PIDFILE=/run/plug-netns.pid

stop() {
	if [ -f $PIDFILE ]; then
		kill "$(cat $PIDFILE)" 2>/dev/null || true
		for i in 1 2 3 4 5 6 7 8 9 10; do kill -0 "$(cat $PIDFILE)" 2>/dev/null || break; sleep 0.2; done
		rm -f $PIDFILE
	fi
	ip link del veth-host 2>/dev/null || true
	ip netns del plug 2>/dev/null || true
}

if [ "$1" = stop ]; then
	stop
	exit 0
fi

LOG=${1:-target/plug.log}
shift || true
stop
mkdir -p "$(dirname "$LOG")"
ip netns add plug
ip link add veth-host type veth peer name veth-plug
ip link set veth-plug netns plug
ip addr add 10.77.0.1/24 broadcast 10.77.0.255 dev veth-host
ip link set veth-host up
ip -n plug addr add 10.77.0.2/24 broadcast 10.77.0.255 dev veth-plug
ip -n plug link set lo up
ip -n plug link set veth-plug up
ip netns exec plug java stubs/Plug.java --ip 10.77.0.2 "$@" >"$LOG" 2>&1 &
echo $! >$PIDFILE
# wait until it listens (the source launcher compiles first)
for i in $(seq 1 50); do
	grep -q listening "$LOG" 2>/dev/null && break
	kill -0 "$(cat $PIDFILE)" 2>/dev/null || break
	sleep 0.2
done
if ! grep -q listening "$LOG"; then
	cat "$LOG"
	stop
	echo "plug did not start" >&2
	exit 1
fi
echo "plug started (pid $(cat $PIDFILE)), log $LOG"
