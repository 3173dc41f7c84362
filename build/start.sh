#!/usr/bin/env bash
# Starts the program: the backend stand-in on this machine (port 8080, or $1), then the start example,
# which lets Robolectric (the app's host) create the application, launch the launcher activity,
# follow the screen that it opens and print what it shows. The stand-in stops afterwards.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${1:-8080}
mvn -q -B test-compile
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt > /dev/null
java -cp "target/classes:$(cat target/classpath.txt)" ch.zalridex.backend.BackendServer "$port" &
backend=$!
trap 'kill $backend' EXIT
sleep 2
mvn -q -B surefire:test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false \
  -Dzalridex.serviceUrl="http://localhost:$port/Service.svc/"
