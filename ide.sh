#!/usr/bin/env bash
# Builds the bundles and the Eclipse IDE that holds them (host/plugins), then:
#   ./ide.sh start [WORKSPACE]   starts the IDE on WORKSPACE (default: ./workspace) on $DISPLAY
#   ./ide.sh test [TESTCLASS]    runs the tests inside the IDE under Xvfb; exits non-zero when one fails
#   ./ide.sh build               only builds
set -u
cd "$(dirname "$0")" || exit 1
command=${1:-start}
mvn -B -q install -DskipTests || exit 1
host/mkconfig.sh || exit 1
launcher=$(ls host/plugins/org.eclipse.equinox.launcher-*.jar)

case "$command" in
  build) ;;
  start)
    workspace=${2:-workspace}
    exec java -jar "$launcher" -configuration host/configuration -data "$workspace" -clean -consoleLog -nosplash ;;
  test)
    display=:$((90 + RANDOM % 100))
    Xvfb "$display" -screen 0 1400x900x24 -nolisten tcp >/dev/null 2>&1 &
    xvfb=$!
    trap 'kill $xvfb 2>/dev/null' EXIT
    sleep 2
    rm -rf target/test-workspace target/test-configuration
    mkdir -p target && cp -r host/configuration-test target/test-configuration
    only=${2:+-Dbre.test=$2}
    DISPLAY=$display timeout 1200 java -Dbre.runTests=true ${only} -jar "$launcher" \
        -configuration target/test-configuration -data target/test-workspace -consoleLog -nosplash 2>&1 | tee target/test.log
    summary=$(grep -a -E '^[0-9]+ passed, [0-9]+ failed$' target/test.log | tail -n 1)
    [ -n "$summary" ] || { echo 'no test summary: the IDE did not run the tests'; exit 1; }
    case "$summary" in *", 0 failed") exit 0 ;; *) exit 1 ;; esac ;;
  *) echo "usage: $0 [start [WORKSPACE] | test [TESTCLASS] | build]"; exit 2 ;;
esac
