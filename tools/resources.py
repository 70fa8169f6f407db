#!/usr/bin/env python3
"""Builds the resource APK that Robolectric reads, and the R classes of the library packages
(Maven's generate-sources phase, after prepare-sources.py has unpacked the AARs):
- Debian's aapt2 compiles each AAR's res/ (a copy under target/resources/aar-res, with Material's
  <macro> resources inlined and the folders for API levels above the framework's 29 left out) and
  src/main/res, and links them with src/main/AndroidManifest.xml (and src/main/assets) into
  target/resources.apk, against framework-res.apk and a tiny package holding android:attr/lStar;
- the ids of the first commit's R.java files are pinned (--stable-ids), so every one keeps its value;
- each AAR's package gets its R class, from its R.txt with the linked ids, in
  target/generated-sources/r (but the packages whose R.java the first commit holds).
Exits non-zero, printing all that aapt2 said, when aapt2 fails.
"""
import glob, os, re, shutil, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
WORK = os.path.join(TARGET, "resources")
AARS = os.path.join(TARGET, "aar-unpacked")
MAIN = os.path.join(ROOT, "src", "main")
MANIFEST = os.path.join(MAIN, "AndroidManifest.xml")
APK = os.path.join(TARGET, "resources.apk")
R_DIR = os.path.join(TARGET, "generated-sources", "r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
FRAMEWORK_API = 29
PACKAGE = "com.obledex.app"


def run(cmd, what):
    p = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if p.returncode != 0:
        sys.stderr.write(p.stdout)
        sys.exit(f"resources: {what} failed (exit {p.returncode})")


def write_if_changed(path, text):
    if os.path.exists(path):
        with open(path) as f:
            if f.read() == text:
                return
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write(text)


def lstar_package():
    """core 1.13.1 uses android:attr/lStar (API 31), which framework-res 29 lacks: a package that holds
    just that attr at its real id, built with the old aapt, whose -x allows the package id 0x01."""
    apk = os.path.join(WORK, "lstar.apk")
    if os.path.exists(apk):
        return apk
    src = os.path.join(WORK, "lstar")
    write_if_changed(os.path.join(src, "AndroidManifest.xml"),
                     '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android" />\n')
    write_if_changed(os.path.join(src, "res", "values", "values.xml"),
                     '<resources>\n    <attr name="lStar" format="float" />\n'
                     '    <public type="attr" name="lStar" id="0x01010647" />\n</resources>\n')
    run(["aapt", "package", "-f", "-x", "-M", os.path.join(src, "AndroidManifest.xml"),
         "-S", os.path.join(src, "res"), "-F", apk], "aapt package (lStar)")
    return apk


def api_level(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def copy_res(aar, dest):
    """A copy of the AAR's res/ without the folders above API 29, its <macro>s inlined."""
    res = os.path.join(aar, "res")
    shutil.rmtree(dest, ignore_errors=True)
    folders = [d for d in sorted(os.listdir(res)) if api_level(d) <= FRAMEWORK_API]
    macros = {}
    for d in folders:
        if d.startswith("values"):
            for path in glob.glob(os.path.join(res, d, "*.xml")):
                with open(path, encoding="utf-8") as f:
                    for name, value in re.findall(r'<macro name="([^"]+)"\s*>(.*?)</macro>', f.read(), re.S):
                        macros[name] = value.strip()

    def inline(text):
        for _ in range(10):  # a macro may name another
            new = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
            if new == text:
                break
            text = new
        return re.sub(r'[ \t]*<macro name="[^"]+"\s*>.*?</macro>[ \t]*\n?', "", text, flags=re.S)

    for d in folders:
        os.makedirs(os.path.join(dest, d))
        for name in os.listdir(os.path.join(res, d)):
            src = os.path.join(res, d, name)
            if macros and name.endswith(".xml"):
                with open(src, encoding="utf-8") as f:
                    text = f.read()
                if "macro" in text:
                    with open(os.path.join(dest, d, name), "w", encoding="utf-8") as f:
                        f.write(inline(text))
                    continue
            shutil.copyfile(src, os.path.join(dest, d, name))


def compile_aars():
    """One compiled zip per AAR that has resources, made once (an AAR's folder holds its version);
    returns the zips and the copies of res/ that they were compiled from."""
    zips, copies = [], []
    for aar in sorted(glob.glob(os.path.join(AARS, "*"))):
        res = os.path.join(aar, "res")
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        name = os.path.basename(aar)
        out = os.path.join(WORK, "compiled", name + ".zip")
        copy = os.path.join(WORK, "aar-res", name)
        if not os.path.exists(out) or not os.path.isdir(copy):
            copy_res(aar, copy)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            run(["aapt2", "compile", "--dir", copy, "-o", out + ".tmp"], f"aapt2 compile of {name}")
            os.replace(out + ".tmp", out)
        zips.append(out)
        copies.append(copy)
    for stale in set(glob.glob(os.path.join(WORK, "compiled", "*"))) - set(zips):
        os.remove(stale)
    for stale in set(glob.glob(os.path.join(WORK, "aar-res", "*"))) - set(copies):
        shutil.rmtree(stale)
    return zips, copies


def newest(paths):
    return max((os.path.getmtime(p) for p in paths if os.path.exists(p)), default=0)


def files_under(folder):
    return [os.path.join(d, f) for d, _, fs in os.walk(folder) for f in fs]


def compile_app():
    res = os.path.join(MAIN, "res")
    out = os.path.join(WORK, "compiled-app.zip")
    sources = files_under(res) + [res] + [d for d, _, _ in os.walk(res)]
    if not os.path.exists(out) or newest(sources) > os.path.getmtime(out):
        run(["aapt2", "compile", "--dir", res, "-o", out + ".tmp"], "aapt2 compile of src/main/res")
        os.replace(out + ".tmp", out)
    return out


def given_r_files():
    return sorted(glob.glob(os.path.join(MAIN, "java", "**", "R.java"), recursive=True))


def stable_ids(r_files):
    """type/name -> id of every resource that the first commit's R.java files name."""
    ids, owner, clashes = {}, {}, []
    for path in r_files:
        kind = None
        with open(path, encoding="utf-8") as f:
            for line in f:
                m = re.search(r"\bclass (\w+)\s*\{", line)
                if m and m.group(1) != "R":
                    kind = m.group(1)
                m = re.search(r"\bint (\w+) = (-?\d+|0x[0-9a-fA-F]+);", line)
                if m and kind and kind != "styleable":
                    key, value = (kind, m.group(1)), int(m.group(2), 0) & 0xffffffff
                    if key in ids and ids[key] != value:
                        clashes.append(f"{kind}/{key[1]}: {ids[key]:#x} in {owner[key]}, {value:#x} in {path}")
                        continue
                    ids[key], owner[key] = value, path
    for clash in clashes:
        print(f"resources: the given R files give one resource two ids, the first is kept: {clash}", file=sys.stderr)
    return ids


def style_names(res_dirs):
    """R names a style X.Y as X_Y, aapt2's stable ids want its real name: the real name of each R name."""
    names = {}
    for res in res_dirs:
        for path in glob.glob(os.path.join(res, "values*", "*.xml")):
            with open(path, encoding="utf-8") as f:
                for name in re.findall(r'<style\s+name="([^"]+)"', f.read()):
                    names[re.sub(r"[.:-]", "_", name)] = name
    return names


def app_symbols():
    """(type, name) of each resource that src/main/res defines."""
    import xml.etree.ElementTree as ET
    kinds = {"string-array": "array", "integer-array": "array", "declare-styleable": "styleable"}
    symbols = set()
    res = os.path.join(MAIN, "res")
    for folder in os.listdir(res):
        kind = folder.split("-")[0]
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            if kind != "values":
                symbols.add((kind, name.split(".")[0]))
                if name.endswith(".xml"):
                    with open(path, encoding="utf-8") as f:
                        symbols.update(("id", i) for i in re.findall(r"@\+id/(\w+)", f.read()))
                continue
            for element in ET.parse(path).getroot():
                if "name" in element.attrib:
                    element_kind = element.attrib.get("type", kinds.get(element.tag, element.tag))
                    symbols.add((element_kind, re.sub(r"[.:-]", "_", element.attrib["name"])))
                    if element.tag == "declare-styleable":
                        for attr in element:
                            if not attr.attrib["name"].startswith("android:"):
                                symbols.add(("attr", attr.attrib["name"]))
    return symbols


def missing_app_r_packages():
    """The app's packages whose R the code names and the first commit doesn't hold."""
    p = subprocess.run(["grep", "-rhoE", r"\bcom\.obledex\.app(\.[a-z][a-z0-9_]*)*\.R\b", "--include=*.kt",
                        "--include=*.java", os.path.join(MAIN, "java")], stdout=subprocess.PIPE, text=True)
    return {name[:-2] for name in p.stdout.split()
            if not os.path.exists(os.path.join(MAIN, "java", *name[:-2].split("."), "R.java"))}


def package_of(manifest):
    with open(manifest, encoding="utf-8") as f:
        return re.search(r'\bpackage="([^"]+)"', f.read()).group(1)


def read_symbols(path):
    """An R.txt: (type, name) -> (java type, value text)."""
    symbols = {}
    with open(path) as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r_classes(linked, given_packages):
    """An R class for each AAR's package, from the AARs' R.txt files and the linked ids, and for each
    package of the app whose R the code names but the first commit doesn't hold, with the app's own
    resources."""
    by_package = {}
    missing = missing_app_r_packages()
    if missing:
        own = app_symbols()
        own_styleables = {name for kind, name in own if kind == "styleable"}
        own |= {(kind, name) for kind, name in linked
                if kind == "styleable" and any(name.startswith(s + "_") for s in own_styleables)}
        for package in missing:
            by_package[package] = own
    for aar in sorted(glob.glob(os.path.join(AARS, "*"))):
        rtxt = os.path.join(aar, "R.txt")
        manifest = os.path.join(aar, "AndroidManifest.xml")
        if os.path.exists(rtxt) and os.path.exists(manifest):
            by_package.setdefault(package_of(manifest), set()).update(read_symbols(rtxt))
    written = set()
    for package, keys in sorted(by_package.items()):
        if package in given_packages:
            continue
        classes = {}
        for kind, name in sorted(keys):
            if (kind, name) in linked:
                jtype, value = linked[(kind, name)]
            elif kind == "styleable":
                continue  # a child of a styleable that only a left-out folder declares
            else:  # only a left-out folder (API > 29) defines it, or an older version of a library
                jtype, value = "int", "0"
            classes.setdefault(kind, []).append(f"\t\tpublic static {jtype} {name} = {value};\n")
        text = [f"package {package};\n\npublic final class R {{\n\tprivate R() {{}}\n"]
        for kind, fields in sorted(classes.items()):
            text.append(f"\n\tpublic static final class {kind} {{\n\t\tprivate {kind}() {{}}\n\n")
            text.extend(fields)
            text.append("\t}\n")
        text.append("}\n")
        path = os.path.join(R_DIR, *package.split("."), "R.java")
        write_if_changed(path, "".join(text))
        written.add(path)
    for path in files_under(R_DIR):
        if path not in written:
            os.remove(path)


def main():
    if not os.path.isdir(AARS):
        sys.exit("resources: target/aar-unpacked is missing (prepare-sources.py unpacks the AARs)")
    os.makedirs(WORK, exist_ok=True)
    lstar = lstar_package()
    aar_zips, aar_res = compile_aars()
    app_zip = compile_app()
    r_files = given_r_files()
    symbols = os.path.join(WORK, "R.txt")
    inputs = aar_zips + [app_zip, MANIFEST, os.path.abspath(__file__)] + r_files
    # The app's assets and the AARs' (threetenabp's time-zone data among them).
    assets = [a for a in [os.path.join(MAIN, "assets")] + sorted(glob.glob(os.path.join(AARS, "*", "assets"))) if os.path.isdir(a)]
    for a in assets:
        inputs += files_under(a) + [d for d, _, _ in os.walk(a)]
    if not os.path.exists(APK) or not os.path.exists(symbols) or newest(inputs) > os.path.getmtime(APK):
        ids = os.path.join(WORK, "stable-ids.txt")
        styles = style_names(aar_res + [os.path.join(MAIN, "res")])
        with open(ids, "w") as f:
            for (kind, name), value in sorted(stable_ids(r_files).items()):
                if kind == "style":
                    name = styles.get(name, name)
                f.write(f"{PACKAGE}:{kind}/{name} = {value:#010x}\n")
        cmd = ["aapt2", "link", "-o", APK + ".tmp", "--manifest", MANIFEST, "-I", FRAMEWORK, "-I", lstar,
               "--stable-ids", ids, "--auto-add-overlay", "--output-text-symbols", symbols]
        for a in assets:
            cmd += ["-A", a]
        for z in aar_zips + [app_zip]:  # later overlays win: the app's own res last
            cmd += ["-R", z]
        run(cmd, "aapt2 link")
        os.replace(APK + ".tmp", APK)
    given_packages = set()
    for path in r_files:
        with open(path, encoding="utf-8") as f:
            given_packages.add(re.search(r"^package ([\w.]+);", f.read(), re.M).group(1))
    write_r_classes(read_symbols(symbols), given_packages)


if __name__ == "__main__":
    main()
