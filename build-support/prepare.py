"""Android build step for Maven (generate-sources).

Unpacks the classes of the AAR dependencies onto the class paths, links the app's and the AARs' resources with
Debian's aapt against framework-res.apk, writes the R classes (the app's and each library's own) and Robolectric's
test_config.properties.  Arguments: project base directory, build directory, framework-res.apk.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

base, target, framework = sys.argv[1], sys.argv[2], sys.argv[3]
classes = os.path.join(target, "classes")
test_classes = os.path.join(target, "test-classes")
work = os.path.join(target, "android")
r_src = os.path.join(target, "generated-sources", "r")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
app_res = os.path.join(base, "src", "main", "res")
assets = os.path.join(base, "src", "main", "assets")
LSTAR = 0x01010647


def aar_list(name):
    text = open(os.path.join(target, name)).read().strip()
    return [p for p in text.split(os.pathsep) if p]


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with zipfile.ZipFile(z.open(entry)) as jar:
                    for name in jar.namelist():
                        if name.endswith("/") or name == "META-INF/MANIFEST.MF" or "module-info.class" in name \
                                or name.startswith("META-INF/versions/") \
                                or re.match(r"META-INF/.*\.(SF|RSA|DSA)$", name):
                            continue
                        out = os.path.join(dest, name)
                        os.makedirs(os.path.dirname(out), exist_ok=True)
                        with open(out, "wb") as f:
                            f.write(jar.read(name))


def macros(res_dir):
    found = {}
    for root, _, files in os.walk(res_dir):
        for f in files:
            if f.endswith(".xml") and os.path.basename(root).startswith("values"):
                text = open(os.path.join(root, f), encoding="utf-8").read()
                for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    found[name] = value.strip()
    return found


def rewrite_res(src, dest, macro_map):
    """Copies an AAR's res folder, rewriting what aapt v1 against API 29 cannot read."""
    for root, dirs, files in os.walk(src):
        folder = os.path.basename(root)
        if re.search(r"-v(3[0-9]|[4-9][0-9])\b", folder):
            continue
        for f in files:
            path = os.path.join(root, f)
            out_dir = os.path.join(dest, os.path.relpath(root, src))
            os.makedirs(out_dir, exist_ok=True)
            out = os.path.join(out_dir, f)
            if not f.endswith(".xml"):
                shutil.copy(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
            text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macro_map.get(m.group(1), m.group(0)), text)
            text = re.sub(r'\s*android:lStar="[^"]*"', "", text)
            text = re.sub(r'<attr name="android:lStar"\s*/>', "", text)
            if folder.startswith("values"):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr (?:format="[^"]*" )?(name="android:[^"]+")(?: format="[^"]*")?', r"<attr \1", text)
                text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                              r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            else:
                text = text.replace('="@id/', '="@+id/')
                text = inline_aapt_attrs(text, out_dir, f)
            open(out, "w", encoding="utf-8").write(text)


def inline_aapt_attrs(text, out_dir, f):
    count = 0
    while "<aapt:attr" in text:
        m = re.search(r'<aapt:attr name="([^"]+)">\s*(.*?)\s*</aapt:attr>', text, re.S)
        count += 1
        name = "%s_inline%d" % (f[:-4], count)
        body = m.group(2)
        if "xmlns:android" not in body:
            body = re.sub(r"^<([\w.:-]+)", r'<\1 xmlns:android="http://schemas.android.com/apk/res/android"', body, 1)
        open(os.path.join(out_dir, name + ".xml"), "w", encoding="utf-8").write(body)
        attr = m.group(1)
        text = text[:m.start()] + text[m.end():]
        text = re.sub(r"(<[\w.:-]+)(?=[^<]*$)", r'\1 %s="@drawable/%s"' % (attr, name), text[:m.start()], 1) \
            + text[m.start():]
    return text


def parse_symbols(path):
    """R.txt lines: 'int type name value' or 'int[] styleable name { ... }'."""
    symbols = []
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols.append((parts[0], parts[1], parts[2], parts[3].strip()))
    return symbols


