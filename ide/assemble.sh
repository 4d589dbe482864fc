#!/bin/bash
# Lays out the IDE's bundles: every jar of target/bundles.txt (ide/pom.xml's dependencies, written by
# Maven at package time) goes to target/plugins, the in-IDE test runner, the test bundles and JUnit
# to target/test-plugins. The few jars that are not OSGi bundles, or not under the bundle name the
# platform requires, are wrapped into one bundle each under that name.
set -e
cd "$(dirname "$0")/target"
rm -rf plugins test-plugins wrap
mkdir -p plugins test-plugins wrap
for j in $(tr ':' ' ' < bundles.txt); do
	case $(basename "$j") in
	batik-*|xml-apis-ext-*|xmlgraphics-commons-*|commons-logging-*|commons-jxpath-*|jakarta.annotation-api-*) cp "$j" wrap/;;
	animal-sniffer-*|osgi.annotation-*) ;;	# compile time only
	*.tests-*|com.pelviza.ide.testrunner-*|junit-*|opentest4j-*|apiguardian-*) cp "$j" test-plugins/;;
	*) cp "$j" plugins/;;
	esac
done

# version JAR: the jar's version from its name, with three parts
version() {
	v=$(basename "$1" .jar); v=${v##*-}
	case $v in *.*.*) echo "$v";; *) echo "$v.0";; esac
}

# wrap NAME VERSION JAR...: one bundle NAME that holds the jars and exports all their packages
wrap() {
	name=$1 v=$2 dir=wrap/$1
	shift 2
	mkdir -p "$dir"
	for j in "$@"; do (cd "$dir" && jar xf "../../$j"); done
	rm -rf "$dir"/META-INF/MANIFEST.MF "$dir"/META-INF/*.SF "$dir"/META-INF/*.RSA "$dir"/META-INF/*.DSA "$dir"/org/w3c/css/sac
	packages=$(cd "$dir" && find . -name '*.class' -printf '%h\n' | sort -u | sed "s|^\./||; s|/|.|g; s|$|;version=\"$v\"|" | paste -sd,)
	{
		echo "Bundle-ManifestVersion: 2"
		echo "Bundle-SymbolicName: $name"
		echo "Bundle-Version: $v"
		echo "Export-Package: $packages" | fold -w 70 | sed '2,$s/^/ /'
		echo "DynamicImport-Package: *"
	} > "wrap/$name.mf"
	jar cfm "plugins/${name}_$v.jar" "wrap/$name.mf" -C "$dir" .
}

wrap org.apache.batik.css "$(version wrap/batik-css-*.jar)" wrap/batik-*.jar wrap/xml-apis-ext-*.jar wrap/xmlgraphics-commons-*.jar wrap/commons-logging-*.jar
wrap org.apache.commons.jxpath "$(version wrap/commons-jxpath-*.jar)" wrap/commons-jxpath-*.jar
wrap javax.annotation "$(version wrap/jakarta.annotation-api-*.jar)" wrap/jakarta.annotation-api-*.jar
rm -rf wrap
