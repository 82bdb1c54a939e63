#!/usr/bin/env bash
# Stand-in for the host content server: its console start. Builds the project, lays out a fresh home folder
# with the sample export of stubs/sample packed into its zips under the shared folder, then starts the console,
# which reads one command a line from standard input.
#   bash stubs/start.sh [HOME]
set -euo pipefail
cd "$(dirname "$0")/.."
home="${1:-target/home}"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
cp="target/classes:$(cat target/classpath.txt)"
rm -rf "$home"
mkdir -p "$home/shared"
if [ -d stubs/sample ]; then
    java -cp "$cp" standin.Sample stubs/sample "$home/shared" >&2
fi
exec java -cp "$cp" standin.Console "$home"
