/*
 * Android build glue for a plain Maven project (no Android SDK, no Gradle).
 *
 * Run by maven-scripting-plugin:eval at 'initialize', the first mojo of the build. Maven has
 * already resolved the dependencies *as declared* (it does so before the first mojo of a project,
 * whatever that mojo needs) - which is why every <type>aar</type> dependency carries a wildcard
 * exclusion in the pom: older POMs (Material, ...) name AARs without <type>, and Maven would look
 * for .jar files that do not exist. This script then:
 *
 *  1. resolves the real graph with Maven's own resolver (same repositories, same
 *     dependencyManagement, the wildcard exclusions of AAR dependencies dropped) plus two
 *     Gradle-isms Maven lacks: a dependency whose POM says <packaging>aar</packaging> is an AAR
 *     whatever its <type>, and the highest version of a module wins (not the nearest one),
 *     counting the version constraints that Gradle-published POMs carry as
 *     <dependencyManagement> (activity 1.13.0 -> activity-ktx 1.13.0); explicit versions
 *     (direct dependencies, the pom's dependencyManagement) still win;
 *  2. unpacks every AAR under target/aars/<groupId>/<artifactId>-<version>/ and rewrites the
 *     unpacked res/ for aapt v1 (Debian's aapt; AARs are made with aapt2);
 *  3. replaces the project's dependency list by that graph, flattened: one system-scoped
 *     dependency per AAR on its classes.jar (and libs/*.jar), every other node as a direct
 *     dependency without transitives; then has Maven resolve that list again, so the compile and
 *     test classpaths of all later plugins (kotlin, javac, surefire) are built the normal way;
 *  4. runs aapt over src/main/res + every AAR's res/ (the app first, then libraries before their
 *     dependencies) with --auto-add-overlay, against Debian's framework-res.apk (API 29): it
 *     writes the resource apk Robolectric loads (target/resources.ap_, assets included), the
 *     app's R.java (final ids) and the library R classes (non-final ids) from each AAR's R.txt;
 *  5. adds the generated R sources as a compile source root and publishes the android-all folder
 *     as the property robolectric.dependency.dir (for surefire's argLine).
 *
 * Logs: target/aars/dependency-tree.txt (the resolved graph), target/aapt/aapt-*.log.
 */
import org.apache.maven.RepositoryUtils
import org.apache.maven.model.Dependency as MavenDependency
import org.apache.maven.model.Exclusion
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.Artifact
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.collection.DependencyGraphTransformer
import org.eclipse.aether.graph.DependencyNode
import org.eclipse.aether.resolution.DependencyRequest

import java.security.MessageDigest
import java.util.zip.ZipFile

long t0 = System.currentTimeMillis()
// maven-scripting-plugin binds only `project` and `log`; the MavenSession (resolver, -D
// properties) comes from Maven's DefaultLegacySupport, which keeps it in a thread local.
def mavenSession = project.class.classLoader
        .loadClass('org.apache.maven.plugin.internal.DefaultLegacySupport')
        .getDeclaredConstructor().newInstance().session
// settings: -Dname=value, else <properties> of the pom, else the default
def prop = { String k, String dflt ->
    mavenSession.userProperties.getProperty(k) ?: project.properties.getProperty(k) ?: dflt
}
File base = project.basedir
File buildDir = new File(project.build.directory)
File aarRoot = new File(buildDir, 'aars')
File genDir = new File(buildDir, 'generated-sources/aapt')
File apk = new File(buildDir, prop('android.resource.apk.name', 'resources.ap_'))
File manifest = new File(base, prop('android.manifest', 'src/main/AndroidManifest.xml'))
File appRes = new File(base, prop('android.res', 'src/main/res'))
File appAssets = new File(base, prop('android.assets', 'src/main/assets'))
String aapt = prop('android.aapt', 'aapt')
String frameworkRes = prop('android.framework.res', '/usr/share/android-framework-res/framework-res.apk')
String appPackage = (manifest.text =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null }
if (!appPackage) throw new IllegalStateException("no package attribute in $manifest")

// ---------------------------------------------------------------- 1. resolve the graph
RepositorySystem system = mavenSession.container.lookup(RepositorySystem)
def baseSession = mavenSession.repositorySession
def typeRegistry = baseSession.artifactTypeRegistry
File localRepo = baseSession.localRepository.basedir

