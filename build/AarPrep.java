// Build step run by Maven (exec-maven-plugin, phase generate-sources) with the JDK's
// single-file source launcher:  java build/AarPrep.java --key value ...
//
// Maven resolves AARs but puts none on a class path and knows nothing of res/.  This step:
//  1. reads the AAR files Maven resolved (maven-dependency-plugin:build-classpath lists);
//  2. explodes each AAR into target/aapt/exploded/<artifactId-version>/;
//  3. extracts classes.jar (and libs/*.jar) of every main AAR into target/classes and of every
//     test-only AAR (androidx.test:monitor, ...) into target/test-classes, so that javac and
//     surefire see them (files extracted by the previous run are deleted first);
//  4. rewrites the aapt2-only constructs in the res/ values that aapt v1 rejects (see sanitize);
//  5. runs Debian's aapt (v1) once: app res/ + every AAR res/, linked against the API 29
//     framework-res.apk; writes R.java for the app package and, via --extra-packages, for every
//     AAR package whose R some AAR class references (same ids everywhere), and the resource APK
//     (binary AndroidManifest.xml + resources.arsc + compiled XML) that Robolectric reads;
//  6. copies the app manifest next to the APK (android_merged_manifest).
// Nothing is redone when no input changed (stamp file).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * main drives a single pass, and every helper reads the shared static opt map that main fills
 * first: req reads required keys, sanitize reads max-api and digest hashes the whole map. Inputs
 * are hashed first, and only when that hash differs from the stored stamp does the run go on: it
 * clears the previous outputs, explodes and extracts the AARs, rewrites each res/ set, builds and
 * runs one aapt command and writes a report. The stamp is written as the very last step. A run
 * that stops midway (die ends the JVM with status 1) therefore leaves no stamp and is redone in
 * full next time. Aar wraps one exploded archive and supplies its jars, its manifest package and
 * the R packages its classes use.
 */
public class AarPrep {
  static final Map<String, String> opt = new LinkedHashMap<>();

