#!/usr/bin/env bash
# Starts the game in MicroEmulator's window, with the portal stand-in (stubs/PortalStub.java) on
# loopback port 8088 as the emulator's HTTP proxy. Builds the jar and JAD first if the jar is missing.
set -e
cd "$(dirname "$0")"
[ -f target/tetris.jar ] || mvn -q package -DskipTests
java stubs/PortalStub.java 8088 &
trap 'kill $!' EXIT
# The emulator's class loader cannot take the accessor classes that a JVM makes after many
# reflective calls (the browser makes its tags' handlers by reflection), so the JVM makes none.
java -Dsun.reflect.inflationThreshold=2147483647 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8088 \
    -cp "$(cat target/emulator.classpath)" \
    org.microemu.app.Main --appclassloader delegating --appclasspath target/tetris.jar eu.weldaria.tetris.Game --propertiesjad target/tetris.jad
