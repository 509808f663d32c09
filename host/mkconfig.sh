#!/bin/sh
# Writes host/configuration/config.ini (the IDE with the project's bundles) and host/configuration-test/config.ini
# (the same with the tests bundle): every jar in plugins/ except the framework and the launcher goes into
# osgi.bundles (update.configurator 3.5.x no longer installs bundles, so list them all).
cd "$(dirname "$0")" || exit 1
for config in configuration configuration-test; do
  rm -rf "$config" && mkdir -p "$config"   # no framework cache of older bundles
  {
    echo 'osgi.bundles=\'
    ls plugins | grep '\.jar$' | grep -v -e '^org\.eclipse\.osgi-' -e '^org\.eclipse\.equinox\.launcher-' |
    if [ "$config" = configuration ]; then grep -v '^tests-'; else cat; fi |
    while read -r f; do
      case "$f" in
        org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) s='@2:start' ;;
        org.eclipse.core.runtime-*|org.apache.felix.gogo.*|org.eclipse.equinox.console-*) s='@start' ;;
        *) s='' ;;
      esac
      printf '  reference:file:%s/plugins/%s%s,\\\n' "$PWD" "$f" "$s"
    done | sed '$ s/,\\$//'
    echo 'osgi.bundles.defaultStartLevel=4'
    echo 'eclipse.application=org.eclipse.ui.ide.workbench'
    echo 'osgi.configuration.cascaded=false'
    echo "osgi.framework=file:$PWD/plugins/$(ls plugins | grep '^org\.eclipse\.osgi-')"
  } > "$config/config.ini"
done
