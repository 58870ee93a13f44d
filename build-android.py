"""Links the app's and the libraries' resources with Debian's aapt (Android 10 framework) and prepares what
Robolectric needs: see shared ANDROID-BUILD.md. Run by build-android.sh from the project root."""
import glob, os, re, shutil, subprocess, zipfile
import xml.etree.ElementTree as ET

T = 'target/android'
GEN = 'target/generated-sources/android'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
AAPT_NS = 'http://schemas.android.com/aapt'
APP_PACKAGE = 'com.fendazo.aemetweather'
# Link order after the app: androidx and material first, then ActionBarSherlock, then the indicator.
LAST = ['actionbarsherlock', 'library-']


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/(\w+):', out))


def unpack_libraries():
    for d in (T + '/libs', GEN):
        shutil.rmtree(d, ignore_errors=True)
    libs = []
    for path in sorted(glob.glob(T + '/aars/*')):
        name = os.path.basename(path).rsplit('.', 1)[0]
        dest = T + '/libs/' + name
        with zipfile.ZipFile(path) as z:
            z.extractall(dest)
        if path.endswith('.apklib'):
            shutil.copytree(dest + '/src', GEN + '/apklib')
            ics = glob.glob(GEN + '/apklib/**/IcsLinearLayout.java', recursive=True)[0]
            text = open(ics).read().replace('private boolean hasDividerBeforeChildAt', 'protected boolean hasDividerBeforeChildAt')
            open(ics, 'w').write(text)
        for jar in [dest + '/classes.jar'] + glob.glob(dest + '/libs/*.jar'):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall('target/classes', [n for n in z.namelist() if not n.startswith('META-INF/')])
        package = ET.parse(dest + '/AndroidManifest.xml').getroot().get('package')
        libs.append({'name': name, 'dir': dest, 'package': package})
    libs.sort(key=lambda l: [l['name'].startswith(p) for p in LAST])
    return libs


def qualifier_too_new(folder):
    m = re.search(r'-v(\d+)$', folder)
    return m is not None and int(m.group(1)) >= 30


def clean_attributes(elem, known):
    for key in list(elem.attrib):
        if key.startswith('{%s}' % ANDROID_NS) and key.split('}')[1] not in known:
            del elem.attrib[key]
    for child in elem:
        clean_attributes(child, known)


def move_inline_resources(root, folder, base, out_res):
    """aapt 1 can't read <aapt:attr>: each becomes a file of its own, referenced by name."""
    count = [0]

    def walk(elem):
        for child in list(elem):
            if child.tag == '{%s}attr' % AAPT_NS:
                inner = list(child)[0]
                count[0] += 1
                name = '%s_inline_%d' % (base, count[0])
                kind = 'drawable' if folder.startswith('drawable') else folder.split('-')[0]
                write_xml(ET.ElementTree(inner), '%s/%s/%s.xml' % (out_res, folder, name))
                attr = child.get('name')
                if attr.startswith('android:'):
                    attr = '{%s}%s' % (ANDROID_NS, attr[8:])
                elem.set(attr, '@%s/%s' % (kind, name))
                elem.remove(child)
            else:
                walk(child)
    walk(root)


def write_xml(tree, path):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    tree.write(path, encoding='utf-8', xml_declaration=True)


