#!/usr/bin/env python3
"""Lays out what the compilers read, before they run (Maven's generate-sources phase):
- each AAR that Maven copied to target/aar is unpacked to target/aar-unpacked/<name>, and its
  classes.jar and libs/*.jar into target/classes, where kotlinc, javac and surefire all see them;
- target/sources/main mirrors src/main/java, less the files that not-in-build.txt names;
- target/sources/stubs mirrors stubs/, less the stand-in of ObjectBox (stubs/io/objectbox) where ObjectBox's
  native library is served (the first argument, objectbox.standin, is false: pom.xml's objectbox-native profile).
"""
import fnmatch, glob, io, os, shutil, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")


def unpack_aars():
    classes = os.path.join(TARGET, "classes")
    for aar in sorted(glob.glob(os.path.join(TARGET, "aar", "*.aar"))):
        dest = os.path.join(TARGET, "aar-unpacked", os.path.basename(aar)[:-4])
        if os.path.isdir(dest):
            continue
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as j:
                    j.extractall(classes, [n for n in j.namelist() if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])


def not_in_build():
    """The patterns of not-in-build.txt: a path or pattern (relative to src/main/java) and its reason a line."""
    patterns = []
    with open(os.path.join(ROOT, "not-in-build.txt")) as f:
        for line in f:
            line = line.strip()
            if line and not line.startswith("#"):
                patterns.append(line.split()[0])
    return patterns


def link_sources(src, dest, patterns):
    shutil.rmtree(dest, ignore_errors=True)
    count = 0
    for folder, _, files in os.walk(src):
        for name in files:
            path = os.path.relpath(os.path.join(folder, name), src)
            if any(fnmatch.fnmatch(path, p) or path.startswith(p.rstrip("/") + "/") for p in patterns):
                continue
            os.makedirs(os.path.join(dest, os.path.dirname(path)), exist_ok=True)
            os.link(os.path.join(src, path), os.path.join(dest, path))
            count += 1
    print(f"prepare-sources: {count} files of {os.path.relpath(src, ROOT)} in the build")


if __name__ == "__main__":
    unpack_aars()
    link_sources(os.path.join(ROOT, "src", "main", "java"), os.path.join(TARGET, "sources", "main"), not_in_build())
    standin = len(sys.argv) > 1 and sys.argv[1] == "true"
    link_sources(os.path.join(ROOT, "stubs"), os.path.join(TARGET, "sources", "stubs"), [] if standin else ["io/objectbox/"])