Map<String, String> packagingCache = [:]
def packagingOf = { Artifact a ->
    String key = "${a.groupId}:${a.artifactId}:${a.version}"
    if (!packagingCache.containsKey(key)) {
        def pomArtifact = new DefaultArtifact(a.groupId, a.artifactId, '', 'pom', a.version)
        File pom = new File(localRepo, baseSession.localRepositoryManager.getPathForLocalArtifact(pomArtifact))
        def m = pom.isFile() ? (pom.text =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/) : null
        packagingCache[key] = (m != null && m.find()) ? m.group(1) : 'jar'
    }
    packagingCache[key]
}
// Gradle-published POMs carry the module's version constraints (e.g. "activity-ktx must be
// 1.13.0 too") as <dependencyManagement>; Maven ignores those in dependencies' POMs.
Map<String, List<List<String>>> constraintsCache = [:]
def constraintsOf = { Artifact a ->
    String key = "${a.groupId}:${a.artifactId}:${a.version}"
    if (!constraintsCache.containsKey(key)) {
        def pomArtifact = new DefaultArtifact(a.groupId, a.artifactId, '', 'pom', a.version)
        File pom = new File(localRepo, baseSession.localRepositoryManager.getPathForLocalArtifact(pomArtifact))
        List<List<String>> found = []
        if (pom.isFile()) {
            def dm = pom.text =~ /(?s)<dependencyManagement>(.*?)<\/dependencyManagement>/
            if (dm.find()) (dm.group(1) =~ /(?s)<dependency>(.*?)<\/dependency>/).each { all, body ->
                def g = (body =~ /<groupId>\s*([^<\s]+)\s*</)
                def ar = (body =~ /<artifactId>\s*([^<\s]+)\s*</)
                def v = (body =~ /<version>\s*([^<\s]+)\s*</)
                if (g.find() && ar.find() && v.find() && !body.contains('<scope>import</scope>') && !(v.group(1) =~ /[\[\](),$]/))
                    found << [g.group(1), ar.group(1), v.group(1)]
            }
        }
        constraintsCache[key] = found
    }
    constraintsCache[key]
}
def ga = { Artifact a -> "${a.groupId}:${a.artifactId}".toString() }
def asAar = { Artifact a ->
    new DefaultArtifact(a.groupId, a.artifactId, a.classifier, 'aar', a.version,
            new HashMap<String, String>(a.properties) + [type: 'aar'], a.file)
}

// every parent -> child edge of the dirty (pre-mediation) graph, by groupId:artifactId;
// used to order resource overlays so that a library always comes before its dependencies
Map<String, Set<String>> edges = [:].withDefault { new LinkedHashSet<String>() }
// highest version of every groupId:artifactId anywhere in the dirty graph (Gradle semantics),
// including the versions the POMs asked for before dependency management replaced them
Map<String, String> highest = [:]
// highest version that a version constraint of any module in the graph asks for
Map<String, String> constrained = [:]
def newer = { String x, String y -> new org.apache.maven.artifact.versioning.ComparableVersion(x) > new org.apache.maven.artifact.versioning.ComparableVersion(y) }
Set<String> fixedTypes = [] as Set
def fixer = { DependencyNode root, ctx ->
    Set<DependencyNode> seen = Collections.newSetFromMap(new IdentityHashMap<DependencyNode, Boolean>())
    def visit
    visit = { DependencyNode n ->
        if (!seen.add(n)) return
        Artifact a = n.artifact
        if (a != null && a.extension == 'jar' && !a.classifier && packagingOf(a) == 'aar') {
            n.setArtifact(asAar(a))
            fixedTypes << ga(a)
        }
        if (n.artifact != null && n.version != null) {
            [n.version.toString(), n.data?.get('premanaged.version')].findAll { it }.each { String v ->
                String h = highest[ga(n.artifact)]
                if (h == null || newer(v, h)) highest[ga(n.artifact)] = v
            }
            constraintsOf(n.artifact).each { g, a2, v ->
                String k = "$g:$a2"
                if (!constrained.containsKey(k) || newer(v, constrained[k])) constrained[k] = v
            }
        }
        for (DependencyNode c : n.children) {
            if (n.artifact != null && c.artifact != null) edges[ga(n.artifact)] << ga(c.artifact)
            visit(c)
        }
    }
    visit(root)
    root
} as DependencyGraphTransformer

