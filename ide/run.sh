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
bundles=$(ls -d "$T"/plugins/*.jar "$T"/plugins/*/ 2>/dev/null)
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
videoserver=
cleanup() {
	[ -z "$xvfb" ] || kill "$xvfb" 2>/dev/null || true
	[ -z "$videoserver" ] || kill "$videoserver" 2>/dev/null || true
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

# The video server stand-in of the Notification Center's Videos section (the tests start their own):
# it serves $VIDEO_SITE (default: its sample site) on a free loopback port. The IDE reaches the
# fixed YouTube feed URL through it as HTTP proxy (the proxy properties, kept by the manual proxy
# of org.eclipse.core.net) and the repository site through the plug-in customization. The IDE has no
# C editor: the customization also opens files without an editor of their own (main.c, which the
# smart editors' "Go to code" opens) in the text editor.
vmargs=
if [ "$app" = org.eclipse.ui.ide.workbench ]; then
	java -jar "$T"/plugins/com.pelviza.stubs.videoserver-*.jar "${VIDEO_SITE:-$T/../../stubs/com.pelviza.stubs.videoserver/site}" 0 >"$conf/videoserver.log" 2>&1 &
	videoserver=$!
	until grep -q 127.0.0.1: "$conf/videoserver.log"; do
		kill -0 "$videoserver" 2>/dev/null || { cat "$conf/videoserver.log" >&2; exit 1; }
		sleep 0.1
	done
	videoport=$(sed -n 's/.*127\.0\.0\.1:\([0-9]*\).*/\1/p' "$conf/videoserver.log")
	cat "$conf/videoserver.log"
	printf '%s\n' "com.pelviza.packagemanager/sites=http://127.0.0.1:$videoport/" org.eclipse.core.net/proxiesEnabled=true \
		org.eclipse.core.net/systemProxiesEnabled=false org.eclipse.core.net/proxyData/HTTP/host=127.0.0.1 \
		"org.eclipse.core.net/proxyData/HTTP/port=$videoport" \
		org.eclipse.ui.ide/unassociatedEditorStrategy=org.eclipse.ui.ide.textEditor >"$conf/customization.ini"
	vmargs="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$videoport -Declipse.pluginCustomization=$conf/customization.ini"
fi

java $vmargs -Dosgi.requiredJavaVersion=17 -Dosgi.framework=file:$(ls "$T"/plugins/org.eclipse.osgi-[0-9]*.jar) \
	-jar $(ls "$T"/plugins/org.eclipse.equinox.launcher-[0-9]*.jar) \
	-install "$T" -configuration "$conf" -data "$workspace" -consoleLog -clean "$@"
