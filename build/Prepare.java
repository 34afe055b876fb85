// 构建辅助程序（只用 JDK），由 exec-maven-plugin 在 generate-sources 阶段运行：java build/Prepare.java <项目根目录>
// 1. 解包 target/aars、target/test-aars 中的 AAR 到 target/aar-unpacked/<名字>；
// 2. 把 classes.jar 与 libs/*.jar 的内容放进 target/classes（测试专用的进 target/test-classes），
//    并对每个 class 做 Jetifier 式的常量池改名（android/support/... -> AndroidX）；
// 3. 把 values XML 里 aapt1 不认识的 <id name="x"/> 改成 <item type="id" name="x"/>；
// 4. 运行 aapt 生成 R.java（应用和每个带资源的库）与 target/resources.ap_；
// 5. 写 Robolectric 的 com/android/tools/test_config.properties。
// 每次构建都全部重做。

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Turns the AARs Maven has copied into target into plain build inputs for a JDK-only Android
 * build, and fails the build if any class still names an unmapped support class. main clears
 * aar-unpacked and sorts the AARs into main and test-only. Each AAR is unpacked, its jars are
 * copied into a classes directory and its values XML is patched. After all copying, main rewrites
 * class constant pools, checks the leftover names, then runs aapt and writes the test config. main
 * must set the static root and target first. unzip, rename and main share classNames and
 * leftovers, so the helpers only work inside one main run, in that order.
 */
public class Prepare {
    /**
     * Used only for android_custom_package in the test config; aapt is not given it.
     */
    static final String APP_PACKAGE = "com.brarolia.ptx";
    /**
     * Passed to aapt with -I so resources can refer to framework attributes and styles; this
     * absolute path must exist on the machine running the build.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    // SmartRefreshLayout 2.1.0 用到的旧 support 类 -> AndroidX / material 的类（android/support/annotation/* 另行处理）
    static final Map<String, String> JETIFY = Map.ofEntries(
            Map.entry("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"),
            Map.entry("android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity"),
            Map.entry("android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager"),
            Map.entry("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"),
            Map.entry("android/support/v4/view/NestedScrollingChild", "androidx/core/view/NestedScrollingChild"),
            Map.entry("android/support/v4/view/NestedScrollingChildHelper", "androidx/core/view/NestedScrollingChildHelper"),
            Map.entry("android/support/v4/view/NestedScrollingParent", "androidx/core/view/NestedScrollingParent"),
            Map.entry("android/support/v4/view/NestedScrollingParentHelper", "androidx/core/view/NestedScrollingParentHelper"),
            Map.entry("android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView"),
            Map.entry("android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"),
            Map.entry("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
            Map.entry("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"),
            Map.entry("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"),
            Map.entry("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"),
            Map.entry("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"));
    /**
     * Matches a whole internal name including any $ inner part, and stops at ;, ( or any other
     * non-word character. So in (Landroid/support/v4/view/ViewPager$OnPageChangeListener;)V the
     * match is android/support/v4/view/ViewPager$OnPageChangeListener.
     */
    static final Pattern SUPPORT_NAME = Pattern.compile("android/support/[\\w/$]+");
    /**
     * Only a self-closing id element whose single attribute is name matches, e.g. <id
     * name="header"/>; an id with more attributes or with a body is left as it is.
     */
    static final Pattern SHORT_ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * find() takes the first package attribute in the manifest text without parsing the XML.
     */
    static final Pattern MANIFEST_PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

    /**
     * Set once at the start of main; every other method resolves its paths against these.
     */
    static Path root, target;
    static final Set<String> classNames = new HashSet<>();        // 解出来的所有类（内部名），用于检查漏改的 support 名字
    /**
     * A TreeMap so the error lists names sorted; putIfAbsent keeps only the first class seen for
     * each name.
     */
    static final Map<String, String> leftovers = new TreeMap<>(); // 未映射的 support 名字 -> 出现在哪个类

