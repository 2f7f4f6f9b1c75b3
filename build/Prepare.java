/*
 * Runs the steps in a fixed order, all driven by main. First it unpacks and patches each AAR, then
 * builds the framework supplement, runs aapt over the app's res and the library res, writes the
 * library R classes, copies the sources together with the generated R files into main-src, and
 * finally writes the test config. main sets the static base and target paths first, and
 * frameworkSupplement, libraryRs and copySources read them, so those methods cannot run before
 * main. Each AAR is unpacked once, guarded by a .done marker, and the supplement apk is reused
 * while it exists. r-gen and main-src are wiped and rebuilt on every run, and any failing aapt
 * call aborts the whole build through run's exception.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (generate-sources): what the Android Gradle plugin would do for this project.
 * 1. Unpacks the AARs that maven-dependency-plugin copied to target/aars, expands their classes into
 *    target/classes (test-only AARs into target/test-classes) and makes their res readable for aapt 1.
 * 2. Compiles src/main/res and the AARs' res with Debian's aapt into target/resources.ap_ and R.java for
 *    com.melvetor.stepsapp and com.my.hi.steps; writes each library package's R from its R.txt with the
 *    app's final ids.
 * 3. Copies src/main/java, less the files that README.md lists as left out, to target/main-src.
 * 4. Writes com/android/tools/test_config.properties for Robolectric's binary resources.
 * Usage: java build/Prepare.java BASEDIR ANDROID_ALL_JAR
 */