def add_lstar(symbols):
    """Puts android:lStar (API 31) back into ColorStateListItem, which androidx.core reads."""
    out = []
    styleable = dict((s[2], s) for s in symbols if s[1] == "styleable")
    item = styleable.get("ColorStateListItem")
    if item is None or "ColorStateListItem_android_lStar" in styleable:
        return symbols
    ids = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", item[3])]
    names = [s[2][len("ColorStateListItem_"):] for s in symbols
             if s[1] == "styleable" and s[2].startswith("ColorStateListItem_")]
    order = sorted([(ids[int(styleable["ColorStateListItem_" + n][3])], n) for n in names] + [(LSTAR, "android_lStar")])
    for s in symbols:
        if s[1] == "styleable" and s[2].startswith("ColorStateListItem"):
            continue
        out.append(s)
    out.append(("int[]", "styleable", "ColorStateListItem",
                "{ " + ", ".join("0x%08x" % i for i, _ in order) + " }"))
    for index, (_, n) in enumerate(order):
        out.append(("int", "styleable", "ColorStateListItem_" + n, str(index)))
    return out


def write_r(package, symbols, values):
    lines = ["package %s;" % package, "", "public final class R {"]
    by_type = {}
    for s in symbols:
        by_type.setdefault(s[1], []).append(s)
    for kind in sorted(by_type):
        lines.append("  public static final class %s {" % kind)
        seen = set()
        for java_type, _, name, value in by_type[kind]:
            if name in seen:
                continue
            seen.add(name)
            value = values.get((kind, name), value if values is None else None)
            if value is None:
                value = "{ }" if java_type == "int[]" else "0"
            if java_type == "int[]":
                value = "{" + value.strip().strip("{}") + "}"
            lines.append("    public static final %s %s = %s;" % (java_type, name, value))
        lines.append("  }")
    lines.append("}")
    out_dir = os.path.join(r_src, *package.split("."))
    os.makedirs(out_dir, exist_ok=True)
    open(os.path.join(out_dir, "R.java"), "w").write("\n".join(lines) + "\n")


def main():
    compile_aars = aar_list("aar-compile.txt")
    test_aars = [a for a in aar_list("aar-test.txt") if a not in compile_aars]
    for a in compile_aars:
        unpack_classes(a, classes)
    for a in test_aars:
        unpack_classes(a, test_classes)

    shutil.rmtree(work, ignore_errors=True)
    os.makedirs(work)
    libraries = []
    res_dirs = [app_res]
    for i, aar in enumerate(compile_aars):
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            package = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode()
            r_txt = z.read("R.txt").decode() if "R.txt" in names else ""
            if not any(n.startswith("res/") and not n.endswith("/") for n in names) and not r_txt.strip():
                continue
            unpacked = os.path.join(work, "aar%d" % i)
            z.extractall(unpacked, [n for n in names if n.startswith("res/")] + (["R.txt"] if r_txt else []))
        if os.path.isdir(os.path.join(unpacked, "res")):
            dest = os.path.join(work, "res%d" % i)
            rewrite_res(os.path.join(unpacked, "res"), dest, macros(os.path.join(unpacked, "res")))
            res_dirs.append(dest)
        if r_txt.strip():
            libraries.append((package, os.path.join(unpacked, "R.txt")))

    apk = os.path.join(work, "resources.ap_")
    # API 29's aapt knows no "microphone" service type (API 30); Robolectric reads the manifest as it is.
    linked_manifest = os.path.join(work, "AndroidManifest.xml")
    text = open(manifest, encoding="utf-8").read()
    open(linked_manifest, "w", encoding="utf-8").write(re.sub(r'\s*android:foregroundServiceType="[^"]*"', "", text))
    os.makedirs(os.path.join(work, "rjava"))
    command = ["aapt", "package", "-f", "--auto-add-overlay", "-M", linked_manifest, "-I", framework, "-F", apk,
               "--output-text-symbols", work, "-J", os.path.join(work, "rjava"), "-m"]
    if os.path.isdir(assets):
        command += ["-A", assets]
    for d in res_dirs:
        command += ["-S", d]
    subprocess.run(command, check=True)

    app_symbols = add_lstar(parse_symbols(os.path.join(work, "R.txt")))
    values = dict(((s[1], s[2]), s[3]) for s in app_symbols)
    shutil.rmtree(r_src, ignore_errors=True)
    write_r("com.earcare.apps.hearingaid", app_symbols, values)
    for package, r_txt in libraries:
        write_r(package, add_lstar(parse_symbols(r_txt)), values)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_merged_assets=%s\n" % (assets if os.path.isdir(assets) else ""))
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=com.earcare.apps.hearingaid\n")


main()
