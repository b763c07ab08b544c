#!/usr/bin/env bash
# Builds the program, starts the stand-in server on 127.0.0.1:8765 and the MIDlet in
# MicroEmulator's window (240x320). HEADLESS=1 runs MicroEmulator without a window.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="target/classes:$(cat target/cp.txt)"
java -cp "$CP" mobiletv.server.StandInServer 8765 "$@" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
sleep 1
mkdir -p target/home
MAIN=org.microemu.app.Main
OPTS=""
if [ "${HEADLESS:-0}" = 1 ]; then MAIN=org.microemu.app.Headless; OPTS="-Djava.awt.headless=true"; fi
java $OPTS -Duser.home="$PWD/target/home" -cp "$CP" $MAIN --appclassloader system \
  --resizableDevice 240 320 com.lorvozo.app.MyMidlet --propertiesjad "$PWD/MobileTV.jad"
