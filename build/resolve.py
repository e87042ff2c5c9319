#!/usr/bin/env python3
"""Resolves the Android libraries of android-deps.txt the way Gradle does (highest version wins,
'[x]' read as x, Gradle POM constraints applied where served), installs each AAR's classes.jar as the
jar of its coordinates in the local Maven repository, extracts res/ and R.txt for aapt, and installs
flat POMs (com.player:android-deps, com.player:android-test-deps) that pom.xml depends on."""
import os, re, sys, io, zipfile, urllib.request, xml.etree.ElementTree as ET
from concurrent.futures import ThreadPoolExecutor

CENTRAL = 'https://repo.maven.apache.org/maven2'
LOCAL = os.environ.get('M2_REPO', os.path.expanduser('~/.m2/repository'))
HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'target', 'aar')
pom_cache = {}


def path(g, a, v, ext):
    return f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}.{ext}"


def fetch(rel):
    local = os.path.join(LOCAL, rel)
    if os.path.exists(local):
        return open(local, 'rb').read()
    if os.path.exists(local + '.missing'):
        return None
    try:
        data = urllib.request.urlopen(f'{CENTRAL}/{rel}', timeout=60).read()
    except urllib.error.HTTPError as e:
        if e.code != 404:
            raise
        os.makedirs(os.path.dirname(local), exist_ok=True)
        open(local + '.missing', 'w').close()
        return None
    os.makedirs(os.path.dirname(local), exist_ok=True)
    open(local, 'wb').write(data)
    return data


def vkey(v):
    parts = re.split(r'[.\-]', v)
    return [(0, int(p), '') if p.isdigit() else (-1, 0, p) for p in parts] + [(0, -1, '')]


def clean(v):
    m = re.match(r'^[\[(]([^,\])]*)', v or '')
    return m.group(1) if m else v


def pom(g, a, v):
    key = (g, a, v)
    if key in pom_cache:
        return pom_cache[key]
    data = fetch(path(g, a, v, 'pom'))
    if data is None:
        pom_cache[key] = None
        return None
    root = ET.fromstring(re.sub(rb'\sxmlns="[^"]+"', b'', data, count=1))
    props, mgmt, parent = {}, {}, root.find('parent')
    if parent is not None:
        pp = pom(parent.findtext('groupId'), parent.findtext('artifactId'), parent.findtext('version'))
        if pp:
            props.update(pp['props'])
            mgmt.update(pp['mgmt'])
    gid = root.findtext('groupId') or (parent.findtext('groupId') if parent is not None else g)
    props.update({'project.version': v, 'version': v, 'pom.version': v, 'project.groupId': gid})
    for p in root.find('properties') or []:
        props[p.tag] = p.text or ''

    def interp(s):
        for _ in range(5):
            s = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s or '')
        return s

    def dep(d):
        return (interp(d.findtext('groupId')), interp(d.findtext('artifactId')), clean(interp(d.findtext('version'))),
                d.findtext('scope') or 'compile', d.findtext('optional') == 'true', d.findtext('type') or 'jar')

    constraints = []
    for d in root.findall('dependencyManagement/dependencies/dependency'):
        dg, da, dv, scope, _, typ = dep(d)
        if scope == 'import' and typ == 'pom':
            bom = pom(dg, da, dv)
            if bom:
                mgmt.update(bom['mgmt'])
        else:
            mgmt[(dg, da)] = dv
            constraints.append((dg, da, dv))
    deps = []
    for d in root.findall('dependencies/dependency'):
        dg, da, dv, scope, optional, _ = dep(d)
        if scope in ('compile', 'runtime') and not optional:
            deps.append((dg, da, dv or mgmt.get((dg, da))))
    gradle = b'published-with-gradle-metadata' in data
    pom_cache[key] = {'props': props, 'mgmt': mgmt, 'deps': deps, 'constraints': constraints if gradle else [],
                      'packaging': root.findtext('packaging') or 'jar'}
    return pom_cache[key]


def resolve(roots, pinned):
    selected, constraint = {}, {}
    queue = list(roots)
    while queue:
        g, a, v = queue.pop(0)
        ga = (g, a)
        if ga in pinned:
            v = pinned[ga]
        best = max([v, constraint.get(ga, v)], key=vkey)
        if ga in selected and vkey(selected[ga]) >= vkey(best):
            continue
        p = pom(g, a, best)
        if p is None:
            if best != v:
                best, p = v, pom(g, a, v)
            if p is None or (ga in selected and vkey(selected[ga]) >= vkey(v)):
                continue
        selected[ga] = best
        for cg, ca, cv in p['constraints']:
            if vkey(cv) > vkey(constraint.get((cg, ca), '0')):
                constraint[(cg, ca)] = cv
                if (cg, ca) in selected and vkey(cv) > vkey(selected[(cg, ca)]):
                    queue.append((cg, ca, cv))
        queue.extend(d for d in p['deps'] if d[2])
    for (g, a) in list(selected):  # Kotlin multiplatform: the -android variant wins over -jvm/-desktop
        for suffix in ('-jvm', '-desktop'):
            if a.endswith(suffix) and (g, a[:-len(suffix)] + '-android') in selected:
                del selected[(g, a)]
    return selected


