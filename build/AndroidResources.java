/*
 * Build step, run by Maven (generate-sources) as `java build/AndroidResources.java <basedir> <target>`.
 *
 * It does what the Android build would do before javac:
 *  - unpacks the AARs that copy-dependencies put in target/aar: their classes go to target/classes,
 *    their res/ to target/aar-res, with the few edits Debian's aapt (v1) needs for recent AARs;
 *  - unpacks the classes of the test AARs in target/test-aar (surefire adds those jars);
 *  - packages src/main/res, the libraries' res and src/main/assets with aapt into
 *    target/resources.ap_ and writes the libraries' R classes to target/generated-sources/r.
 *
 * The app's R.java keeps its ids through a res/values/public.xml written from it. R.java gives
 * "anim" the type id 1, which aapt only gives "attr", so aapt is given anim at the free type id 3
 * and the two type ids are swapped afterwards in the packaged table, in every compiled XML and in
 * the library R classes.
 */
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidResources {

    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final int STAGED_ANIM = 3;

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        Path classes = target.resolve("classes"), aarRes = target.resolve("aar-res");
        deleteTree(aarRes);
        Files.createDirectories(classes);

        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        Set<String> ids = new TreeSet<>();
        for (Path aar : list(target.resolve("aar"), ".aar")) {
            String name = aar.getFileName().toString().replace(".aar", "");
            Path res = aarRes.resolve(name).resolve("res");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || n.matches("libs/.*\\.jar")) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/") && !e.isDirectory() && keep(n)) {
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (n.startsWith("res/values")) {
                            data = fixValues(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        }
                        Path out = res.resolve(n.substring(4));
                        Files.createDirectories(out.getParent());
                        Files.write(out, data);
                    }
                }
                String rTxt = read(zip, "R.txt");
                if (!rTxt.isBlank()) {
                    Matcher m = Pattern.compile("(?m)^int id (\\w+) ").matcher(rTxt);
                    while (m.find()) ids.add(m.group(1));
                    Matcher p = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip, "AndroidManifest.xml"));
                    if (p.find() && !packages.contains(p.group(1))) packages.add(p.group(1));
                }
            }
            if (Files.isDirectory(res)) resDirs.add(res.toString());
        }
        for (Path aar : list(target.resolve("test-aar"), ".aar")) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                Files.copy(zip.getInputStream(zip.getEntry("classes.jar")),
                        Paths.get(aar.toString().replace(".aar", ".jar")), StandardCopyOption.REPLACE_EXISTING);
            }
        }

        // The app's res, staged with the ids of R.java pinned (anim at the free type id) and with the
        // libraries' ids declared: their layouts use @id/x before any @+id/x.
        Path appRes = target.resolve("app-res");
        deleteTree(appRes);
        copyTree(base.resolve("src/main/res"), appRes);
        Files.writeString(appRes.resolve("values/public.xml"),
                publicXml(base.resolve("src/main/java/com/solletor/dev/compass/R.java"), appRes, ids));

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-S", appRes.toString()));
        for (String r : resDirs) cmd.addAll(List.of("-S", r));
        cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString(), "-J", gen.toString(),
                "--custom-package", packages.get(0),
                "--extra-packages", String.join(":", packages.subList(1, packages.size())),
                "-F", apk.toString()));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        swapInApk(apk);
        try (Stream<Path> files = Files.walk(gen)) {
            for (Path java : files.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList())) {
                Matcher m = Pattern.compile("0x7f[0-9a-f]{6}").matcher(Files.readString(java));
                Files.writeString(java, m.replaceAll(
                        r -> String.format("0x%08x", swap(Integer.parseUnsignedInt(r.group().substring(2), 16)))));
            }
        }
    }

    /**
     * Pins every resource that R.java names and res/ defines at R.java's id, and declares every id
     * of R.java and of the libraries.
     */
    static String publicXml(Path rJava, Path res, Set<String> ids) throws IOException {
        Map<String, String> defined = new HashMap<>();     // type/R field name -> resource name
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String dir = f.getParent().getFileName().toString().split("-")[0];
                if (!dir.equals("values")) {
                    String name = f.getFileName().toString().split("\\.")[0];
                    defined.put(dir + "/" + name, name);
                    continue;
                }
                Matcher m = Pattern.compile("<(\\w+) name=\"([^\"]+)\"").matcher(Files.readString(f));
                while (m.find()) defined.put(m.group(1) + "/" + m.group(2).replace('.', '_'), m.group(2));
            }
        }
        StringBuilder xml = new StringBuilder("<resources>\n");
        String type = null;
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = Pattern.compile("class (\\w+) \\{").matcher(line);
            Matcher f = Pattern.compile("int (\\w+) = 0x7f(\\w{2})(\\w{4});").matcher(line);
            if (c.find()) type = c.group(1);
            if (!f.find()) continue;
            String name = f.group(1), typeId = type.equals("anim") ? "0" + STAGED_ANIM : f.group(2);
            if (type.equals("id")) ids.add(name);
            else if ((name = defined.get(type + "/" + name)) == null) continue;
            xml.append("    <public type=\"").append(type).append("\" name=\"").append(name)
                    .append("\" id=\"0x7f").append(typeId).append(f.group(3)).append("\"/>\n");
        }
        for (String id : ids) xml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        return xml.append("</resources>\n").toString();
    }

    /** Resource directories for API levels above the framework aapt links against are left out. */
    static boolean keep(String name) {
        Matcher m = Pattern.compile("^res/[^/]*-v(\\d+)/").matcher(name);
        return !m.find() || Integer.parseInt(m.group(1)) <= 29;
    }

    static String fixValues(String xml) {
        return xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                        "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
    }

    // ---- swapping the type ids 1 and STAGED_ANIM in the packaged resources ----

    static int swapType(int type) {
        return type == 1 || type == STAGED_ANIM ? type ^ 1 ^ STAGED_ANIM : type;
    }

    static int swap(int id) {
        return (id >>> 24) == 0x7f ? (id & 0xff00ffff) | swapType((id >>> 16) & 0xff) << 16 : id;
    }

    /** Res_value data types that hold a resource id: reference, attribute and their dynamic forms. */
    static void swapValue(ByteBuffer b, int at) {
        int type = b.get(at + 3) & 0xff;
        if (type == 1 || type == 2 || type == 7 || type == 8) b.putInt(at + 4, swap(b.getInt(at + 4)));
    }

    static void swapInApk(Path apk) throws IOException {
        Path tmp = apk.resolveSibling("resources.ap_.tmp");
        try (ZipFile in = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp.toFile()))) {
            for (ZipEntry e : Collections.list(in.entries())) {
                byte[] data = in.getInputStream(e).readAllBytes();
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) swapTable(b);
                else if (e.getName().endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003) swapXml(b);
                ZipEntry copy = new ZipEntry(e.getName());
                copy.setMethod(e.getMethod());
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCompressedSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                out.putNextEntry(copy);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    static void swapTable(ByteBuffer b) {
        int pkg = b.getShort(2);                     // after the table header
        pkg += b.getInt(pkg + 4);                    // after the global string pool
        int pkgEnd = pkg + b.getInt(pkg + 4);
        // Type names are looked up by id - 1: exchange the offsets of "attr" and "anim".
        int typeStrings = pkg + b.getInt(pkg + 268);
        int offsets = typeStrings + b.getShort(typeStrings + 2);
        int first = b.getInt(offsets);
        b.putInt(offsets, b.getInt(offsets + 4 * (STAGED_ANIM - 1)));
        b.putInt(offsets + 4 * (STAGED_ANIM - 1), first);
        for (int c = pkg + b.getShort(pkg + 2); c < pkgEnd; c += b.getInt(c + 4)) {
            int chunk = b.getShort(c);
            if (chunk != 0x0201 && chunk != 0x0202) continue;
            b.put(c + 8, (byte) swapType(b.get(c + 8) & 0xff));
            if (chunk != 0x0201) continue;
            int count = b.getInt(c + 12), entries = c + b.getInt(c + 16);
            for (int i = 0; i < count; i++) {
                int offset = b.getInt(c + b.getShort(c + 2) + 4 * i);
                if (offset == -1) continue;
                int entry = entries + offset;
                int size = b.getShort(entry), flags = b.getShort(entry + 2);
                if ((flags & 1) == 0) {
                    swapValue(b, entry + size);
                    continue;
                }
                b.putInt(entry + 8, swap(b.getInt(entry + 8)));          // parent style
                for (int m = 0, maps = b.getInt(entry + 12); m < maps; m++) {
                    int map = entry + size + 12 * m;
                    b.putInt(map, swap(b.getInt(map)));                  // attribute key
                    swapValue(b, map + 4);
                }
            }
        }
    }

    static void swapXml(ByteBuffer b) {
        for (int c = b.getShort(2); c < b.limit(); c += b.getInt(c + 4)) {
            int chunk = b.getShort(c), header = b.getShort(c + 2), size = b.getInt(c + 4);
            if (chunk == 0x0180) {                   // resource ids of the attribute names
                for (int i = c + header; i < c + size; i += 4) b.putInt(i, swap(b.getInt(i)));
            } else if (chunk == 0x0102) {            // start element: its attributes' values
                int ext = c + header;
                int start = b.getShort(ext + 8), step = b.getShort(ext + 10), count = b.getShort(ext + 12);
                for (int a = 0; a < count; a++) swapValue(b, ext + start + step * a + 12);
            }
        }
    }

    // ---- files ----

    static List<Path> list(Path dir, String suffix) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    static String read(ZipFile zip, String name) throws IOException {
        ZipEntry e = zip.getEntry(name);
        return e == null ? "" : new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
    }

    static void unjar(InputStream jar, Path into) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = into.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
