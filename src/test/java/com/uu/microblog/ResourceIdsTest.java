/*
 * Scans the main Java sources for every R.layout, R.id, R.drawable, R.string, R.color and R.raw
 * reference and collects them into a sorted set with duplicates removed. For each one it reads the
 * int field of that name from the nested R class by reflection, then asks the running app's
 * Resources which type and entry that id maps to. All mismatches and unknown ids are gathered into
 * one list, so a single run reports every broken reference together.
 */
package com.uu.microblog;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every R.<type>.<name> the code names resolves, under its committed id, to the resource of that name. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void everyResourceTheCodeUsesHasItsCommittedId() throws Exception {
        // The \b means a name that merely ends in R, such as xR.id.a, is not matched. Resource
        // types outside these six are never checked.
        Pattern p = Pattern.compile("\\bR\\.(layout|id|drawable|string|color|raw)\\.(\\w+)");
        TreeSet<String> used = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path f : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".java"))::iterator) {
                Matcher m = p.matcher(new String(Files.readAllBytes(f), "UTF-8"));
                while (m.find()) {
                    used.add(m.group(1) + "/" + m.group(2));
                }
            }
        }
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> wrong = new ArrayList<>();
        for (String u : used) {
            String[] tn = u.split("/");
            // "R$" + type is the binary name of the nested class. getInt(null) works because the
            // fields are static. A name with no field throws and fails the test here, instead of
            // being listed.
            int id = Class.forName("com.uu.microblog.Activities.R$" + tn[0]).getField(tn[1]).getInt(null);
            try {
                // For example, if the field for id/foo holds an id that Resources names
                // layout/bar, the entry reads "id/foo -> <package>:layout/bar".
                if (!tn[0].equals(res.getResourceTypeName(id)) || !tn[1].equals(res.getResourceEntryName(id))) {
                    wrong.add(u + " -> " + res.getResourceName(id));
                }
            } catch (Resources.NotFoundException e) {
                wrong.add(u + " missing");
            }
        }
        assertTrue(wrong.toString(), wrong.isEmpty());
    }
}