  public static void main(String[] args) throws Exception {
    // Arguments are read in key/value pairs and a leading -- is stripped, so "--work target/aapt"
    // stores work=target/aapt. A trailing argument without a value is ignored, and a repeated key
    // keeps its last value.
    for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
    long t0 = System.nanoTime();
    Path work = Paths.get(req("work"));
    Path gen = Paths.get(req("gen"));
    Path classes = Paths.get(req("classes"));
    Path testClasses = Paths.get(req("test-classes"));
    Path manifest = Paths.get(req("manifest"));
    Path appRes = Paths.get(req("res"));
    // assets is optional: null means the app adds no -A directory and digest skips it.
    Path assets = opt.containsKey("assets") ? Paths.get(opt.get("assets")) : null;
    Path framework = Paths.get(req("framework"));
    String aapt = opt.getOrDefault("aapt", "aapt");
    // The resource APK has a fixed place under work; if it is missing, the up-to-date check fails
    // even when the stamp matches.
    Path apk = work.resolve("resources.ap_");

    if (!Files.isRegularFile(framework)) {
      die("framework-res.apk not found at " + framework
          + " -- apt-get install aapt android-framework-res (as .ci/run does)");
    }
    List<Path> mainAars = readList(Paths.get(req("aars")));
    Set<Path> mainSet = new HashSet<>(mainAars);
    // Entries of the test list that are also in the main list are dropped, so an AAR needed by
    // both is exploded once and its classes go only to the main class directory.
    List<Path> testAars = readList(Paths.get(req("test-aars"))).stream()
        .filter(p -> !mainSet.contains(p)).collect(Collectors.toList()); // test-only ones

    // ---- up-to-date check -------------------------------------------------------------
    String stamp = digest(mainAars, testAars, manifest, appRes, assets, framework,
        opt.containsKey("self") ? Paths.get(opt.get("self")) : null, aapt);
    // The stamp covers the AAR paths, the manifest, the framework APK, the file given by --self,
    // every file under res/ and assets, the aapt command and all options (see digest).
    Path stampFile = work.resolve("stamp.txt");
    // Skipping needs the same stamp and every output still in place: the APK, the gen directory
    // and each file named in both extraction lists. Deleting the class directories alone therefore
    // forces a full run.
    if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp) && Files.exists(apk)
        && Files.isDirectory(gen) && allExist(work.resolve("extracted-main.txt"))
        && allExist(work.resolve("extracted-test.txt"))) {
      System.out.println("[AarPrep] up to date (" + (System.nanoTime() - t0) / 1_000_000 + " ms)");
      return;
    }
    // The stamp is removed before any work, so a run that fails after this point can never look up
    // to date.
    Files.deleteIfExists(stampFile);

    // ---- explode, extract classes ------------------------------------------------------
    Files.createDirectories(work);
    // Files from the previous extraction are deleted one by one from their recorded paths, because
    // the class directories also hold classes compiled from the project's own sources.
    deleteListed(work.resolve("extracted-main.txt"));
    deleteListed(work.resolve("extracted-test.txt"));
    deleteTree(work.resolve("exploded"));
    // gen is wiped whole, so R.java files of packages that are no longer referenced disappear.
    deleteTree(gen);
    Files.createDirectories(gen);
    List<Aar> main = explode(mainAars, work.resolve("exploded"));
    List<Aar> test = explode(testAars, work.resolve("exploded"));
    List<String> extractedMain = new ArrayList<>(), extractedTest = new ArrayList<>();
    int nMain = 0, nTest = 0;
    // extractClasses appends every written path to the list but counts only .class entries, so
    // nMain counts classes while extractedMain also holds resource files.
    for (Aar a : main) nMain += a.extractClasses(classes, extractedMain);
    for (Aar a : test) nTest += a.extractClasses(testClasses, extractedTest);
    Files.write(work.resolve("extracted-main.txt"), extractedMain);
    Files.write(work.resolve("extracted-test.txt"), extractedTest);

    // ---- res/ -------------------------------------------------------------------------
    int fixed = 0;
    // Main AARs come first, then test-only ones, and each list is sorted by file name (readList).
    // This order fixes the -S order below and so decides which AAR wins a duplicate resource.
    List<Aar> all = concat(main, test);
    // The exploded copies are rewritten in place; the sum counts files written plus directories
    // dropped.
    for (Aar a : all) fixed += sanitize(a.dir.resolve("res"));
    String appPackage = packageOf(manifest);
    if (appPackage == null) die("no package=\"...\" in " + manifest + " (aapt v1 needs it)");

    Set<String> aarPackages = new TreeSet<>();
    Set<String> referenced = new TreeSet<>();
    for (Aar a : all) {
      if (a.pkg != null) aarPackages.add(a.pkg);
      referenced.addAll(a.referencedRPackages());
      if (a.pkg != null && Files.isDirectory(a.dir.resolve("src"))) referenced.add(a.pkg); // apklib: sources use its R
    }
    // extra is the set of referenced packages that some AAR manifest declares, minus the app
    // package, which aapt already covers through -M. Example: a class that references
    // androidx/appcompat/R$styleable, together with an AAR whose manifest says
    // package="androidx.appcompat", adds androidx.appcompat.
    TreeSet<String> extra = new TreeSet<>(referenced);
    extra.retainAll(aarPackages);
    extra.remove(appPackage);

    // aapt v1 precedence: with several -S, the FIRST directory that has a resource wins
    // (the others are overlays added with --auto-add-overlay).  So: the app's res/ first,
    // then the AARs.
    // No --no-crunch: it also skips compiling .9.png files (no npTc chunk), and under NATIVE
    // graphics appcompat's 9-patches then load as plain BitmapDrawables.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", framework.toString()));
    if (Files.isDirectory(appRes)) {
      Path appResCopy = work.resolve("app-res"); // the app's res/ gets the same rewrites, on a copy
      // The copy is rebuilt from scratch on every run, so rewrites from an earlier run or files
      // since deleted from res/ never carry over.
      deleteTree(appResCopy);
      copyTree(appRes, appResCopy);
      fixed += sanitize(appResCopy);
      cmd.addAll(List.of("-S", appResCopy.toString()));
    }
    List<String> withRes = new ArrayList<>();
    for (Aar a : all) {
      // hasRes is true only when res/ holds at least one regular file, so AARs with an empty res/
      // tree add no -S.
      if (a.hasRes()) {
        cmd.addAll(List.of("-S", a.dir.resolve("res").toString()));
        withRes.add(a.name);
      }
    }
    if (assets != null && Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
    for (Aar a : all) {
      if (Files.isDirectory(a.dir.resolve("assets"))) cmd.addAll(List.of("-A", a.dir.resolve("assets").toString()));
    }
    // aapt expects a colon-separated list here, e.g. androidx.appcompat:androidx.core.
    if (!extra.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", extra)));
    // --output-text-symbols makes aapt write an R.txt symbol table into work as well.
    cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString(), "--output-text-symbols", work.toString()));
    // Deleting the old APK first means a failed aapt run leaves no APK behind, and the next
    // up-to-date check fails too.
    Files.deleteIfExists(apk);
    // The command is saved with shell line continuations so it can be rerun by hand when aapt
    // fails.
    Files.write(work.resolve("aapt-command.txt"), List.of(String.join(" \\\n  ", cmd)));

    try {
      // stderr is merged into stdout and read to the end before waitFor, so aapt cannot stall on a
      // full output pipe.
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      int rc = p.waitFor();
      Files.writeString(work.resolve("aapt-output.txt"), out);
      if (rc != 0) {
        System.err.println(out);
        die("aapt failed (exit " + rc + "); command in " + work.resolve("aapt-command.txt"));
      }
    } catch (IOException e) {
      // An IOException from start means the aapt executable could not be launched at all; a
      // nonzero exit is handled above.
      die("cannot run '" + aapt + "' (" + e.getMessage()
          + ") -- apt-get install aapt android-framework-res (as .ci/run does)");
    }
    // the app keeps its own hand-written Manifest class (its custom permission): drop aapt's
    Files.deleteIfExists(gen.resolve(appPackage.replace('.', '/')).resolve("Manifest.java"));
    Files.copy(manifest, work.resolve("AndroidManifest.xml"), StandardCopyOption.REPLACE_EXISTING);

    List<String> report = new ArrayList<>();
    report.add("app package: " + appPackage);
    report.add("AARs (main): " + main.stream().map(a -> a.name).collect(Collectors.joining(" ")));
    report.add("AARs (test only): " + test.stream().map(a -> a.name).collect(Collectors.joining(" ")));
    report.add("AARs with res/: " + String.join(" ", withRes));
    report.add("R generated (--extra-packages = AAR packages whose R some AAR class references): "
        + String.join(" ", extra));
    TreeSet<String> other = new TreeSet<>(referenced);
    other.removeAll(aarPackages);
    // Referenced packages that no AAR declares get no R class; they are only listed in the report.
    report.add("R classes referenced that are no AAR package (not generated): " + String.join(" ", other));
    Map<String, List<String>> dups = duplicates(all);
    report.add("resources defined by more than one AAR (aapt keeps the first -S, i.e. alphabetical): "
        + (dups.isEmpty() ? "none" : ""));
    dups.forEach((k, v) -> report.add("  " + k + " <- " + String.join(", ", v)));
    if (!dups.isEmpty()) System.out.println("[AarPrep] WARNING: " + dups.size() + " resources defined by several AARs, see " + work.resolve("aar-report.txt"));
    Files.write(work.resolve("aar-report.txt"), report);
    // Written only after every step above has succeeded.
    Files.writeString(stampFile, stamp);
    System.out.printf("[AarPrep] %d main + %d test-only AARs, %d + %d classes extracted, %d res files"
        + " rewritten for aapt v1, R.java for %d packages, %s (%d ms)%n",
        main.size(), test.size(), nMain, nTest, fixed, extra.size() + 1, apk, (System.nanoTime() - t0) / 1_000_000);
  }

  // ===================================================================================
  static final class Aar {
    final String name;
    final Path dir;
    /**
     * null when the archive has no AndroidManifest.xml or its manifest has no package attribute.
     * Only AARs with a package can join extra.
     */
    final String pkg;

    Aar(String name, Path dir) throws IOException {
      this.name = name;
      this.dir = dir;
      Path m = dir.resolve("AndroidManifest.xml");
      this.pkg = Files.exists(m) ? packageOf(m) : null;
    }

    /**
     * Walks the whole res/ tree and stops at the first regular file found.
     */
    boolean hasRes() throws IOException {
      Path res = dir.resolve("res");
      if (!Files.isDirectory(res)) return false;
      try (Stream<Path> s = Files.walk(res)) {
        return s.anyMatch(Files::isRegularFile);
      }
    }

    List<Path> jars() throws IOException {
      List<Path> jars = new ArrayList<>();
      if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      Path libs = dir.resolve("libs");
      if (Files.isDirectory(libs)) {
        try (Stream<Path> s = Files.list(libs)) {
          s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
        }
      }
      return jars;
    }

    /**
     * Copies the entries of every jar except directories and those skipEntry rejects. Each written
     * path is appended to written, and the return value counts only .class entries.
     */
    int extractClasses(Path into, List<String> written) throws IOException {
      int n = 0;
      for (Path jar : jars()) {
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
          for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String en = e.getName();
            if (e.isDirectory() || skipEntry(en)) continue;
            Path out = into.resolve(en).normalize();
            // The entry name is resolved and normalized, and a name that would land outside into,
            // such as ../x.class, is skipped.
            if (!out.startsWith(into)) continue;
            Files.createDirectories(out.getParent());
            // Copying from the ZipInputStream reads only up to the end of the current entry.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
            written.add(out.toString());
            if (en.endsWith(".class")) n++;
          }
        }
      }
      return n;
    }

    /** Packages P such that a class of this AAR references P.R$something. */
    Set<String> referencedRPackages() throws IOException {
      Set<String> found = new TreeSet<>();
      for (Path jar : jars()) {
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
          for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (!e.getName().endsWith(".class")) continue;
            // Decoding as ISO-8859-1 maps each byte to one char, so the regex can scan the class
            // file's constant-pool names as text. Example: androidx/appcompat/R$styleable yields
            // androidx.appcompat.
            Matcher m = R_REF.matcher(new String(zin.readAllBytes(), StandardCharsets.ISO_8859_1));
            while (m.find()) found.add(m.group(1).replace('/', '.'));
          }
        }
      }
      return found;
    }
  }

  /**
   * Group 1 is the tag name and group 2 its attributes; for <item>, the real type comes from its
   * type attribute.
   */
  static final Pattern VALUE_DEF = Pattern.compile(
      "<(string|color|dimen|style|bool|integer|item|plurals|string-array|integer-array|array|fraction|drawable)\\b([^>]*)>");
  static final Pattern NAME_ATTR = Pattern.compile("\\bname\\s*=\\s*\"([^\"]+)\"");
  static final Pattern TYPE_ATTR = Pattern.compile("\\btype\\s*=\\s*\"([^\"]+)\"");

  /** "values-v21/style/Foo" -> AARs that define it (only where more than one does). */
  static Map<String, List<String>> duplicates(List<Aar> aars) throws IOException {
    // Keys are kept sorted, and mine is a set, so each AAR adds its name at most once per key. A
    // list with two names therefore means two AARs.
    Map<String, List<String>> owners = new TreeMap<>();
    for (Aar a : aars) {
      Path res = a.dir.resolve("res");
      if (!Files.isDirectory(res)) continue;
      Set<String> mine = new TreeSet<>();
      try (Stream<Path> dirs = Files.list(res)) {
        for (Path d : dirs.filter(Files::isDirectory).collect(Collectors.toList())) {
          String q = d.getFileName().toString();
          try (Stream<Path> fs = Files.list(d)) {
            for (Path f : fs.collect(Collectors.toList())) {
              String fn = f.getFileName().toString();
              if (!q.startsWith("values")) {
                // Files outside values* are keyed by directory and the name up to its first dot:
                // drawable-hdpi/foo.9.png becomes drawable-hdpi/foo.
                mine.add(q + "/" + fn.replaceFirst("\\..*$", ""));
                continue;
              }
              // The generated id file holds only id items, which are never recorded below anyway.
              if (fn.equals("zz_aarprep_ids.xml")) continue;
              Matcher m = VALUE_DEF.matcher(Files.readString(f, StandardCharsets.UTF_8));
              while (m.find()) {
                Matcher n = NAME_ATTR.matcher(m.group(2));
                if (!n.find()) continue;
                String type = m.group(1);
                if (type.equals("item")) {
                  Matcher t = TYPE_ATTR.matcher(m.group(2));
                  if (!t.find()) continue; // an <item> inside a <style>
                  type = t.group(1);
                }
                // ids are never counted, so the same id declared by several AARs is not reported.
                if (!type.equals("id")) mine.add(q + "/" + type + "/" + n.group(1));
              }
            }
          }
        }
      }
      for (String k : mine) owners.computeIfAbsent(k, x -> new ArrayList<>()).add(a.name);
    }
    // Only keys owned by two or more AARs remain.
    owners.values().removeIf(v -> v.size() < 2);
    return owners;
  }

  // "androidx/appcompat/R$styleable" in a class file's constant pool
  static final Pattern R_REF =
      Pattern.compile("([a-zA-Z_][a-zA-Z0-9_]*(?:/[a-zA-Z_][a-zA-Z0-9_]*)*)/R\\$[a-z]");
  /**
   * Group 1 keeps the attributes with their leading whitespace, so the replacement can reuse them
   * unchanged.
   */
  static final Pattern ID_TAG = Pattern.compile("<id(\\s[^>]*?)/>");
  /**
   * Matches an <id> element whose body is only whitespace, e.g. <id name="x"></id>.
   */
  static final Pattern ID_TAG_PAIR = Pattern.compile("<id(\\s[^>]*?)>\\s*</id>");
  /**
   * Both lookaheads must hold inside the same self-closing tag: a name starting with android: and
   * some format attribute.
   */
  static final Pattern ANDROID_ATTR_WITH_FORMAT =
      Pattern.compile("<attr\\s(?=[^>]*\\bname\\s*=\\s*\"android:)(?=[^>]*\\bformat\\s*=)[^>]*/>");
  /**
   * DOTALL with a non-greedy body lets a macro span lines without swallowing the next macro.
   */
  static final Pattern MACRO = Pattern.compile("<macro\\s+name\\s*=\\s*\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  /**
   * Matches values such as 30%, -5% or 10%p; a dimen with any other text is left alone.
   */
  static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen(\\s[^>]*)>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
  static final Pattern ID_REF = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");
  /**
   * Finds the name of each <item> whose type is id, in whatever attribute order.
   */
  static final Pattern ID_ITEM =
      Pattern.compile("<item\\s(?=[^>]*\\btype\\s*=\\s*\"id\")[^>]*\\bname\\s*=\\s*\"([^\"]+)\"");

  /**
   * Rewrites, in place, what aapt2 accepts and aapt v1 (linking against API 29) rejects:
   *  - drops res/*-vNN directories for NN > 29 (--max-api);
   *  - {@code <macro name="m">?attr/x</macro>} -> "Found tag macro where item is expected";
   *    every {@code @macro/m} is replaced by its text and the macros removed;
   *  - values: {@code <id name="x"/>} -> "Found tag id where item is expected";
   *    becomes {@code <item type="id" name="x"/>};
   *  - values: {@code <dimen name="x">30%</dimen>} -> "Fraction types not allowed"; becomes
   *    {@code <item type="dimen" name="x">30%</item>} (same TYPE_FRACTION value);
   *  - values: {@code <attr format="float" name="android:alpha"/>} in a declare-styleable ->
   *    "Attribute "android:alpha" has already been defined"; the format is dropped;
   *  - layouts: {@code @id/x} before the {@code @+id/x} that declares it -> "No resource found
   *    that matches the given name (at 'checkedButton' with value '@id/...')"; every id used in
   *    the set's XML is declared in res/values/zz_aarprep_ids.xml, as aapt2 effectively does.
   * Returns the number of files written.
   */
  static int sanitize(Path res) throws IOException {
    if (!Files.isDirectory(res)) return 0;
    // res/<type>-...-vNN with NN above the framework we link against (API 29) reference what
    // that framework lacks (e.g. values-v31: @android:color/system_neutral1_1000): drop them.
    int maxApi = Integer.parseInt(opt.getOrDefault("max-api", "29"));
    List<Path> dropped = new ArrayList<>();
    try (Stream<Path> s = Files.list(res)) {
      for (Path d : s.collect(Collectors.toList())) {
        // Anchored at the end: values-v31 and drawable-night-v31 match, while values-v31-land does
        // not. With maxApi 29, layout-v33 is dropped and values-v29 is kept.
        Matcher v = Pattern.compile("-v(\\d+)$").matcher(d.getFileName().toString());
        if (Files.isDirectory(d) && v.find() && Integer.parseInt(v.group(1)) > maxApi) dropped.add(d);
      }
    }
    // Each dropped directory counts as one change.
    for (Path d : dropped) deleteTree(d);
    int changed = dropped.size();
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) {
      files = s.filter(p -> Files.isRegularFile(p) && p.toString().endsWith(".xml")).collect(Collectors.toList());
    }
    // <macro name="m">?attr/x</macro> (aapt2 only, material 1.7+): inline every @macro/m
    Map<String, String> macros = new HashMap<>();
    for (Path f : files) {
      // Macros are collected only from values* directories, and only within this one res set.
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      String xml = Files.readString(f, StandardCharsets.UTF_8);
      Matcher m = MACRO.matcher(xml);
      boolean any = false;
      while (m.find()) {
        // A later definition of the same name replaces an earlier one; the body is trimmed.
        macros.put(m.group(1), m.group(2).trim());
        any = true;
      }
      if (any) {
        Files.writeString(f, MACRO.matcher(xml).replaceAll(""), StandardCharsets.UTF_8);
        changed++;
      }
    }
    if (!macros.isEmpty()) {
      for (Path f : files) {
        String xml = Files.readString(f, StandardCharsets.UTF_8);
        String out = xml;
        // Up to five passes expand macros whose text itself holds @macro/ references. An unknown
        // name is put back unchanged, so such a file stops after five passes.
        for (int pass = 0; pass < 5 && out.contains("@macro/"); pass++) {
          Matcher m = MACRO_REF.matcher(out);
          StringBuilder sb = new StringBuilder();
          while (m.find()) {
            String v = macros.get(m.group(1));
            // quoteReplacement keeps any $ or backslash in the macro text literal.
            m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
          }
          m.appendTail(sb);
          out = sb.toString();
        }
        if (!out.equals(xml)) {
          Files.writeString(f, out, StandardCharsets.UTF_8);
          changed++;
        }
      }
    }
    // A sorted set, so the generated file lists ids in a stable order.
    TreeSet<String> usedIds = new TreeSet<>();
    Set<String> declaredIds = new HashSet<>();
    for (Path f : files) {
      String xml = Files.readString(f, StandardCharsets.UTF_8);
      boolean values = f.getParent().getFileName().toString().startsWith("values");
      // Layouts, menus and other non-values XML only contribute used ids and are never rewritten.
      if (!values) {
        Matcher m = ID_REF.matcher(xml);
        while (m.find()) usedIds.add(m.group(1));
        continue;
      }
      // Self-closing <id .../> becomes <item type="id" .../>, e.g. <id name="x"/> becomes <item
      // type="id" name="x"/>.
      String out = ID_TAG.matcher(xml).replaceAll("<item type=\"id\"$1/>");
      // Example: <dimen name="a">30%</dimen> becomes <item type="dimen" name="a">30%</item>.
      out = FRACTION_DIMEN.matcher(out).replaceAll("<item type=\"dimen\"$1>$2</item>");
      out = ID_TAG_PAIR.matcher(out).replaceAll("<item type=\"id\"$1/>");
      Matcher m = ANDROID_ATTR_WITH_FORMAT.matcher(out);
      StringBuilder sb = new StringBuilder();
      while (m.find()) {
        // Only the first format attribute in the tag is removed: <attr name="android:alpha"
        // format="float"/> becomes <attr name="android:alpha"/>.
        m.appendReplacement(sb, Matcher.quoteReplacement(
            m.group().replaceFirst("\\s+format\\s*=\\s*\"[^\"]*\"", "")));
      }
      m.appendTail(sb);
      out = sb.toString();
      // Declared ids are read after the rewrites, so converted <id> tags count as declared.
      Matcher ids = ID_ITEM.matcher(out);
      while (ids.find()) declaredIds.add(ids.group(1));
      if (!out.equals(xml)) {
        Files.writeString(f, out, StandardCharsets.UTF_8);
        changed++;
      }
    }
    // Example: a layout using @+id/a with no values file declaring a gives one item, a, in
    // zz_aarprep_ids.xml.
    usedIds.removeAll(declaredIds);
    if (!usedIds.isEmpty()) {
      StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
      for (String id : usedIds) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
      sb.append("</resources>\n");
      // Created when the set has no values directory yet.
      Files.createDirectories(res.resolve("values"));
      Files.writeString(res.resolve("values/zz_aarprep_ids.xml"), sb.toString(), StandardCharsets.UTF_8);
      changed++;
    }
    return changed;
  }

  // module-info would turn target/classes into a named module; signatures and the jar
  // manifest do not belong in a class directory.
  static boolean skipEntry(String en) {
    // META-INF/CERT.RSA and everything under META-INF/versions/ are skipped, while
    // META-INF/services/ entries are kept.
    return en.equals("module-info.class") || en.endsWith("/module-info.class")
        || en.startsWith("META-INF/versions/") || en.equals("META-INF/MANIFEST.MF")
        || en.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)");
  }

  /**
   * Splits on the platform path separator. A missing or blank file gives an empty list. Only .aar
   * and .apklib entries are kept, sorted by file name rather than full path.
   */
  static List<Path> readList(Path listFile) throws IOException {
    if (!Files.exists(listFile)) return new ArrayList<>();
    String s = Files.readString(listFile).trim();
    if (s.isEmpty()) return new ArrayList<>();
    return Arrays.stream(s.split(Pattern.quote(File.pathSeparator)))
        .map(String::trim).filter(x -> x.endsWith(".aar") || x.endsWith(".apklib")).map(Paths::get)
        .sorted(Comparator.comparing(p -> p.getFileName().toString()))
        .collect(Collectors.toList());
  }

  /**
   * Each archive goes into a directory named after its file name without extension, e.g.
   * core-1.3.0.aar into core-1.3.0. Aar is built only after unzip, because its constructor reads
   * the unpacked manifest.
   */
  static List<Aar> explode(List<Path> aars, Path into) throws IOException {
    List<Aar> list = new ArrayList<>();
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceFirst("\\.(aar|apklib)$", "");
      Path dir = into.resolve(name);
      unzip(aar, dir);
      list.add(new Aar(name, dir));
    }
    return list;
  }

  static void unzip(Path zip, Path dir) throws IOException {
    Files.createDirectories(dir);
    try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
        Path out = dir.resolve(e.getName()).normalize();
        // Entries whose normalized path would leave dir are skipped.
        if (!out.startsWith(dir)) continue;
        if (e.isDirectory()) {
          Files.createDirectories(out);
        } else {
          Files.createDirectories(out.getParent());
          Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  /**
   * Returns the package attribute of the first <manifest tag, or null when there is none.
   */
  static String packageOf(Path manifest) throws IOException {
    String xml = Files.readString(manifest, StandardCharsets.UTF_8);
    Matcher m = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL).matcher(xml);
    return m.find() ? m.group(1) : null;
  }

  /**
   * Fingerprints metadata rather than contents. For each path it hashes the path string and, when
   * the file exists, its size and modification time in milliseconds, followed by a zero byte as
   * separator.
   */
  static String digest(List<Path> mainAars, List<Path> testAars, Path manifest, Path appRes, Path assets,
                       Path framework, Path self, String aapt) throws Exception {
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    List<Path> files = new ArrayList<>();
    files.addAll(mainAars);
    // This marker between the two lists makes moving an AAR from the main list to the test list
    // change the hash.
    files.add(Paths.get("--test--"));
    files.addAll(testAars);
    files.add(manifest);
    files.add(framework);
    if (self != null) files.add(self);
    for (Path dir : new Path[] {appRes, assets}) {
      if (dir != null && Files.isDirectory(dir)) {
        try (Stream<Path> s = Files.walk(dir)) {
          // Directory contents are sorted so the hash does not depend on walk order.
          s.filter(Files::isRegularFile).sorted().forEach(files::add);
        }
      }
    }
    for (Path f : files) {
      md.update(f.toString().getBytes(StandardCharsets.UTF_8));
      if (Files.exists(f)) {
        md.update(Long.toString(Files.size(f)).getBytes());
        md.update(Long.toString(Files.getLastModifiedTime(f).toMillis()).getBytes());
      }
      md.update((byte) 0);
    }
    md.update(aapt.getBytes(StandardCharsets.UTF_8));
    md.update(opt.toString().getBytes(StandardCharsets.UTF_8)); // every option, e.g. --max-api
    StringBuilder sb = new StringBuilder();
    // Lower-case hex, 64 characters for SHA-256.
    for (byte b : md.digest()) sb.append(String.format("%02x", b));
    return sb.toString();
  }

  /**
   * False when the list file is missing. Blank lines are ignored, so an empty list counts as
   * complete.
   */
  static boolean allExist(Path listFile) throws IOException {
    if (!Files.exists(listFile)) return false;
    for (String line : Files.readAllLines(listFile)) if (!line.isEmpty() && !Files.exists(Paths.get(line))) return false;
    return true;
  }

  /**
   * Deletes only the listed files, not their directories, then the list itself.
   */
  static void deleteListed(Path listFile) throws IOException {
    if (!Files.exists(listFile)) return;
    for (String line : Files.readAllLines(listFile)) if (!line.isEmpty()) Files.deleteIfExists(Paths.get(line));
    Files.delete(listFile);
  }

  static <T> List<T> concat(List<T> a, List<T> b) {
    List<T> l = new ArrayList<>(a);
    l.addAll(b);
    return l;
  }

  /**
   * Files.walk yields a directory before its contents, so parent directories exist before files
   * are copied into them.
   */
  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : s.collect(Collectors.toList())) {
        Path q = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(q);
        else Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * Reverse order visits children before their parents, so every directory is already empty when
   * it is deleted.
   */
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }

  static String req(String k) {
    String v = opt.get(k);
    // die ends the JVM, so the return below is reached only when the key is present.
    if (v == null) die("missing --" + k);
    return v;
  }

  static void die(String msg) {
    System.err.println("[AarPrep] ERROR: " + msg);
    System.exit(1);
  }
}
