/*
 * Prepares the Android inputs of the build before Java compilation. main unpacks each main AAR
 * once into its own folder under aar-res. Each AAR's jars are merged into the classes folder, and
 * its rewritten res folder and manifest package are collected; test-only AARs contribute only
 * their classes. The app's own resources are then staged fresh, aapt packages them together with
 * every library res folder, and writeR reworks the generated R so each library package gets an R
 * of its own. The static base and build paths are set at the start of main and read by every later
 * step, so the other methods work only after that.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper run by Maven (exec-maven-plugin) before compiling:
 *  1. merges the classes of each AAR (classes.jar, libs/*.jar) into target/classes (test AARs into test-classes);
 *  2. stages the app's and the AARs' resources with the rewrites Debian's aapt1 needs, runs aapt, and writes R.
 * Arguments: basedir builddir aapt framework-res.apk
 */
public class BuildHelper {
    /**
     * Package of the app's own R; a library declaring this same package gets no separate R.
     */
    static final String APP = "com.valterel.kahunas";
    static Path base, build;

    /**
     * The steps run in a fixed order: unpack libraries, stage app resources, run aapt, rework R.
     * writeR needs the R.java that aapt has just written and the package list gathered while
     * unpacking.
     */
    public static void main(String[] a) throws Exception {
        base = Paths.get(a[0]);
        build = Paths.get(a[1]);
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // Main AARs go first and collect res folders and packages. A test AAR is unpacked into
        // test-classes only when aars/main holds no file of the same name, and it never
        // contributes resources.
        for (Path aar : list(build.resolve("aars/main"))) unpackAar(aar, build.resolve("classes"), resDirs, packages);
        for (Path aar : list(build.resolve("aars/test")))
            if (!Files.exists(build.resolve("aars/main").resolve(aar.getFileName()))) unpackAar(aar, build.resolve("test-classes"), null, null);
        Path appRes = build.resolve("app-res/res");
        // The whole app-res folder is removed first, so resources deleted from src/main/res do not
        // linger in the staged copy.
        deleteTree(appRes.getParent());
        copyRes(base.resolve("src/main/res"), appRes, false);
        Path rDir = build.resolve("generated-sources/r");
        deleteTree(rDir);
        Files.createDirectories(rDir);
        // -m writes R.java under package folders inside the -J folder, and --auto-add-overlay lets
        // later -S folders add resources the first one lacks. aapt gives earlier -S folders
        // precedence, so the app's staged res, listed first, wins over library resources of the
        // same name.
        List<String> cmd = new ArrayList<>(List.of(a[2], "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", a[3],
                "-S", appRes.toString()));
        // Library folders follow in the sorted order of their AAR files.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.addAll(List.of("-J", rDir.toString(), "-F", build.resolve("resources.ap_").toString()));
        // aapt's output goes to the build's own console; a non-zero exit stops the build before R
        // is touched.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new RuntimeException("aapt failed");
        writeR(rDir, packages);
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder yields no AARs; sorting keeps the -S order and the package list the
        // same from run to run.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) { return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    }

    static void unpackAar(Path aar, Path classes, List<Path> resDirs, List<String> packages) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = build.resolve("aar-res/" + name);
        // The stamp is named after the target folder, e.g. .done-classes or .done-test-classes, so
        // an AAR used for both is unpacked once per target. It is written last, so an interrupted
        // extraction is redone on the next run.
        Path stamp = dir.resolve(".done-" + classes.getFileName());
        Path res = dir.resolve("res");
        if (!Files.exists(stamp)) {
            // Stale extracted resources are cleared only when resources are being collected; test
            // unpacking never writes res.
            if (resDirs != null) deleteTree(res);
            Files.createDirectories(dir);
            Files.createDirectories(classes);
            // Stays empty when the AAR has no manifest, which leaves the package file empty and
            // the library without its own R.
            String manifest = "";
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (ZipInputStream in = new ZipInputStream(z.getInputStream(e))) { unzip(in, classes); }
                    } else if (n.equals("AndroidManifest.xml")) {
                        manifest = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    } else if (n.startsWith("res/") && !e.isDirectory() && resDirs != null) {
                        Path to = dir.resolve(n);
                        Files.createDirectories(to.getParent());
                        try (InputStream in = z.getInputStream(e)) { Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING); }
                    }
                }
            }
            // The first package="..." attribute found in the manifest text is taken as the
            // library's package.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            Files.writeString(dir.resolve("package"), m.find() ? m.group(1) : "");
            // Resources are rewritten once, at extraction; a stamped AAR's res folder is reused as
            // already rewritten.
            if (Files.isDirectory(res)) rewriteRes(res);
            Files.writeString(stamp, "");
        }
        if (resDirs == null) return;
        String pkg = Files.readString(dir.resolve("package"));
        // Empty packages, the app's own package and repeats are left out, so each library package
        // gets exactly one R.
        if (!pkg.isEmpty() && !pkg.equals(APP) && !packages.contains(pkg)) packages.add(pkg);
        if (Files.isDirectory(res)) resDirs.add(res);
    }

    static void unzip(ZipInputStream in, Path to) throws IOException {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // && binds tighter than ||, so directories are skipped, and so are META-INF signature
            // (.SF) files.
            if (e.isDirectory() || e.getName().startsWith("META-INF/") && e.getName().endsWith(".SF")) continue;
            Path f = to.resolve(e.getName()).normalize();
            // An entry whose normalized path falls outside the target folder, such as ../x.class,
            // is not written.
            if (!f.startsWith(to)) continue;
            Files.createDirectories(f.getParent());
            // The stream ends at the current entry, so only that entry's bytes are copied.
            Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The app's own resources: navigation graphs staged as xml (aapt1 has no navigation type). */
    static void copyRes(Path from, Path to, boolean lib) throws IOException {
        // With no source res folder an empty values folder is still created, so the -S folder
        // passed to aapt exists.
        if (!Files.isDirectory(from)) { Files.createDirectories(to.resolve("values")); return; }
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path rel = from.relativize(f);
                // The first path component is the resource folder, and a leading navigation
                // becomes xml; e.g. navigation-land/main.xml is staged as xml-land/main.xml.
                String folder = rel.getName(0).toString().replaceFirst("^navigation", "xml");
                Path out = to.resolve(folder).resolve(rel.subpath(1, rel.getNameCount()));
                Files.createDirectories(out.getParent());
                if (f.toString().endsWith(".xml")) {
                    // References are rewritten to match the renamed folder.
                    String t = Files.readString(f).replace("@navigation/", "@xml/");
                    // Outside values folders "@id/ becomes "@+id/, so an attribute such as
                    // layout_below="@id/title" also declares the id when no other file does.
                    if (!folder.startsWith("values")) t = t.replace("\"@id/", "\"@+id/");
                    Files.writeString(out, t);
                } else Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites that let aapt1 with API-29 framework-res read newer library resources. */
    static void rewriteRes(Path res) throws IOException {
        Map<String, String> macros = new HashMap<>();
        // Matches a whole macro definition plus the whitespace after it; group 1 is the name,
        // group 2 the text body.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
        for (Path d : dirs) {
            // A folder whose name ends in a version qualifier above 29, such as values-v31, is
            // removed; values-v29 and folders without a qualifier stay.
            Matcher v = Pattern.compile("-v(\\d+)$").matcher(d.getFileName().toString());
            if (v.find() && Integer.parseInt(v.group(1)) > 29) deleteTree(d);
        }
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
        // All macros are gathered before any file changes, so a macro defined in one file resolves
        // in every other.
        for (Path f : files) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2));
        }
        for (Path f : files) {
            String t = Files.readString(f), o = t;
            // Definitions are removed, and each @macro/name use is replaced by the macro's text as
            // plain string substitution.
            t = macro.matcher(t).replaceAll("");
            for (Map.Entry<String, String> e : macros.entrySet()) t = t.replace("@macro/" + e.getKey(), e.getValue());
            if (f.getParent().getFileName().toString().startsWith("values")) {
                t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // A percentage dimen, e.g. <dimen name="w">50%</dimen>, becomes a fraction-format
                // item with the same name and value; other dimens are untouched.
                t = t.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                // For attr tags naming an android: attribute, any format attribute is dropped from
                // the tag. quoteReplacement keeps a $ or backslash in the tag from being read as a
                // group reference.
                t = Pattern.compile("<attr [^>]*name=\"android:[^>]*>").matcher(t)
                        .replaceAll(r -> Matcher.quoteReplacement(r.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                t = t.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
            } else t = t.replace("\"@id/", "\"@+id/");
            // Only files whose text changed are written back.
            if (!t.equals(o)) Files.writeString(f, t);
        }
    }

    /** App R with open nested classes, and an R per library package whose nested classes extend the app's. */
    static void writeR(Path rDir, List<String> packages) throws IOException {
        Path appR = rDir.resolve(APP.replace('.', '/') + "/R.java");
        // Dropping final from the nested classes lets the library R classes written below extend
        // them.
        String r = Files.readString(appR).replace("public static final class ", "public static class ");
        Files.writeString(appR, r);
        List<String> nested = new ArrayList<>();
        // Collects the nested class names, such as string or id, after the rewrite.
        Matcher m = Pattern.compile("public static class (\\w+)").matcher(r);
        while (m.find()) nested.add(m.group(1));
        // For library package p this writes p/R.java, where each nested class extends the app's,
        // so library code naming its own R.string.x reaches the app's field through inheritance.
        // With no library packages, only the app R is changed.
        for (String p : packages) {
            StringBuilder b = new StringBuilder("package " + p + ";\npublic final class R {\n");
            for (String n : nested) b.append("  public static final class ").append(n).append(" extends ").append(APP).append(".R.").append(n).append(" {}\n");
            Path f = rDir.resolve(p.replace('.', '/') + "/R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, b.append("}\n").toString());
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order puts each child before its parent, so every folder is empty when
            // deleted; a missing path is a no-op.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
