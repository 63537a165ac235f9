#!/usr/bin/env python3
"""The project's Android steps for its Maven build (no Gradle, no Android SDK here).

  python3 tools/android.py prepare      make the AndroidX/Google POMs readable by Maven, fetch every AAR
                                        and put its classes.jar, res/, R.txt, manifest and assets in the
                                        local repository beside it (run before Maven)
  python3 tools/android.py pins         rewrite the version pins of pom.xml (highest requested wins)
  python3 tools/android.py resources DIR CLASSPATH
                                        run by Maven in generate-sources: merge the manifests, copy the
                                        library resources, run aapt, keep the given R classes and write
                                        Robolectric's test_config.properties
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
APP = 'bet.fabrica.app'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID = 'http://schemas.android.com/apk/res/android'
NS = {'m': 'http://maven.apache.org/POM/4.0.0'}
# Gradle keeps every module of these groups on one version (their Gradle metadata); Maven must be told.
ALIGNED = ('androidx.lifecycle',)


def mvn(*args, pom=None, quiet=True):
    cmd = ['mvn', '-B'] + (['-q'] if quiet else []) + (['-f', pom] if pom else []) + list(args)
    return subprocess.run(cmd, cwd=ROOT, capture_output=True, text=True)


def local_repo():
    r = mvn('help:evaluate', '-Dexpression=settings.localRepository', '-DforceStdout')
    path = r.stdout.strip().splitlines()[-1] if r.stdout.strip() else ''
    return path if os.path.isdir(path) else os.path.expanduser('~/.m2/repository')


def art_dir(repo, g, a, v):
    return os.path.join(repo, *g.split('.'), a, v)


def fix_poms(repo):
    """Gradle-published POMs: drop <type>aar</type> and turn exact ranges [x,x] into x."""
    changed = 0
    for d, _, files in os.walk(repo):
        for f in files:
            if not f.endswith('.pom'):
                continue
            p = os.path.join(d, f)
            text = open(p, encoding='utf-8', errors='replace').read()
            new = re.sub(r'\s*<type>aar</type>', '', text)
            new = re.sub(r'<version>\[([^,\]\[()]+)(?:,\s*\1)?\]</version>', r'<version>\1</version>', new)
            if new != text:
                open(p, 'w', encoding='utf-8').write(new)
                changed += 1
    return changed


def tree(pom=None):
    """The verbose dependency tree as (group, artifact, version, scope) nodes, every version requested."""
    out = os.path.join(ROOT, 'target', 'android', 'tree.txt')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    r = mvn('org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree', '-Dverbose', '-DoutputFile=' + out, pom=pom)
    if r.returncode != 0:
        sys.stderr.write(r.stdout[-4000:] + r.stderr[-4000:])
        return None
    nodes = []
    for line in open(out, encoding='utf-8'):
        m = re.search(r'([\w.\-]+):([\w.\-]+):[\w\-]+:(?:[\w\-]+:)?([\w.\-]+):(?:compile|runtime|test|provided|system)', line)
        if m:
            managed = re.search(r'version managed from ([^;)\s]+)', line)
            conflict = re.search(r'omitted for conflict with ([^;)\s]+)', line)
            nodes.append(m.groups() + (None, managed and managed.group(1), conflict and conflict.group(1)))
    return nodes


def pom_of(repo, g, a, v):
    p = os.path.join(art_dir(repo, g, a, v), '%s-%s.pom' % (a, v))
    if not os.path.exists(p):
        return None
    try:
        return ET.parse(p).getroot()
    except ET.ParseError:
        return None


def packaging(repo, g, a, v):
    root = pom_of(repo, g, a, v)
    if root is None:
        return None
    p = root.find('m:packaging', NS)
    return p.text.strip() if p is not None else 'jar'


def vkey(v):
    return [(0, int(x)) if x.isdigit() else (-1, x) for x in re.split(r'[.\-]', v)]


def pins():
    """Highest requested version of each module wins, as Gradle does; written into pom.xml."""
    repo = local_repo()
    pom = os.path.join(ROOT, 'pom.xml')
    for _ in range(6):
        fix_poms(repo)
        nodes = tree()
        if nodes is None:
            sys.exit('dependency:tree failed')
        want = {}
        def ask(g, a, v):
            if v and packaging(repo, g, a, v) not in (None, 'pom'):
                if (g, a) not in want or vkey(v) > vkey(want[(g, a)]):
                    want[(g, a)] = v
        seen = set()
        for g, a, v, scope, managed_from, conflict in nodes:
            for x in (v, managed_from, conflict):
                ask(g, a, x)
            for x in (v, managed_from, conflict):
                if x and (g, a, x) not in seen:
                    seen.add((g, a, x))
                    root = pom_of(repo, g, a, x)
                    if root is None:
                        continue
                    for dep in root.findall('m:dependencyManagement/m:dependencies/m:dependency', NS):
                        dg, da, dv = (dep.findtext('m:' + k, '', NS).strip() for k in ('groupId', 'artifactId', 'version'))
                        if dv and '$' not in dv and '[' not in dv:
                            for suffix in ('', '-android', '-jvm'):
                                if (dg, da + suffix) in {(n[0], n[1]) for n in nodes}:
                                    ask(dg, da + suffix, dv)
        for group in ALIGNED:
            top = max((v for (g, a), v in want.items() if g == group), key=vkey, default=None)
            for key in want:
                if key[0] == group:
                    want[key] = top
        text = open(pom, encoding='utf-8').read()
        direct = set(re.findall(r'<dependency><groupId>([^<]+)</groupId><artifactId>([^<]+)</artifactId><version>[^$<]', text.split('</dependencyManagement>')[1]))
        lines = ''.join('      <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version></dependency>\n'
                        % (g, a, v) for (g, a), v in sorted(want.items()) if (g, a) not in direct and g != 'org.robolectric')
        new = re.sub(r'(<!-- pins: begin[^\n]*\n)(.*?)(\s*<!-- pins: end -->)', lambda m: m.group(1) + lines + '      <!-- pins: end -->',
                     text, flags=re.S)
        if new == text:
            print('pins unchanged')
            return
        open(pom, 'w', encoding='utf-8').write(new)
        print('pins rewritten')


def prepare():
    repo = local_repo()
    nodes = None
    for _ in range(4):
        fix_poms(repo)
        nodes = tree()
        if nodes is not None:
            break
    if nodes is None:
        sys.exit('dependency:tree failed')
    aars = sorted({(g, a, v) for g, a, v, scope, mf, conflict in nodes
                   if not conflict and packaging(repo, g, a, v) == 'aar'})
    missing = [x for x in aars if not os.path.isdir(os.path.join(art_dir(repo, *x), '%s-%s-aar' % x[1:]))]
    if missing:
        gen = os.path.join(ROOT, 'target', 'android', 'aars')
        os.makedirs(gen, exist_ok=True)
        deps = ''.join('<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>aar</type>'
                       '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n'
                       % x for x in missing)
        open(os.path.join(gen, 'pom.xml'), 'w').write(
            '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>x</groupId>'
            '<artifactId>aars</artifactId><version>1</version><packaging>pom</packaging><dependencies>\n%s</dependencies></project>' % deps)
        r = mvn('org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve', pom=os.path.join(gen, 'pom.xml'))
        if r.returncode != 0:
            sys.exit(r.stdout[-4000:] + r.stderr[-4000:])
    for g, a, v in missing:
        d = art_dir(repo, g, a, v)
        unpack = os.path.join(d, '%s-%s-aar' % (a, v))
        tmp = unpack + '.tmp'
        shutil.rmtree(tmp, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(d, '%s-%s.aar' % (a, v))) as z:
            z.extractall(tmp)
        jar = os.path.join(d, '%s-%s.jar' % (a, v))
        merge_jars([os.path.join(tmp, 'classes.jar')] +
                   [os.path.join(tmp, 'libs', j) for j in sorted(os.listdir(os.path.join(tmp, 'libs')))
                    if j.endswith('.jar')] if os.path.isdir(os.path.join(tmp, 'libs')) else [os.path.join(tmp, 'classes.jar')], jar)
        rr = os.path.join(d, '_remote.repositories')
        entry = '%s-%s.jar>=\n' % (a, v)
        if entry not in (open(rr).read() if os.path.exists(rr) else ''):
            open(rr, 'a').write(entry)
        os.rename(tmp, unpack)
    print('%d AARs ready (%d new)' % (len(aars), len(missing)))


def merge_jars(parts, out):
    names = set()
    with zipfile.ZipFile(out + '.tmp', 'w', zipfile.ZIP_DEFLATED) as w:
        for p in parts:
            if not os.path.exists(p):
                continue
            with zipfile.ZipFile(p) as z:
                for i in z.infolist():
                    if i.filename not in names:
                        names.add(i.filename)
                        w.writestr(i, z.read(i))
    os.replace(out + '.tmp', out)


def merge_manifests(app_manifest, libs, out):
    ET.register_namespace('android', ANDROID)
    ET.register_namespace('tools', 'http://schemas.android.com/tools')
    tree_ = ET.parse(app_manifest)
    app = tree_.getroot().find('application')
    have = {e.get('{%s}name' % ANDROID) for e in app}
    for lib in libs:
        m = os.path.join(lib, 'AndroidManifest.xml')
        if not os.path.exists(m):
            continue
        root = ET.parse(m).getroot()
        pkg = root.get('package')
        la = root.find('application')
        for child in (la if la is not None else []):
            name = child.get('{%s}name' % ANDROID)
            if name and name.startswith('.'):
                child.set('{%s}name' % ANDROID, pkg + name)
                name = pkg + name
            if name in have:
                continue
            have.add(name)
            app.append(child)
    text = ET.tostring(tree_.getroot(), encoding='unicode').replace('${applicationId}', APP)
    open(out, 'w', encoding='utf-8').write('<?xml version="1.0" encoding="utf-8"?>\n' + text)


def copy_res(src, dst):
    for d, _, files in os.walk(src):
        for f in files:
            s = os.path.join(d, f)
            t = os.path.join(dst, os.path.relpath(s, src))
            os.makedirs(os.path.dirname(t), exist_ok=True)
            if f.endswith('.xml') and os.path.basename(d).startswith('values'):
                text = open(s, encoding='utf-8').read()
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
                text = re.sub(r'<attr name="android:lStar"\s*/>', '', text)
                open(t, 'w', encoding='utf-8').write(text)
            else:
                shutil.copyfile(s, t)


def resources(target, classpath):
    work = os.path.join(target, 'android')
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(work, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    libs = []
    for jar in classpath.split(os.pathsep):
        if jar.endswith('.jar'):
            unpack = jar[:-4] + '-aar'
            if os.path.isdir(unpack):
                libs.append(unpack)
    merged = os.path.join(work, 'AndroidManifest.xml')
    os.makedirs(work)
    merge_manifests(os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'), libs, merged)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', merged, '-I', FRAMEWORK,
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    packages = []
    for i, lib in enumerate(libs):
        res = os.path.join(lib, 'res')
        if os.path.isdir(res) and os.listdir(res):
            copy = os.path.join(work, 'res', str(i))
            copy_res(res, copy)
            cmd += ['-S', copy]
        if os.path.exists(os.path.join(lib, 'R.txt')):
            pkg = ET.parse(os.path.join(lib, 'AndroidManifest.xml')).getroot().get('package')
            if pkg and pkg != APP and pkg not in packages:
                packages.append(pkg)
    assets = os.path.join(work, 'assets')
    os.makedirs(assets)
    for lib in libs:
        if os.path.isdir(os.path.join(lib, 'assets')):
            shutil.copytree(os.path.join(lib, 'assets'), assets, dirs_exist_ok=True)
    apk = os.path.join(work, 'resources.ap_')
    cmd += ['--extra-packages', ':'.join(packages), '-A', assets, '-F', apk, '-J', gen]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.exit('aapt failed:\n' + r.stderr[-6000:])
    check_app_r(os.path.join(gen, *APP.split('.'), 'R.java'))
    for given in (APP, 'androidx.navigation.common', 'androidx.viewpager'):
        p = os.path.join(gen, *given.split('.'), 'R.java')
        if os.path.exists(p):
            os.remove(p)
    cfg = os.path.join(work, 'test-config', 'com', 'android', 'tools')
    os.makedirs(cfg)
    open(os.path.join(cfg, 'test_config.properties'), 'w').write(
        'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' % (merged, apk, APP))


def check_app_r(generated):
    """The given R.java stays the app's R: every id it names must be the one aapt gave."""
    given = open(os.path.join(ROOT, 'src', 'main', 'java', *APP.split('.'), 'R.java'), encoding='utf-8').read()
    made = open(generated, encoding='utf-8').read()
    def ids(text):
        out, kind = {}, None
        for line in text.splitlines():
            m = re.search(r'class (\w+)', line)
            if m:
                kind = m.group(1)
            m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
            if m:
                out[(kind, m.group(1))] = int(m.group(2), 16)
        return out
    g, m = ids(given), ids(made)
    bad = ['%s.%s given %#x, aapt %s' % (k[0], k[1], v, hex(m[k]) if k in m else 'none') for k, v in g.items() if m.get(k) != v]
    if bad:
        sys.exit('R.java ids differ from res/values/public.xml:\n' + '\n'.join(bad))


if __name__ == '__main__':
    cmd = sys.argv[1] if len(sys.argv) > 1 else ''
    if cmd == 'prepare':
        prepare()
    elif cmd == 'pins':
        pins()
    elif cmd == 'resources':
        resources(sys.argv[2], sys.argv[4] if sys.argv[3] == '-classpath' else sys.argv[3])
    else:
        sys.exit(__doc__)