def session = new DefaultRepositorySystemSession(baseSession)
def mavenTransformer = baseSession.dependencyGraphTransformer   // Maven's conflict resolution (nearest wins)
session.setDependencyGraphTransformer({ DependencyNode root, ctx ->
    mavenTransformer.transformGraph(fixer.transformGraph(root, ctx), ctx)
} as DependencyGraphTransformer)

// An AAR dependency carries a wildcard exclusion in the pom only to keep Maven's own first
// resolution pass (which runs before any mojo, this one included) from following its POM; its
// real closure is computed here, so that wildcard is dropped for this resolution.
def isWildcard = { Exclusion e -> e.groupId == '*' && e.artifactId == '*' }
def declared = project.dependencies.collect { MavenDependency d ->
    if (d.type == 'aar' && d.exclusions.any(isWildcard)) {
        d = d.clone()
        d.exclusions = d.exclusions.findAll { !isWildcard(it) }
    }
    RepositoryUtils.toDependency(d, typeRegistry)
}
def managed = []
(project.dependencyManagement?.dependencies ?: []).each { MavenDependency md ->
    def d = RepositoryUtils.toDependency(md, typeRegistry)
    managed << d
    // older POMs reference AARs without <type>: let the managed version apply to those too
    if (d.artifact.extension == 'aar')
        managed << d.setArtifact(new DefaultArtifact(d.artifact.groupId, d.artifact.artifactId, d.artifact.classifier, 'jar', d.artifact.version))
}
// Maven mediates versions by "nearest wins"; AndroidX (built with Gradle) expects "highest
// wins" (e.g. appcompat -> savedstate 1.1.0 -> lifecycle-common 2.0.0 is nearer than the
// 2.3.1 everything else needs). So: collect, take the highest version seen for every
// groupId:artifactId, manage all transitive occurrences to it, collect again (until stable).
// Versions given explicitly (direct dependencies, the pom's dependencyManagement) still win.
Set<String> pinned = (project.dependencies + (project.dependencyManagement?.dependencies ?: []))
        .collect { "${it.groupId}:${it.artifactId}".toString() } as Set
def bothTypes = { String g, String a, String v ->
    ['jar', 'aar'].collect { ext -> new org.eclipse.aether.graph.Dependency(new DefaultArtifact(g, a, '', ext, v), null) }
}
// The probing passes skip Maven's conflict resolution (AndroidX POMs also pin siblings with
// exact ranges such as [2.6.1,2.6.1], which "nearest wins" cannot reconcile).
def probeSession = new DefaultRepositorySystemSession(session)
probeSession.setDependencyGraphTransformer(fixer)
probeSession.setConfigProperty('aether.dependencyManager.verbose', true)   // keeps 'premanaged.version'
List managedNow = managed
Map<String, String> lifted = [:]
for (int pass = 1; pass <= 6; pass++) {
    highest.clear()
    constrained.clear()
    def probe = new CollectRequest(declared, managedNow, project.remoteProjectRepositories)
    system.collectDependencies(probeSession, probe)
    Map<String, String> want = highest.findAll { k, hv -> !pinned.contains(k) }.collectEntries { k, hv ->
        String v = hv
        // a constraint only counts for a module that is in the graph anyway (as in Gradle)
        if (constrained.containsKey(k) && newer(constrained[k], v)) v = constrained[k]
        [(k): v]
    }
    if (want == lifted) break
    lifted = want
    managedNow = managed + lifted.collectMany { k, v -> def (g, a) = k.split(':'); bothTypes(g, a, v) }
}
edges.clear()
def collect = new CollectRequest(declared, managedNow, project.remoteProjectRepositories)
collect.setRootArtifact(RepositoryUtils.toArtifact(project.artifact))
def result = system.resolveDependencies(session, new DependencyRequest(collect, null))

// walk the mediated tree: pre-order list, and which nodes hang below an AAR
List<DependencyNode> preorder = []
Map<DependencyNode, Boolean> belowAar = new IdentityHashMap<>()
Set<DependencyNode> walked = Collections.newSetFromMap(new IdentityHashMap<DependencyNode, Boolean>())
def walk
walk = { DependencyNode n, boolean inAar ->
    for (DependencyNode c : n.children) {
        if (!walked.add(c)) continue
        preorder << c
        belowAar[c] = inAar
        walk(c, inAar || c.artifact.extension == 'aar')
    }
}
walk(result.root, false)

