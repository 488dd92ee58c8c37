// Maven puts no AAR on a class path. This unpacks each AAR dependency under target/aars, puts its
// classes.jar and libs/*.jar on the class path in its place, and has Debian's aapt package
// src/main/res with the AARs' res: R for the app and for each library package (target/generated-sources/r),
// and the resource .ap_ with its test_config.properties that Robolectric loads.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def build = new File(project.build.directory)
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true

def unzip = { File zip, File dest ->
    if (new File(dest, '.done').exists()) return
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dest, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { it << z.getInputStream(e) }
        }
    }
    new File(dest, '.done').text = ''
}

def resDirs = []
def assetDirs = []
def packages = []
def artifacts = new LinkedHashSet(project.artifacts)
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(build, "aars/${a.groupId}-${a.artifactId}")
    unzip(a.file, dir)
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = jarHandler
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { lib ->
        def extra = new DefaultArtifact(a.groupId, "${a.artifactId}-${lib.name}", a.version, a.scope, 'jar', null, jarHandler)
        extra.file = lib
        artifacts << extra
    }
    // AndroidX res repeats the support library's attributes in formats that clash with it, and
    // Debian's aapt can't read some of it; its packages get their R from the support names.
    def res = new File(dir, 'res')
    if (res.list() && !a.groupId.startsWith('androidx.')) resDirs << res
    // Assets such as libphonenumber's metadata, which it reads through the app's AssetManager.
    def assets = new File(dir, 'assets')
    if (assets.list()) assetDirs << assets
    def pkg = new groovy.xml.XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    if (pkg && !packages.contains(pkg)) packages << pkg
}
project.artifacts = artifacts

def gen = new File(build, 'generated-sources/r')
gen.mkdirs()
def ap = new File(build, 'resources.ap_')
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', manifest.path, '-I', project.properties['aapt.framework'],
           '-S', new File(project.basedir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
assetDirs.each { cmd += ['-A', it.path] }
cmd += ['--extra-packages', packages.join(':'), '-J', gen.path, '-F', ap.path]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) {
    throw new RuntimeException("aapt failed:\n" + err)
}
project.addCompileSourceRoot(gen.path)

def config = new File(build, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_resource_apk=${ap.path}\n" +
        "android_merged_manifest=${manifest.path}\n" +
        "android_custom_package=ixrotix.sos\n"
