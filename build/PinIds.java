/*
 * Reads the R.java given as the first argument into a map from resource type to R field name and
 * hex id. It then scans every resource folder given after the output folder and records, per type,
 * which names are really defined there. Last, it writes a public entry for each R field whose
 * resource exists, so aapt gives it that same id, and declares every R id that no values file
 * defines. All of R.java is read before any folder is scanned, and both files are written only at
 * the end.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Writes values/zz_public.xml into a resource folder so that aapt gives every resource the folders define
 * the id that R.java gives it, and values/zz_ids.xml declaring every id of R.java.
 * Usage: java build/PinIds.java R.java outResDir resDir...
 */
public class PinIds {
    public static void main(String[] args) throws IOException {
        // Type to (R field name to "0x%08x" id), insertion-ordered so the output follows R.java's
        // order.
        Map<String, Map<String, String>> r = new LinkedHashMap<>();
        String type = null;
        Matcher m;
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            // A nested class line sets the current type, and each field line after it is filed
            // under that type; styleable fields are skipped. Example: "public static final int
            // app_name=2131099648;" inside class string becomes string, app_name, 0x7f060000.
            if ((m = Pattern.compile("public static final class (\\w+)").matcher(line)).find()) type = m.group(1);
            else if ((m = Pattern.compile("public static final int (\\w+)=(-?\\d+);").matcher(line)).find() && !"styleable".equals(type))
                r.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(m.group(1), String.format("0x%08x", Long.parseLong(m.group(2))));
        }
        // Type to the names the resource folders define, e.g. layout/main.xml gives "layout" to
        // {"main"}.
        Map<String, Set<String>> defined = new HashMap<>();
        Pattern item = Pattern.compile("<(string|color|dimen|integer|bool|style|string-array|integer-array|array|attr|item|drawable|plurals)\\s[^>]*?name=\"([^\"]+)\"[^>]*?(/?)>");
        Pattern typeAttr = Pattern.compile("type=\"(\\w+)\"");
        for (int i = 2; i < args.length; i++) {
            File[] dirs = new File(args[i]).listFiles();
            if (dirs == null) continue;
            for (File dir : dirs) {
                // Qualifiers after the first dash are dropped, so drawable-hdpi and drawable both
                // count as type "drawable".
                String t = dir.getName().split("-")[0];
                // Every entry of a resource folder must itself be a folder: for a plain file
                // listFiles gives null and requireNonNull throws.
                for (File f : Objects.requireNonNull(dir.listFiles())) {
                    if (!t.equals("values")) {
                        // A non-values folder defines one resource per file, named by the file
                        // name less its extension and any ".9", so icon.9.png defines icon.
                        defined.computeIfAbsent(t, k -> new HashSet<>()).add(f.getName().replaceAll("(\\.9)?\\.\\w+$", ""));
                        continue;
                    }
                    String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
                    Matcher im = item.matcher(text);
                    while (im.find()) {
                        String tag = im.group(1), name = im.group(2);
                        // Names in the android namespace are skipped, so they never reach
                        // public.xml.
                        if (name.startsWith("android:")) continue;
                        // An <item> counts only if its own tag has a type attribute, which then
                        // stands in for the tag; items without one are ignored.
                        if (tag.equals("item")) {
                            Matcher tm = typeAttr.matcher(im.group());
                            if (!tm.find()) continue;
                            tag = tm.group(1);
                        }
                        // string-array and integer-array fold into "array", the one class R uses
                        // for all three.
                        if (tag.endsWith("array")) tag = "array";
                        defined.computeIfAbsent(tag, k -> new HashSet<>()).add(name);
                    }
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder(pub);
        for (Map.Entry<String, Map<String, String>> e : r.entrySet()) {
            // A type R lists but the folders never define gives an empty set, so none of its
            // fields is pinned except ids.
            Set<String> names = defined.getOrDefault(e.getKey(), Collections.emptySet());
            Map<String, String> byRName = new HashMap<>();
            // R field names have underscores where resource names have dots (Theme.App becomes
            // Theme_App), so this reverse map finds the real name to write.
            for (String n : names) byRName.put(n.replace('.', '_'), n);
            for (Map.Entry<String, String> f : e.getValue().entrySet()) {
                String name = byRName.get(f.getKey());
                // Every R id is pinned under its R name whether or not a values file defines it,
                // and each undefined one is also declared in zz_ids.xml.
                if (e.getKey().equals("id")) {
                    name = f.getKey();
                    if (!names.contains(name)) ids.append("    <item type=\"id\" name=\"").append(name).append("\"/>\n");
                }
                // Fields with no defined resource, ids aside, are left out of zz_public.xml.
                if (name != null)
                    pub.append("    <public type=\"").append(e.getKey()).append("\" name=\"").append(name)
                            .append("\" id=\"").append(f.getValue()).append("\"/>\n");
            }
        }
        // The values folder under the output folder is created if missing, and both files are
        // overwritten each run.
        Path values = Paths.get(args[1], "values");
        Files.createDirectories(values);
        Files.write(values.resolve("zz_public.xml"), (pub + "</resources>\n").getBytes("UTF-8"));
        Files.write(values.resolve("zz_ids.xml"), (ids + "</resources>\n").getBytes("UTF-8"));
    }
}
