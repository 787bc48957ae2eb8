#!/usr/bin/env bash
# Starts what a manual run of the agent talks to, until Ctrl-C:
# - GreenMail, the real mail server (greenmail-standalone from Maven Central), on its test ports
#   (IMAPS 3993), preloaded with the sample PEC receipts of stubs/mail; the mailbox login and
#   password are both the address, avvocato@pec.example.com; its web API moves to port 8081;
# - the Datastocks API STAND-IN (stubs/java/datastocks/DatastocksApiStub.java) on port 8080, for
#   the SJS account sjs-user / sjs-password, refusing payloads over 10 MiB.
# It also leaves GreenMail's certificate in target/stubs/greenmail.p12 for the agent's trust store.
set -euo pipefail
cd "$(dirname "$0")/.."
GREENMAIL=greenmail-standalone-1.6.15.jar
mvn -q -B package -DskipTests
mvn -q -B dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target/stubs
(cd target/stubs && jar xf "$GREENMAIL" greenmail.p12)
trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -Dgreenmail.setup.test.all -Dgreenmail.hostname=localhost -Dgreenmail.preload.dir=stubs/mail -Dgreenmail.api.port=8081 -jar "target/stubs/$GREENMAIL" &
java -cp "target/test-classes:target/lib/*" datastocks.DatastocksApiStub 8080 sjs-user sjs-password 10485760 &
wait
