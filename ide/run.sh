#!/bin/bash
# Starts the IDE: the Eclipse workbench (application org.eclipse.ui.ide.workbench) with every bundle
# that assemble.sh laid out in target/plugins, on the workspace $WORKSPACE (default
# target/workspace). With -test it runs the in-IDE tests instead (application
# com.pelviza.ide.testrunner.app, the bundles of target/test-plugins added, a fresh workspace
# target/test-workspace) and exits non-zero on a failure. Each start writes a fresh configuration.
# Without a DISPLAY it starts its own Xvfb, which picks a free display itself.
# usage: run.sh [-test] [more Eclipse arguments]
set -e
T=$(cd "$(dirname "$0")" && pwd)/target
[ -f "$T"/plugins/org.eclipse.ui.ide.application-*.jar ] || { echo "The IDE is not assembled: mvn -B -pl ide -am package -DskipTests" >&2; exit 1; }
app=org.eclipse.ui.ide.workbench
bundles=$(ls "$T"/plugins/*.jar)
workspace=${WORKSPACE:-$T/workspace}
if [ "$1" = -test ]; then
	shift
	app=com.pelviza.ide.testrunner.app
	bundles="$bundles $(ls "$T"/test-plugins/*.jar)"
	workspace=$T/test-workspace
	rm -rf "$workspace"
fi
conf=$(mktemp -d "$T/configuration.XXXXXX")
xvfb=
cleanup() {
	[ -z "$xvfb" ] || kill "$xvfb" 2>/dev/null || true
	rm -rf "$conf"
}
trap cleanup EXIT
trap 'exit 130' INT TERM

if [ -z "$DISPLAY" ]; then
	Xvfb -displayfd 3 -screen 0 1280x900x24 -nolisten tcp 3>"$conf/display" 2>"$conf/xvfb.log" &
	xvfb=$!
	while [ ! -s "$conf/display" ]; do
		kill -0 "$xvfb" 2>/dev/null || { cat "$conf/xvfb.log" >&2; exit 1; }
		sleep 0.1
	done
	export DISPLAY=:$(cat "$conf/display")
	echo "Xvfb on display $DISPLAY"
fi

# config.ini: every bundle but the framework and the launcher, SWT only for this machine
case $(uname -m) in aarch64|arm64) arch=aarch64;; *) arch=x86_64;; esac
list=
for j in $bundles; do
	b=$(basename "$j")
	case $b in
	org.eclipse.osgi-[0-9]*|org.eclipse.equinox.launcher-*) continue;;
	org.eclipse.swt.gtk.linux.*|org.eclipse.core.filesystem.linux.*) [[ $b == *.$arch-* ]] || continue;;
	esac
	e=reference:file:$j
	case $b in
	org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) e=$e@2:start;;
	org.eclipse.core.runtime-*) e=$e@4:start;;
	esac
	list=$list,$e
done
cat > "$conf/config.ini" <<EOT
osgi.bundles=${list#,}
osgi.bundles.defaultStartLevel=4
eclipse.application=$app
EOT

java -Dosgi.requiredJavaVersion=17 -Dosgi.framework=file:$(ls "$T"/plugins/org.eclipse.osgi-[0-9]*.jar) \
	-jar $(ls "$T"/plugins/org.eclipse.equinox.launcher-[0-9]*.jar) \
	-install "$T" -configuration "$conf" -data "$workspace" -consoleLog -clean "$@"