    public static void main(String[] args) throws Exception {
        // With no argument the working directory is the project root.
        root = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
        target = root.resolve("target");
        Path unpacked = target.resolve("aar-unpacked");
        // Only the unpacked copies are cleared, so an AAR removed from target/aars leaves no res
        // directory behind for aapt.
        deleteTree(unpacked);

        List<Path> mainAars = list(target.resolve("aars"), ".aar");
        // A test AAR with the same file name as a main one is skipped, so each library is unpacked
        // and copied once, into target/classes.
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        List<Path> testAars = new ArrayList<>();
        for (Path p : list(target.resolve("test-aars"), ".aar"))
            if (!mainNames.contains(p.getFileName().toString())) testAars.add(p);

        List<Path> resDirs = new ArrayList<>();
        List<String> extraPackages = new ArrayList<>();
        // Main AARs go first, so resDirs lists main library resources before test-only ones, and
        // that order carries into aapt's -S list.
        for (boolean test : new boolean[] {false, true}) {
            Path classesOut = target.resolve(test ? "test-classes" : "classes");
            for (Path aar : test ? testAars : mainAars) {
                // e.g. foo-1.2.aar unpacks to aar-unpacked/foo-1.2.
                String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
                Path dir = unpacked.resolve(name);
                unzip(Files.readAllBytes(aar), dir, null);
                // classes.jar 和 libs/*.jar 的内容 -> classes 目录
                List<Path> jars = new ArrayList<>(list(dir.resolve("libs"), ".jar"));
                // classes.jar is copied first; jars in libs are copied after it and overwrite any
                // entry with the same path.
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(0, dir.resolve("classes.jar"));
                for (Path jar : jars) unzip(Files.readAllBytes(jar), classesOut, Prepare::keepJarEntry);
                // 资源：修正 values XML，记下 res 目录和库的包名（运行时库类要读自己的 R）
                Path res = dir.resolve("res");
                if (Files.isDirectory(res)) {
                    // Patches the unpacked copy in place, before aapt reads it.
                    fixValuesXml(res);
                    resDirs.add(res);
                }
                Path rTxt = dir.resolve("R.txt");
                // Only libraries with a non-empty R.txt get their manifest package into
                // --extra-packages, so aapt also writes an R class in that package; each package
                // is listed once.
                if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                    Matcher m = MANIFEST_PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                    if (m.find() && !extraPackages.contains(m.group(1))) extraPackages.add(m.group(1));
                }
            }
        }
        // Rewriting runs after every jar is copied, so it sees the final file for each class path,
        // not one that a later jar replaced.
        jetifyAll(target.resolve("classes"));
        jetifyAll(target.resolve("test-classes"));
        // 允许剩下的 support 名字指向 classpath 上确实存在的类，其余一律报错
        leftovers.keySet().removeIf(n -> classNames.contains(n));
        if (!leftovers.isEmpty())
            throw new IllegalStateException("未映射的 android/support 名字（请加进 JETIFY）：" + leftovers);

