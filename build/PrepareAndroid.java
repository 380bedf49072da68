// Build step (JDK only), run by exec-maven-plugin at generate-sources: Maven puts no AAR on a class path,
// so this unzips each AAR's classes.jar (and libs/*.jar) into the class folder, keeps its res/, and runs
// Debian's aapt over the app's resources and theirs, writing the R classes and the resource package.
// Arguments: aarDir classesDir testAarDir testClassesDir manifest resDir genDir apkOut extraPackages
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * All work happens in main in a fixed order: every AAR is unpacked first, because aapt needs their
 * res folders and package names and the class folders must hold their classes.
 */
public class PrepareAndroid {
    public static void main(String[] args) throws Exception {
        Path aarDir = Paths.get(args[0]), classes = Paths.get(args[1]);
        Path testAarDir = Paths.get(args[2]), testClasses = Paths.get(args[3]);
        Path manifest = Paths.get(args[4]), res = Paths.get(args[5]), gen = Paths.get(args[6]), apk = Paths.get(args[7]);
        // The extra packages start from the comma-split ninth argument, and each AAR's package is
        // appended unless it is already there, so aapt writes an R class for every library whose
        // resources it merges.
        List<String> packages = new ArrayList<>(Arrays.asList(args[8].split(",")));
        List<Path> aarRes = new ArrayList<>();
        for (Path aar : list(aarDir)) {
            // Each AAR unpacks beside itself, e.g. lib-1.0.aar into aarDir/unpacked/lib-1.0, and
            // its res folder is merged from there.
            Path out = aarDir.resolve("unpacked").resolve(aar.getFileName().toString().replace(".aar", ""));
            unzip(Files.newInputStream(aar), out, null);
            unpackJars(out, classes);
            String pkg = packageOf(out.resolve("AndroidManifest.xml"));
            if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
            if (Files.isDirectory(out.resolve("res"))) aarRes.add(out.resolve("res"));
        }
        // Test AARs only add classes, to the test class folder; aapt never sees their resources or
        // packages.
        for (Path aar : list(testAarDir)) {
            Path out = testAarDir.resolve("unpacked").resolve(aar.getFileName().toString().replace(".aar", ""));
            unzip(Files.newInputStream(aar), out, null);
            unpackJars(out, testClasses);
        }
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", apk.toString(), "-S", res.toString()));
        // The app's res is the first -S: aapt prefers the leftmost folder on a conflict, and
        // --auto-add-overlay lets later folders add resources the app lacks.
        for (Path r : aarRes) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // Any non-zero exit fails the build, with the full command in the message.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);
    }

    /**
     * A missing folder gives an empty list; sorting keeps the unpack order the same on every run.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (var s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
        }
    }

    static void unpackJars(Path aar, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aar.resolve("classes.jar"))) jars.add(aar.resolve("classes.jar"));
        if (Files.isDirectory(aar.resolve("libs"))) jars.addAll(jarsIn(aar.resolve("libs")));
        // classes.jar goes first and a later jar overwrites same-named files; META-INF entries are
        // always left out.
        for (Path jar : jars) unzip(Files.newInputStream(jar), classes, "META-INF/");
    }

    static List<Path> jarsIn(Path dir) throws IOException {
        try (var s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(".jar")).toList();
        }
    }

    static String packageOf(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Only the first package attribute in the text counts; no manifest or no match gives null,
        // and that AAR adds no package.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static void unzip(InputStream in, Path to, String skipPrefix) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (skipPrefix != null && e.getName().startsWith(skipPrefix)) continue;
                Path target = to.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves the target folder, such as ../x, are
                // skipped.
                if (!target.startsWith(to)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
