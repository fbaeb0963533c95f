#!/usr/bin/env bash
# Starts the game server stand-in (stubs/GameServer.java) and opens the MIDlet in MicroEmulator's
# window; the stand-in ends when the window closes.
set -eu
cd "$(dirname "$0")"
[ -f target/uclient.jar ] || mvn -q package -DskipTests
# The bot's screenshot path E:/ is this folder of the emulator's file system.
mkdir -p "$HOME/.microemulator/filesystem/E:"
# Without a sound card, ALSA's null device stands in for the phone's speaker.
[ -e /dev/snd ] || export ALSA_CONFIG_PATH="$PWD/stubs/asound.conf"
mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java stubs/GameServer.java &
server=$!
trap 'kill $server' EXIT
java -Djdk.net.hosts.file=stubs/hosts -cp "$(cat target/classpath.txt)" org.microemu.app.Main \
  --impl org.microemu.cldc.file.FileSystem target/uclient.jar