def copy_res(src, dest, known, macros):
    for folder in sorted(os.listdir(src)):
        if qualifier_too_new(folder):
            continue
        for f in sorted(os.listdir(os.path.join(src, folder))):
            path = os.path.join(src, folder, f)
            out = os.path.join(dest, folder, f)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not f.endswith('.xml'):
                shutil.copy(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            for name, value in macros.items():
                text = text.replace('"@macro/%s"' % name, '"%s"' % value).replace('>@macro/%s<' % name, '>%s<' % value)
            if folder.startswith('layout'):
                text = re.sub(r'"@id/', '"@+id/', text)
            root = ET.fromstring(text)
            if folder.startswith('values'):
                fix_values(root, known)
            else:
                clean_attributes(root, known)
                move_inline_resources(root, folder, f[:-4], dest)
            write_xml(ET.ElementTree(root), out)


def fix_values(root, known):
    for elem in list(root):
        name = elem.get('name', '')
        if elem.tag == 'macro':
            root.remove(elem)
        elif elem.tag == 'id':
            elem.tag = 'item'
            elem.set('type', 'id')
        elif elem.tag == 'dimen' and (elem.text or '').strip().endswith('%'):
            elem.tag = 'item'
            elem.set('type', 'dimen')
            elem.set('format', 'fraction')
        elif elem.tag == 'attr' and name.startswith('android:') and name[8:] not in known:
            root.remove(elem)
        elif elem.tag == 'style':
            for item in list(elem):
                n = item.get('name', '')
                if n.startswith('android:') and n[8:] not in known:
                    elem.remove(item)
        elif elem.tag == 'declare-styleable':
            seen = set()
            for attr in list(elem):
                n = attr.get('name', '')
                if n in seen or (n.startswith('android:') and n[8:] not in known):
                    elem.remove(attr)
                    continue
                seen.add(n)
                if n.startswith('android:'):
                    attr.attrib.pop('format', None)
                    for c in list(attr):
                        attr.remove(c)


def values_files(res_dirs):
    for d in res_dirs:
        for path in sorted(glob.glob(d + '/values*/*.xml')):
            yield path


def merge_attrs(res_dirs):
    """An attr defined in several places keeps one definition: the union of its formats and values."""
    definitions = {}
    order = []
    trees = {}
    for path in values_files(res_dirs):
        tree = ET.parse(path)
        trees[path] = tree
        root = tree.getroot()
        places = [(root, a) for a in root.findall('attr')]
        for styleable in root.findall('declare-styleable'):
            places += [(styleable, a) for a in styleable.findall('attr')]
        for parent, attr in places:
            name = attr.get('name')
            if name.startswith('android:'):
                continue
            if name not in definitions:
                definitions[name] = {'formats': [], 'values': {}, 'kind': None}
                order.append(name)
            d = definitions[name]
            for fmt in (attr.get('format') or '').split('|'):
                if fmt and fmt not in d['formats']:
                    d['formats'].append(fmt)
            for child in attr:
                d['kind'] = child.tag
                d['values'].setdefault(child.get('name'), child.get('value'))
    written = set()
    for path, tree in trees.items():
        root = tree.getroot()
        for attr in list(root.findall('attr')):
            name = attr.get('name')
            if name.startswith('android:'):
                continue
            if name in written:
                root.remove(attr)
                continue
            written.add(name)
            define(attr, definitions[name])
        for styleable in root.findall('declare-styleable'):
            for attr in styleable.findall('attr'):
                name = attr.get('name')
                if name.startswith('android:'):
                    continue
                for c in list(attr):
                    attr.remove(c)
                attr.attrib.pop('format', None)
                if name not in written:
                    written.add(name)
                    define(attr, definitions[name])
        tree.write(path, encoding='utf-8', xml_declaration=True)


def define(attr, d):
    for c in list(attr):
        attr.remove(c)
    attr.attrib.pop('format', None)
    formats = [f for f in d['formats'] if f not in ('enum', 'flags')]
    if formats:
        attr.set('format', '|'.join(formats))
    for name, value in d['values'].items():
        ET.SubElement(attr, d['kind'], {'name': name, 'value': value})


def collect_macros(libs):
    macros = {}
    for lib in libs:
        for path in glob.glob(lib['dir'] + '/res/values*/*.xml'):
            for m in ET.parse(path).getroot().findall('macro'):
                macros[m.get('name')] = (m.text or '').strip()
    return macros


def read_symbols(path):
    symbols = {}
    for line in open(path):
        parts = line.split(' ', 3)
        symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_library_r(lib, final):
    """The library's own R: its symbols with the final ids. In styleable arrays framework attrs keep their
    public ids (also those that aapt 1 does not know), the library's attrs take their final ids, and the
    arrays are re-sorted and re-indexed, as the Android Gradle plugin does."""
    symbols = read_symbols(lib['dir'] + '/R.txt')
    arrays = {}
    for (kind, name), (jtype, value) in symbols.items():
        if jtype == 'int[]':
            arrays[name] = [v.strip() for v in value.strip('{} ').split(',') if v.strip()]
    entries = {}
    for (kind, name), (jtype, value) in symbols.items():
        if kind == 'styleable' and jtype == 'int':
            array = max((a for a in arrays if name.startswith(a + '_')), key=len)
            attr = name[len(array) + 1:]
            old = arrays[array][int(value)]
            new = '0x%08x' % int(old, 16) if attr.startswith('android_') else final.get(('attr', attr), (None, None))[1]
            entries[name] = (array, new)
    ordered = {a: sorted({new for array, new in entries.values() if array == a and new}) for a in arrays}
    types = {}
    for (kind, name), (jtype, value) in symbols.items():
        if jtype == 'int[]':
            value = 'new int[] { %s }' % ', '.join(ordered[name])
        elif kind == 'styleable':
            array, target = entries[name]
            if target is None:
                continue
            value = str(ordered[array].index(target))
        elif (kind, name) in final:
            value = final[(kind, name)][1]
        else:
            continue
        types.setdefault(kind, []).append((name, jtype, value))
    lines = ['package %s;' % lib['package'], '', 'public final class R {']
    for kind in sorted(types):
        lines.append('  public static final class %s {' % kind)
        for name, jtype, value in sorted(types[kind]):
            lines.append('    public static final %s %s = %s;' % (jtype, name, value))
        lines.append('  }')
    lines.append('}')
    path = '%s/r/%s/R.java' % (GEN, lib['package'].replace('.', '/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w').write('\n'.join(lines) + '\n')


def main():
    known = framework_attrs()
    libs = unpack_libraries()
    macros = collect_macros(libs)
    shutil.rmtree(T + '/res', ignore_errors=True)
    res_dirs = [T + '/res/app']
    copy_res('src/main/res', res_dirs[0], known, macros)
    for lib in libs:
        if os.path.isdir(lib['dir'] + '/res'):
            dest = T + '/res/' + lib['name']
            copy_res(lib['dir'] + '/res', dest, known, macros)
            if os.path.isdir(dest):
                res_dirs.append(dest)
    merge_attrs(res_dirs)
    extra = [l['package'] for l in libs if not os.path.exists(l['dir'] + '/R.txt')]
    os.makedirs(GEN + '/r', exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-J', GEN + '/r',
               '--output-text-symbols', T, '-F', T + '/resources.ap_']
    for d in res_dirs:
        command += ['-S', d]
    if extra:
        command += ['--extra-packages', ':'.join(extra)]
    subprocess.run(command, check=True)
    final = {(k, n): (t, v) for (k, n), (t, v) in read_symbols(T + '/R.txt').items()}
    for lib in libs:
        if os.path.exists(lib['dir'] + '/R.txt') and lib['package'] != APP_PACKAGE:
            write_library_r(lib, final)
    config = 'target/test-classes/com/android/tools'
    os.makedirs(config, exist_ok=True)
    with open(config + '/test_config.properties', 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.abspath('src/main/AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.abspath(T + '/resources.ap_'))
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    main()