// the mediated tree, for humans: target/aars/dependency-tree.txt
aarRoot.mkdirs()
new File(aarRoot, 'dependency-tree.txt').withWriter { w ->
    Set<DependencyNode> printed = Collections.newSetFromMap(new IdentityHashMap<DependencyNode, Boolean>())
    def dump
    dump = { DependencyNode n, String indent ->
        for (DependencyNode c : n.children) {
            w << indent << c.artifact << ' [' << c.dependency.scope << ']' << (printed.add(c) ? '' : ' (seen)') << '\n'
            dump(c, indent + '  ')
        }
    }
    dump(result.root, '')
}

List<DependencyNode> aarNodes = preorder.findAll { it.artifact.extension == 'aar' }
Set<String> aarKeys = aarNodes.collect { ga(it.artifact) } as Set

// topological order of the AARs (dependents first); ties keep Maven's pre-order
Map<String, Integer> indeg = aarKeys.collectEntries { [(it): 0] }
aarKeys.each { k -> edges[k].each { c -> if (c != k && indeg.containsKey(c)) indeg[c]++ } }
List<DependencyNode> ordered = []
List<DependencyNode> pending = new ArrayList<>(aarNodes)
while (!pending.isEmpty()) {
    def next = pending.find { indeg[ga(it.artifact)] == 0 } ?: pending[0]   // cycle guard
    pending.remove(next)
    ordered << next
    edges[ga(next.artifact)].each { c -> if (indeg.containsKey(c)) indeg[c]-- }
}