        // Must follow fixValuesXml; writeTestConfig then points at the resources.ap_ this
        // produces.
        runAapt(resDirs, extraPackages);
        writeTestConfig();
    }

    // ---------- AAR / jar ----------

    static boolean keepJarEntry(String name) {
        // Skips META-INF entries except service registrations and .kotlin_module files, e.g.
        // META-INF/MANIFEST.MF is dropped but META-INF/services/x and META-INF/foo.kotlin_module
        // are kept.
        return !name.startsWith("META-INF/") || name.startsWith("META-INF/services/") || name.endsWith(".kotlin_module");
    }

    /**
     * Reads the archive from memory. A null filter keeps every entry. Parent directories are made
     * from each file path, so directory entries are skipped.
     */
    static void unzip(byte[] zip, Path out, java.util.function.Predicate<String> filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (filter != null && !filter.test(e.getName()))) continue;
                Path f = out.resolve(e.getName()).normalize();
                // After normalize, an entry such as ../x resolves outside out and is rejected
                // instead of written.
                if (!f.startsWith(out)) throw new IOException("非法条目 " + e.getName());
                Files.createDirectories(f.getParent());
                // Copies only to the end of the current entry; REPLACE_EXISTING lets a later jar
                // overwrite an earlier file.
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
                if (e.getName().endsWith(".class"))
                    classNames.add(e.getName().substring(0, e.getName().length() - 6));
            }
        }
    }

    static void fixValuesXml(Path res) throws IOException {
        for (Path f : walk(res)) {
            // Only .xml files whose parent directory name starts with values, such as values or
            // values-zh, are patched.
            if (!f.getParent().getFileName().toString().startsWith("values") || !f.toString().endsWith(".xml")) continue;
            String s = Files.readString(f);
            // e.g. <id name="header"/> becomes <item type="id" name="header"/>; a file is written
            // back only if something changed.
            String t = SHORT_ID.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
            if (!t.equals(s)) Files.writeString(f, t);
        }
    }

    // ---------- Jetifier：改写 class 常量池里的 CONSTANT_Utf8 ----------

    static void jetifyAll(Path classesDir) throws IOException {
        // A classes directory that was never created, e.g. when no jar was copied there, is
        // skipped.
        if (!Files.isDirectory(classesDir)) return;
        for (Path f : walk(classesDir)) {
            if (!f.toString().endsWith(".class")) continue;
            byte[] b = Files.readAllBytes(f);
            // The path relative to classesDir identifies the class in the leftovers report.
            byte[] j = jetify(b, classesDir.relativize(f).toString());
            // jetify returns the very same array when nothing changed, so the reference check
            // leaves untouched files unwritten.
            if (j != b) Files.write(f, j);
        }
    }

    /** 返回改写后的 class；没有要改的就原样返回同一个数组。 */
    static byte[] jetify(byte[] cls, String where) throws IOException {
        // ISO-8859-1 maps every byte to one char, so this is a byte-level search; a class without
        // that text is returned untouched.
        if (!new String(cls, java.nio.charset.StandardCharsets.ISO_8859_1).contains("android/support/")) return cls;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(cls));
        ByteArrayOutputStream bos = new ByteArrayOutputStream(cls.length + 256);
        DataOutputStream out = new DataOutputStream(bos);
        out.writeInt(in.readInt());     // magic
        out.writeInt(in.readInt());     // minor + major
        // The count is one more than the number of entries and slot 0 is unused, hence the loop
        // starts at 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // readUTF and writeUTF use the class file's modified UTF-8 with a two-byte length,
                // so a renamed string is written with its new length.
                case 1 -> out.writeUTF(rename(in.readUTF(), where));              // Utf8
                // Integer, Float, field, method and interface-method refs, NameAndType, Dynamic
                // and InvokeDynamic are each four bytes and are copied unchanged.
                case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
                case 5, 6 -> { out.writeLong(in.readLong()); i++; }               // Long/Double 占两格
                // Class, String, MethodType, Module and Package each hold a two-byte index.
                case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
                // MethodHandle is a one-byte kind followed by a two-byte index.
                case 15 -> { out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); }
                // Without a known tag the entry length is unknown, so parsing cannot go on.
                default -> throw new IOException(where + ": 未知常量池标记 " + tag);
            }
        }
        // Fields, methods and attributes refer to the pool by index, and no index moves, so they
        // stay valid unchanged.
        in.transferTo(out);             // 常量池之后的部分原样保留
        out.flush();
        return bos.toByteArray();
    }

    /**
     * Replaces every support name inside one string, so a descriptor or generic signature with
     * several names is handled in a single pass.
     */
    static String rename(String s, String where) {
        if (!s.contains("android/support/")) return s;
        Matcher m = SUPPORT_NAME.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String name = m.group(), outer = name, inner = "";
            int d = name.indexOf('$');
            // Only the outer class is looked up and the $ part is reattached, e.g.
            // android/support/v7/widget/RecyclerView$Adapter becomes
            // androidx/recyclerview/widget/RecyclerView$Adapter.
            if (d >= 0) { outer = name.substring(0, d); inner = name.substring(d); }
            // The annotation package moves by prefix, e.g. android/support/annotation/NonNull
            // becomes androidx/annotation/NonNull; every other name needs an exact JETIFY key.
            String mapped = outer.startsWith("android/support/annotation/")
                    ? "androidx/annotation/" + outer.substring("android/support/annotation/".length())
                    : JETIFY.get(outer);
            // An unmapped name stays as it was and is reported under its full name, inner part
            // included, which main then checks against classNames.
            if (mapped == null) { leftovers.putIfAbsent(name, where); mapped = outer; }
            // quoteReplacement is needed because a $ in an inner name would otherwise be read as a
            // group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(mapped + inner));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ---------- aapt 与 Robolectric 配置 ----------

    static void runAapt(List<Path> libRes, List<String> extraPackages) throws Exception {
        Path rDir = target.resolve("generated-sources/r");
        deleteTree(rDir);
        Files.createDirectories(rDir);   // aapt 不会自己建 -J 目录
        // -m writes R.java into package directories under -J and -f overwrites output.
        // --auto-add-overlay lets a later -S directory add resources instead of only overriding
        // ones already defined.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", root.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK_RES,
                "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Path appRes = root.resolve("src/main/res");
        if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));   // 应用的 res 在前（先出现者优先）
        for (Path r : libRes) cmd.addAll(List.of("-S", r.toString()));
        // Colon-separated, e.g. a.b:c.d; aapt writes the same R class into each listed package.
        if (!extraPackages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", extraPackages)));
        // inheritIO sends aapt's output to the build log; waitFor blocks until it exits.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt 失败：" + String.join(" ", cmd));
    }

    static void writeTestConfig() throws IOException {
        // Under test-classes the file is on the test classpath as
        // com/android/tools/test_config.properties.
        Path f = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        Properties p = new Properties();
        p.setProperty("android_merged_manifest", root.resolve("src/main/AndroidManifest.xml").toString());
        p.setProperty("android_resource_apk", target.resolve("resources.ap_").toString());
        p.setProperty("android_custom_package", APP_PACKAGE);
        try (Writer w = Files.newBufferedWriter(f)) { p.store(w, "written by build/Prepare.java"); }
    }

    // ---------- 小工具 ----------

    static List<Path> list(Path dir, String suffix) throws IOException {
        // A missing directory gives an empty list, so an absent aars, test-aars or libs directory
        // is fine.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorted so the copy order, and with it the -S order, is the same on every build.
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    static List<Path> walk(Path dir) throws IOException {
        // Only regular files are returned, so callers never see directories.
        try (Stream<Path> s = Files.walk(dir)) { return s.filter(Files::isRegularFile).collect(Collectors.toList()); }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before their parent, since a directory must be empty
            // before it can be deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