def install(g, a, v):
    """Returns True when a jar for g:a:v stands in the local repository."""
    jar = os.path.join(LOCAL, path(g, a, v, 'jar'))
    aar_dir = os.path.join(OUT, f'{g}_{a}')
    if os.path.exists(jar) and (os.path.isdir(aar_dir) or not os.path.exists(jar + '.fromaar')):
        return True
    aar = fetch(path(g, a, v, 'aar'))
    if aar is None:
        return fetch(path(g, a, v, 'jar')) is not None
    z = zipfile.ZipFile(io.BytesIO(aar))
    names = z.namelist()
    os.makedirs(aar_dir, exist_ok=True)
    for n in names:
        if n.startswith('res/') or n in ('R.txt', 'AndroidManifest.xml'):
            target = os.path.join(aar_dir, n)
            if n.endswith('/'):
                continue
            os.makedirs(os.path.dirname(target), exist_ok=True)
            content = z.read(n)
            if n.startswith('res/values') and n.endswith('.xml'):  # aapt v1 can't read these two aapt2 forms
                content = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item name="\1" type="id"/>', content)
                content = re.sub(rb'<item name="android:lStar"[^<]*</item>|<attr name="android:lStar"\s*/>|android:lStar="[^"]*"', b'', content)
            open(target, 'wb').write(content)
    out = io.BytesIO()
    seen = set()
    with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as merged:
        jars = ['classes.jar'] if 'classes.jar' in names else []
        jars += [n for n in names if n.startswith('libs/') and n.endswith('.jar')]
        for j in jars:
            inner = zipfile.ZipFile(io.BytesIO(z.read(j)))
            for entry in inner.infolist():
                if entry.filename not in seen and not entry.is_dir():
                    seen.add(entry.filename)
                    merged.writestr(entry, inner.read(entry.filename))
    os.makedirs(os.path.dirname(jar), exist_ok=True)
    open(jar, 'wb').write(out.getvalue())
    open(jar + '.fromaar', 'w').close()
    return True


def flat_pom(artifact, coords):
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                   f'</exclusion></exclusions></dependency>\n' for g, a, v in coords)
    text = (f'<project><modelVersion>4.0.0</modelVersion><groupId>com.player</groupId><artifactId>{artifact}'
            f'</artifactId><version>1</version><packaging>pom</packaging><dependencies>\n{deps}</dependencies></project>\n')
    target = os.path.join(LOCAL, path('com.player', artifact, '1', 'pom'))
    os.makedirs(os.path.dirname(target), exist_ok=True)
    open(target, 'w').write(text)


def main():
    sections, pinned = {'main': [], 'test': []}, {}
    section = 'main'
    for line in open(os.path.join(HERE, 'android-deps.txt')):
        line = line.split('#')[0].strip()
        if line in ('[main]', '[test]'):
            section = line[1:-1]
        elif line.startswith('pin '):
            g, a, v = line[4:].split(':')
            pinned[(g, a)] = v
        elif line:
            sections[section].append(tuple(line.split(':')))
    main_sel = resolve(sections['main'], pinned)
    test_sel = resolve(sections['main'] + sections['test'], pinned)
    with ThreadPoolExecutor(8) as pool:
        ok = dict(zip(test_sel, pool.map(lambda ga: install(*ga, test_sel[ga]), test_sel)))
    main_coords = [(g, a, v) for (g, a), v in sorted(main_sel.items()) if ok.get((g, a)) and test_sel[(g, a)] == v]
    test_coords = [(g, a, v) for (g, a), v in sorted(test_sel.items()) if ok[(g, a)] and (g, a, v) not in main_coords]
    flat_pom('android-deps', main_coords)
    flat_pom('android-test-deps', test_coords)
    with open(os.path.join(OUT, 'packages.txt'), 'w') as f:  # library packages with resources, for aapt
        for (g, a), v in sorted(test_sel.items()):
            d = os.path.join(OUT, f'{g}_{a}')
            if os.path.exists(os.path.join(d, 'R.txt')) and os.path.getsize(os.path.join(d, 'R.txt')):
                m = re.search(rb'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml'), 'rb').read())
                f.write(f"{d} {m.group(1).decode()}\n")
    print(f'resolved {len(main_coords)} main and {len(test_coords)} test modules')


if __name__ == '__main__':
    main()
