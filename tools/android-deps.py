#!/usr/bin/env python3
"""Regenerates the flat dependency list between the markers in pom.xml from tools/libraries.txt.

Maven can't resolve AndroidX AARs transitively (their POMs name AAR-only modules without a type,
and pin exact versions that this registry may lack), so this walks the POMs itself: Maven fetches
each round's POMs, this reads them, and every module is listed once at the highest version asked
for (as Gradle picks), with the type its POM's packaging gives and an exclusion of *:*.
"""
import json, os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
REPO = os.path.expanduser("~/.m2/repository")
NS = {"m": "http://maven.apache.org/POM/4.0.0"}


def vkey(v):
    return [(0, int(p), "") if p.isdigit() else (1, 0, p) for p in re.split(r"[.\-]", v)]


def pom_path(g, a, v):
    return os.path.join(REPO, *g.split("."), a, v, f"{a}-{v}.pom")


def fetch(gavs):
    gavs = [x for x in gavs if not os.path.exists(pom_path(*x))]
    if not gavs:
        return
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type>"
                   "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
                   for g, a, v in gavs)
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "pom.xml"), "w") as f:
            f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>t</groupId>'
                    f'<artifactId>t</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
        subprocess.run(["mvn", "-q", "-B", "dependency:resolve"], cwd=d, capture_output=True)
    for g, a, v in gavs:
        if not os.path.exists(pom_path(g, a, v)):
            subprocess.run(["mvn", "-q", "-B", "dependency:get", f"-Dartifact={g}:{a}:{v}:pom", "-Dtransitive=false"], capture_output=True)


def served_versions(g, a):
    url = f"https://repo.maven.apache.org/maven2/{g.replace('.', '/')}/{a}/maven-metadata.xml"
    text = subprocess.run(["curl", "-sf", url], capture_output=True, text=True).stdout
    return re.findall(r"<version>([^<]+)</version>", text)


def platform_variant(g, a, v):
    """The JVM or Android module that a Kotlin Multiplatform root's Gradle metadata points at, if any."""
    url = f"https://repo.maven.apache.org/maven2/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.module"
    text = subprocess.run(["curl", "-sf", url], capture_output=True, text=True).stdout
    found = {}
    for variant in (json.loads(text).get("variants", []) if text else []):
        platform = variant.get("attributes", {}).get("org.jetbrains.kotlin.platform.type")
        at = variant.get("available-at")
        if platform in ("androidJvm", "jvm") and at:
            found[platform] = (at["group"], at["module"], at["version"])
    return found.get("androidJvm") or found.get("jvm")


def read(g, a, v):
    """(packaging, [(g, a, version)]) of a POM, its properties and parents applied."""
    root = ET.parse(pom_path(g, a, v)).getroot()
    props = {"project.version": v, "project.groupId": g, "pom.version": v}
    parent = root.find("m:parent", NS)
    if parent is not None:
        pg, pa, pv = (parent.findtext(f"m:{t}", namespaces=NS) for t in ("groupId", "artifactId", "version"))
        props["project.parent.version"] = pv
        fetch([(pg, pa, pv)])
        if os.path.exists(pom_path(pg, pa, pv)):
            for p in ET.parse(pom_path(pg, pa, pv)).getroot().findall("m:properties/*", NS):
                props[p.tag.split("}")[1]] = (p.text or "").strip()
    for p in root.findall("m:properties/*", NS):
        props[p.tag.split("}")[1]] = (p.text or "").strip()
    sub = lambda s: re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s or "")
    deps = []
    for d in root.findall("m:dependencies/m:dependency", NS):
        if d.findtext("m:scope", "compile", NS) not in ("compile", "runtime") or d.findtext("m:optional", "", NS) == "true":
            continue
        dv = sub(d.findtext("m:version", "", NS)).strip("[]")
        if dv and "$" not in dv and "," not in dv:
            deps.append((sub(d.findtext("m:groupId", "", NS)), d.findtext("m:artifactId", "", NS), dv))
    if "published-with-gradle-metadata" in open(pom_path(g, a, v)).read():
        variant = platform_variant(g, a, v)
        if variant and variant[1] != a:
            deps.append(variant)
    return root.findtext("m:packaging", "jar", NS), deps


# ObjectBox's modules that need its native library, which is served for x86-64 Linux only: pom.xml's
# objectbox-native profile takes them there (stubs/io/objectbox stands in elsewhere).
NATIVE = {("io.objectbox", "objectbox-java"), ("io.objectbox", "objectbox-kotlin"), ("io.objectbox", "objectbox-linux")}


def main():
    wanted = {}
    for line in open(os.path.join(ROOT, "tools", "libraries.txt")):
        line = line.split("#")[0].strip()
        if line:
            g, a, v = line.split(":")
            wanted[(g, a)] = v
    pinned = dict(wanted)
    done, packaging = {}, {}
    while True:
        todo = [(g, a, v) for (g, a), v in wanted.items() if done.get((g, a)) != v]
        if not todo:
            break
        fetch(todo)
        for g, a, v in todo:
            done[(g, a)] = v
            if not os.path.exists(pom_path(g, a, v)):
                served = sorted(served_versions(g, a), key=vkey)
                later = [s for s in served if vkey(s) > vkey(v)]
                if not served:
                    print(f"{g}:{a}:{v} not served, left out")
                    del wanted[(g, a)]
                    done[(g, a)] = "-"
                    continue
                v = later[0] if later else served[-1]
                print(f"{g}:{a}: {wanted[(g, a)]} not served, taking {v}")
                wanted[(g, a)] = done[(g, a)] = v
                fetch([(g, a, v)])
            packaging[(g, a)], deps = read(g, a, v)
            for dg, da, dv in deps:
                if (dg, da) not in pinned and done.get((dg, da)) != "-" and ((dg, da) not in wanted or vkey(dv) > vkey(wanted[(dg, da)])):
                    wanted[(dg, da)] = dv
    lines, native = [], []
    for (g, a), v in sorted(wanted.items()):
        t = {"aar": "aar", "bundle": "jar", "pom": "pom"}.get(packaging[(g, a)], "jar")
        if t == "pom":
            continue
        (native if (g, a) in NATIVE else lines).append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                     f"{'<type>aar</type>' if t == 'aar' else ''}<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
    pom = open(os.path.join(ROOT, "pom.xml")).read()
    start, end = "<!-- android-deps:start -->", "<!-- android-deps:end -->"
    for (start, end), part in {(start, end): lines, ("<!-- objectbox-native:start -->", "<!-- objectbox-native:end -->"): native}.items():
        pom = pom[:pom.index(start) + len(start)] + "\n" + "\n".join(part) + "\n    " + pom[pom.index(end):]
    open(os.path.join(ROOT, "pom.xml"), "w").write(pom)
    print(f"{len(lines)} modules")


if __name__ == "__main__":
    main()