// ---------------------------------------------------------------- 2. unpack AARs
// Debian's aapt is the old aapt (v1); AARs are built with aapt2, whose values syntax is a bit
// wider. Rewrite the unpacked copies (never the originals) so that aapt v1 accepts them.
String FIXUPS_VERSION = '3'
def fixValuesForAapt1 = { File resDir ->
    if (!resDir.isDirectory()) return
    resDir.eachDirMatch(~/values.*/) { File vdir ->
        vdir.eachFileMatch(~/.*\.xml/) { File f ->
            String t = f.getText('UTF-8')
            String u = t
                // <dimen name="x">30%</dimen>: aapt v1 only takes a fraction dimen with an explicit format
                .replaceAll(/<dimen(\s+name="[^"]+")\s*>\s*(-?[0-9.]+%p?)\s*<\/dimen>/, '<item type="dimen" format="fraction"$1>$2</item>')
                // <id name="x"/>  ->  <item type="id" name="x"/>
                .replaceAll(/<id(\s+name="[^"]+")\s*\/>/, '<item type="id"$1/>')
                .replaceAll(/<id(\s+name="[^"]+")\s*>\s*<\/id>/, '<item type="id"$1/>')
                // <attr format="dimension" name="android:translationX"/> inside a declare-styleable:
                // aapt v1 takes the format as a re-definition of the framework attribute
                .replaceAll(/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?name="android:[^"]+")/, '$1$2')
                .replaceAll(/(<attr\b[^>]*?name="android:[^"]+"[^>]*?)\s+format="[^"]*"/, '$1')
            if (u != t) f.setText(u, 'UTF-8')
        }
    }
    // aapt2 creates ids on first use; aapt v1 needs "@+id/" for a forward reference
    resDir.eachDirRecurse { File d ->
        if (d.name.startsWith('values')) return
        d.eachFileMatch(~/.*\.xml/) { File f ->
            String t = f.getText('UTF-8')
            String u = t.replace('="@id/', '="@+id/')
            if (u != t) f.setText(u, 'UTF-8')
        }
    }
}
def unpack = { Artifact a ->
    File dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.version}")
    File marker = new File(dir, '.unpacked')
    String stamp = "${a.file.length()}:${a.file.lastModified()}:fixups-${FIXUPS_VERSION}"
    if (!(marker.isFile() && marker.text == stamp)) {
        dir.deleteDir()
        dir.mkdirs()
        String root = dir.canonicalPath + File.separator
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().each { e ->
                File out = new File(dir, e.name)
                if (!out.canonicalPath.startsWith(root)) throw new IllegalStateException("bad zip entry ${e.name} in ${a.file}")
                if (e.directory) { out.mkdirs(); return }
                out.parentFile.mkdirs()
                out.withOutputStream { os -> zip.getInputStream(e).withCloseable { os << it } }
            }
        }
        fixValuesForAapt1(new File(dir, 'res'))
        marker.text = stamp
    }
    dir
}
Map<String, File> aarDirs = [:]
ordered.each { aarDirs[ga(it.artifact)] = unpack(it.artifact) }

// ---------------------------------------------------------------- 3. rewrite the dependencies
// Maven's second resolution must give exactly the graph resolved above: the declared AARs go,
// the other declared dependencies lose their transitives, and every other node is added as a
// direct dependency with the version and scope mediated here.
List<MavenDependency> deps = project.dependencies
deps.removeIf { it.type == 'aar' }
Set<String> declaredKeys = deps.collect { "${it.groupId}:${it.artifactId}".toString() } as Set
def noTransitives = { new Exclusion(groupId: '*', artifactId: '*') }
deps.each { d -> d.exclusions = [noTransitives()] }
def systemDep = { String g, String a, String v, File jar ->
    new MavenDependency(groupId: g, artifactId: a, version: v, type: 'jar', scope: 'system', systemPath: jar.absolutePath)
}
int systemJars = 0, plainJars = 0
ordered.each { n ->
    Artifact a = n.artifact
    File dir = aarDirs[ga(a)]
    File classes = new File(dir, 'classes.jar')
    if (classes.isFile()) { deps << systemDep(a.groupId, a.artifactId, a.version, classes); systemJars++ }
    File libs = new File(dir, 'libs')
    if (libs.isDirectory()) libs.listFiles().findAll { it.name.endsWith('.jar') }.sort().each { File j ->
        deps << systemDep(a.groupId, "${a.artifactId}__${j.name - '.jar'}", a.version, j); systemJars++
    }
}
preorder.findAll { it.artifact.extension != 'aar' && !declaredKeys.contains(ga(it.artifact)) }.each { n ->
    Artifact a = n.artifact
    String scope = n.dependency.scope ?: 'compile'
    // below an AAR, 'runtime' is mostly a KMP root POM pointing at its real -jvm/-android jar
    if (scope == 'runtime' && belowAar[n]) scope = 'compile'
    def d = new MavenDependency(groupId: a.groupId, artifactId: a.artifactId, version: a.version,
            classifier: a.classifier ?: null, type: a.extension, scope: scope)
    if (scope == 'system') d.systemPath = a.file.absolutePath
    d.exclusions = [noTransitives()]
    deps << d
    declaredKeys << ga(a)
    plainJars++
}
// Maven resolved the dependencies as declared before this mojo ran; a new (null) set of
// dependency artifacts makes it resolve the rewritten list again before the next mojo.
project.setDependencyArtifacts(null)
log.info("android: ${aarNodes.size()} AARs (${fixedTypes.size()} referenced as 'jar' by older POMs) -> ${systemJars} system jars, ${plainJars} plain jars added")

// ---------------------------------------------------------------- 4. aapt: R.java + resource apk
def manifestPackage = { File dir ->
    File mf = new File(dir, 'AndroidManifest.xml')
    def m = mf.isFile() ? (mf.text =~ /package\s*=\s*"([^"]+)"/) : null
    (m != null && m.find()) ? m.group(1) : null
}
def hasResources = { File dir ->
    File rtxt = new File(dir, 'R.txt')
    File res = new File(dir, 'res')
    (rtxt.isFile() && rtxt.length() > 0) || (res.isDirectory() && res.list().length > 0)
}
List<File> resDirs = [appRes] + ordered.collect { new File(aarDirs[ga(it.artifact)], 'res') }.findAll { it.isDirectory() && it.list().length > 0 }
List<File> assetDirs = ([appAssets] + ordered.collect { new File(aarDirs[ga(it.artifact)], 'assets') }).findAll { it.isDirectory() }
File symbols = new File(buildDir, 'aapt')
symbols.mkdirs()

List<String> includes = [frameworkRes]
def platformNode = preorder.find { it.artifact.groupId == 'org.robolectric' && it.artifact.artifactId == 'android-all' }

// One aapt run for the app package (final ids); then every library R class is written from that
// library's own R.txt with the ids of this build, non-final (as the Android Gradle plugin does).
List<String> cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path] +
        includes.collectMany { ['-I', it] } + resDirs.collectMany { ['-S', it.path] } +
        assetDirs.collectMany { ['-A', it.path] } + ['-J', genDir.path, '-F', apk.path, '--output-text-symbols', symbols.path]