public class Prepare {
    /**
     * Set once by main from the first argument. They stay null until then.
     */
    static Path base, target;
    /**
     * Passed to aapt as the first -I. frameworkSupplement also dumps it to learn which attrs and
     * colours it already defines. The file must exist on the build machine.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Written as android_custom_package in the test config. libraryRs skips it, together with the
     * extra package, because aapt writes their R classes itself through -J.
     */
    static final String APP_PACKAGE = "com.melvetor.stepsapp";

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        // Any AAR in aars/all whose file name is not in this set counts as test-only. Its classes
        // go to test-classes, and its res never reaches aapt.
        Set<String> mainAars = names(target.resolve("aars/main"));
        Map<String, Path> resDirs = new TreeMap<>();
        Map<String, String> packages = new TreeMap<>();
        for (String aar : names(target.resolve("aars/all"))) {
            // The unpack folder is named after the AAR file without .aar. For example, foo-1.0.aar
            // unpacks to target/aar/foo-1.0.
            Path dir = target.resolve("aar/" + aar.replace(".aar", ""));
            // The .done marker is written only after every step below succeeds. An AAR whose
            // unpack failed partway is therefore unpacked again on the next run, and deleting the
            // marker forces a fresh unpack.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(target.resolve("aars/all/" + aar), dir);
                Path classes = target.resolve(mainAars.contains(aar) ? "classes" : "test-classes");
                // classes.jar and any jars under libs are expanded straight into the class output
                // folder. Entries replace existing files of the same path, so when classes clash,
                // the AAR that comes last in name order wins.
                if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classes);
                if (Files.isDirectory(dir.resolve("libs")))
                    for (String jar : names(dir.resolve("libs"))) unzip(dir.resolve("libs/" + jar), classes);
                // Runs only on the first unpack, before .done is written, because fixValues
                // rewrites the res files in place.
                if (Files.isDirectory(dir.resolve("res"))) fixValues(dir);
                Files.writeString(dir.resolve(".done"), "");
            }
            // This runs on every pass, even for AARs unpacked earlier, so packages and resDirs are
            // complete each time. readString throws if an AAR has no AndroidManifest.xml. Only the
            // first package= match in the manifest is used.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            // An AAR gets a library R only when it has both a package attribute and an R.txt.
            if (m.find() && Files.exists(dir.resolve("R.txt"))) packages.put(aar, m.group(1));
            // Only main AARs contribute res to aapt.
            if (Files.isDirectory(dir.resolve("res")) && mainAars.contains(aar)) resDirs.put(aar, dir.resolve("res"));
        }
        // Built before the aapt call because it is passed as the second -I.
        Path supplement = frameworkSupplement(args[1]);
        Path gen = target.resolve("r-gen");
        // r-gen is cleared so that R files of packages no longer present do not linger and get
        // copied by copySources.
        deleteTree(gen);
        Files.createDirectories(gen);
        // aapt takes the first -S folder that defines a resource, reading left to right, so the
        // app's own res wins over every AAR. --auto-add-overlay lets the later folders add
        // resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-I", supplement.toString(), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", gen.toString(),
                "--extra-packages", "com.my.hi.steps", "-S", base.resolve("src/main/res").toString()));
        // Dependents before their dependencies: material overrides appcompat, appcompat core.
        List<String> order = new ArrayList<>(resDirs.keySet());
        // List.sort is stable, so AARs of equal rank keep the TreeMap's name order. Example:
        // material sorts first with rank 0, then appcompat 1, core-splashscreen 2, any other
        // androidx.core AAR 3, and everything else 4.
        order.sort(Comparator.comparingInt(Prepare::rank));
        for (String aar : order) { cmd.add("-S"); cmd.add(resDirs.get(aar).toString()); }
        // -A is passed only when the assets folder exists, but the test config below names it in
        // every case.
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        run(cmd);
        // Must run after aapt, because libraryRs reads the gen/R.txt that aapt writes.
        libraryRs(gen, packages);
        // Runs after libraryRs so the library R files are already in gen when gen is copied.
        copySources(gen);
        // Lives under test-classes, so the file sits on the test classpath at this resource path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Returns the index of the first prefix the AAR name starts with, or 4 when none matches; a
     * lower number sorts earlier. The core-splashscreen prefix is checked before androidx.core.,
     * so that AAR ranks 2, not 3.
     */
    static int rank(String aar) {
        String[] first = {"com.google.android.material.", "androidx.appcompat.appcompat-", "androidx.core.core-splashscreen", "androidx.core."};
        for (int i = 0; i < first.length; i++) if (aar.startsWith(first[i])) return i;
        return first.length;
    }

    /** aapt 1 cannot read four things that aapt2 writes into AAR values: rewrite them. */
    static void fixValues(Path dir) throws IOException {
        // Collects the name from each "int id name value" line of R.txt, for example foo from "int
        // id foo 0x0". Each of these ids is then declared again in a values file below, so aapt 1
        // finds every id that the library's R lists.
        Set<String> ids = new TreeSet<>();
        if (Files.exists(dir.resolve("R.txt")))
            for (String line : Files.readAllLines(dir.resolve("R.txt")))
                if (line.startsWith("int id ")) ids.add(line.split(" ")[2]);
        try (Stream<Path> files = Files.walk(dir.resolve("res"))) {
            // Only .xml files whose parent folder name starts with values are touched, which also
            // covers qualified folders such as values-v21.
            for (Path f : files.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String s = Files.readString(f), t = s;
                // This line handles the self-closing form of <id>, and the next line handles the
                // empty open-and-close form. Both become <item type="id">.
                t = t.replaceAll("<id name=(\"[^\"]+\")\\s*/>", "<item type=\"id\" name=$1/>");
                t = t.replaceAll("<id name=(\"[^\"]+\")\\s*>\\s*</id>", "<item type=\"id\" name=$1/>");
                // Removes the format attribute from attrs in the android: namespace. This line
                // handles format after name, and the next line handles format before it.
                t = t.replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]+\"", "$1");
                t = t.replaceAll("<attr format=\"[^\"]+\" (name=\"android:[^\"]+\")", "<attr $1");
                // Example: <dimen name="x">50%</dimen> becomes <item name="x" type="dimen"
                // format="fraction">50%</item>. Only plain digits and dots before the % match.
                t = t.replaceAll("<dimen name=(\"[^\"]+\")>([0-9.]+%)</dimen>", "<item name=$1 type=\"dimen\" format=\"fraction\">$2</item>");
                // Only files that changed are written back.
                if (!t.equals(s)) Files.writeString(f, t);
            }
        }
        // Nothing is written when R.txt lists no ids or when the AAR has no plain res/values
        // folder.
        if (!ids.isEmpty() && Files.isDirectory(dir.resolve("res/values"))) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
            Files.writeString(dir.resolve("res/values/zz-declared-ids.xml"), sb.append("</resources>\n"));
        }
    }

    /** The public attrs and colours of android-all 15 that framework-res (API 29) lacks, as a second -I. */
    static Path frameworkSupplement(String androidAll) throws Exception {
        // Once supplement.apk exists, the dump and the rebuild are skipped. A different
        // android-all jar only takes effect after the framework-supplement folder is deleted.
        Path dir = target.resolve("framework-supplement"), apk = dir.resolve("supplement.apk");
        if (Files.exists(apk)) return apk;
        Set<String> known = new HashSet<>();
        // Stdout and stderr are merged, and the whole output is read before waitFor.
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        // Builds keys such as attr/name or color/name, the same form used for the android.R fields
        // below.
        Matcher m = Pattern.compile("android:(attr|color)/(\\w+):").matcher(new String(p.getInputStream().readAllBytes()));
        while (m.find()) known.add(m.group(1) + "/" + m.group(2));
        p.waitFor();
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // The null parent means android.R is loaded from the android-all jar alone, not from this
        // program's classpath.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{Paths.get(androidAll).toUri().toURL()}, null)) {
            for (String type : List.of("attr", "color")) {
                for (Field f : loader.loadClass("android.R$" + type).getFields()) {
                    int id = f.getInt(null);
                    // Skips names that framework-res already has, and fields whose top 16 bits are
                    // not 0x0101 for attr or 0x0106 for color. Example: 0x01010570 >>> 16 is
                    // 0x0101, so an attr with that id is kept.
                    if (known.contains(type + "/" + f.getName()) || (id >>> 16) != (type.equals("attr") ? 0x0101 : 0x0106)) continue;
                    // Each kept field gets a placeholder definition, with colours set to #000000,
                    // plus a public entry that pins the id it has in android-all.
                    pub.append(type.equals("attr") ? "  <attr name=\"" + f.getName() + "\"/>\n"
                            : "  <color name=\"" + f.getName() + "\">#000000</color>\n");
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, f.getName(), id));
                }
            }
        }
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("res/values/public.xml"), pub.append("</resources>\n"));
        // The manifest declares the package android. The aapt call below builds the apk with -x,
        // the same as the pinned public ids expect.
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    /** Each library package's R, holding the names of its R.txt with the app's final values. */
    static void libraryRs(Path gen, Map<String, String> packages) throws IOException {
        // Keys are "type name", such as "id foo". The value is the whole line of the app's R.txt,
        // so the app's final id is carried over.
        Map<String, String> app = new HashMap<>();
        for (String line : Files.readAllLines(gen.resolve("R.txt"))) {
            // A limit of 4 keeps an int[] value such as "{ 0x1, 0x2 }" whole in parts[3].
            String[] parts = line.split(" ", 4);
            app.put(parts[1] + " " + parts[2], line);
        }
        Map<String, TreeSet<String>> byPackage = new TreeMap<>();
        for (Map.Entry<String, String> e : packages.entrySet()) {
            // aapt writes these two packages' R classes itself.
            if (e.getValue().equals(APP_PACKAGE) || e.getValue().equals("com.my.hi.steps")) continue;
            // AARs that share a package merge into one sorted set, so a name shared by both
            // appears once.
            Set<String> lines = byPackage.computeIfAbsent(e.getValue(), k -> new TreeSet<>());
            for (String line : Files.readAllLines(target.resolve("aar/" + e.getKey().replace(".aar", "") + "/R.txt"))) {
                String[] parts = line.split(" ", 4);
                // Library names that the app's R lacks are dropped, and lines with fewer than 4
                // parts are skipped.
                if (parts.length == 4 && app.containsKey(parts[1] + " " + parts[2])) lines.add(app.get(parts[1] + " " + parts[2]));
            }
        }
        for (Map.Entry<String, TreeSet<String>> e : byPackage.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : e.getValue()) {
                String[] parts = line.split(" ", 4);
                // For int[] values, the braces are stripped, the rest is trimmed and one pair of
                // braces is put back, giving a Java array initializer.
                String value = parts[0].equals("int[]") ? "{ " + parts[3].replaceAll("[{}]", "").trim() + " }" : parts[3];
                // Fields are grouped by resource type into nested classes. The TreeMap sorts the
                // classes by type name, and inside each class the fields follow the set's line
                // order.
                types.computeIfAbsent(parts[1], k -> new StringBuilder())
                        .append("    public static ").append(parts[0]).append(' ').append(parts[2]).append(" = ").append(value).append(";\n");
            }
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : types.entrySet())
                sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            // Written into gen under the package path, where copySources picks it up.
            Path file = gen.resolve(e.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.append("}\n"));
        }
    }

    /** src/main/java less the README's left-out list (lines "- `path` ..."; a path ending in / is a folder). */
    static void copySources(Path gen) throws IOException {
        List<String> leftOut = new ArrayList<>();
        // (?m) makes ^ match at each line start, so every README line beginning with - and a
        // backtick adds the backticked text, wherever that line sits in the file.
        Matcher m = Pattern.compile("(?m)^- `([^`]+)`").matcher(Files.readString(base.resolve("README.md")));
        while (m.find()) leftOut.add(m.group(1));
        Path src = base.resolve("src/main/java"), out = target.resolve("main-src");
        // Rebuilt from scratch on every run, so files removed from src or newly left out do not
        // remain.
        deleteTree(out);
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Backslashes become slashes, so README paths also match on Windows.
                String rel = src.relativize(f).toString().replace('\\', '/');
                // Example: "ui/" leaves out every file under ui, while "ui/Main.kt" leaves out
                // only that one file.
                if (leftOut.stream().anyMatch(l -> l.endsWith("/") ? rel.startsWith(l) : rel.equals(l))) continue;
                Files.createDirectories(out.resolve(rel).getParent());
                Files.copy(f, out.resolve(rel));
            }
        }
        try (Stream<Path> files = Files.walk(gen)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList())) {
                Path to = out.resolve(gen.relativize(f));
                Files.createDirectories(to.getParent());
                // REPLACE_EXISTING lets a generated R replace a file of the same path copied from
                // src.
                Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Returns bare file names, sorted. A missing folder gives an empty set instead of an error.
     */
    static Set<String> names(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new TreeSet<>();
        try (Stream<Path> s = Files.list(dir)) { return s.map(p -> p.getFileName().toString()).collect(Collectors.toCollection(TreeSet::new)); }
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Skips folder entries, the jar manifest, signature files and module-info.class.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/.*\\.(SF|RSA|DSA)") || n.endsWith("module-info.class")) continue;
                // Entries whose normalized path lands outside the destination, such as ../x, are
                // skipped.
                Path out = to.resolve(n).normalize();
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void run(List<String> cmd) throws Exception {
        // inheritIO sends the tool's output to this console. A non-zero exit throws with the full
        // command line.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