// up-to-date check: the command lines + every app resource file (AAR dirs are immutable per version)
def md = MessageDigest.getInstance('SHA-256')
md.update(cmd.join('\u0000').bytes)
([manifest] + [appRes, appAssets].findAll { it.isDirectory() }.collectMany { d ->
    def fs = []; d.eachFileRecurse(groovy.io.FileType.FILES) { fs << it }; fs.sort()
}).each { File f -> md.update("${f.path}:${f.length()}:${f.lastModified()}\n".bytes) }
String fingerprint = md.digest().encodeHex().toString()
File stampFile = new File(symbols, '.fingerprint')
if (stampFile.isFile() && stampFile.text == fingerprint && apk.isFile() && genDir.isDirectory()) {
    log.info('android: aapt up to date')
} else {
    genDir.deleteDir(); genDir.mkdirs(); apk.delete(); stampFile.delete()
    long ta = System.currentTimeMillis()
    def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    String aaptOut = proc.inputStream.text
    int rc = proc.waitFor()
    new File(symbols, 'aapt.log').text = cmd.join(' ') + '\n\n' + aaptOut
    if (rc != 0) throw new IllegalStateException("aapt failed (exit $rc):\n${cmd.join(' ')}\n$aaptOut")
    log.info("android: aapt (R + ${apk.name}) in ${System.currentTimeMillis() - ta} ms")
    long tr = System.currentTimeMillis()
    // this build's ids: "type/name" -> [java type, value]
    Map<String, List<String>> ids = [:]
    new File(symbols, 'R.txt').eachLine('UTF-8') { String l ->
        def m = l =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
        if (m.matches()) ids["${m.group(2)}/${m.group(3)}".toString()] = [m.group(1), m.group(4)]
    }
    // package -> type -> symbol names, from each library's own R.txt
    Map<String, Map<String, Set<String>>> perPackage = [:].withDefault { [:].withDefault { new TreeSet<String>() } }
    int missing = 0
    ordered.each { n ->
        File dir = aarDirs[ga(n.artifact)]
        String pkg = manifestPackage(dir)
        if (!pkg || pkg == appPackage || !hasResources(dir)) return
        File rtxt = new File(dir, 'R.txt')
        if (rtxt.isFile()) {
            rtxt.eachLine('UTF-8') { String l ->
                def m = l =~ /^(int(?:\[\])?) (\w+) (\w+) /
                if (!m.find()) return
                String key = "${m.group(2)}/${m.group(3)}"
                if (ids.containsKey(key)) perPackage[pkg][m.group(2)] << m.group(3) else missing++
            }
        } else {   // no R.txt (very old AAR): give it every symbol
            ids.keySet().each { k -> def (t, nm) = k.split('/'); perPackage[pkg][t] << nm }
        }
    }
    perPackage.each { String pkg, Map<String, Set<String>> types ->
        File out = new File(genDir, pkg.replace('.', '/') + '/R.java')
        out.parentFile.mkdirs()
        out.withWriter('UTF-8') { w ->
            w << "/* Generated by src/build/android.groovy from the library's R.txt with this build's ids. */\n"
            w << "package $pkg;\n\npublic final class R {\n    private R() {}\n"
            types.each { String type, Set<String> names ->
                w << "\n    public static final class $type {\n        private $type() {}\n"
                names.each { String nm ->
                    def (jt, val) = ids["$type/$nm".toString()]
                    w << "        public static ${jt} ${nm} = ${val};\n"
                }
                w << "    }\n"
            }
            w << "}\n"
        }
    }
    log.info("android: ${perPackage.size()} library R classes from R.txt in ${System.currentTimeMillis() - tr} ms" +
            (missing ? " ($missing R.txt symbols not in this build's resources: skipped)" : ''))
    stampFile.text = fingerprint
}

// ---------------------------------------------------------------- 5. wire the generated sources
project.addCompileSourceRoot(genDir.path)
// where the android-all jar is (for Robolectric's offline LocalDependencyResolver; surefire's
// argLine reads it late as @{robolectric.dependency.dir}), wherever the local repository is
if (platformNode?.artifact?.file) project.properties.setProperty('robolectric.dependency.dir', platformNode.artifact.file.parent)
project.properties.setProperty('android.aars.count', String.valueOf(aarNodes.size()))
log.info("android: done in ${System.currentTimeMillis() - t0} ms")
return "android: ${aarNodes.size()} AARs"
