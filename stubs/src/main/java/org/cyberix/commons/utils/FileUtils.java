// Stand-in for the billing platform's FileUtils (file helpers of the jobs): only the members this project uses.
package org.cyberix.commons.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;

public final class FileUtils {

    private FileUtils() {
    }

    /** Renames the file to its name plus the extension; returns the renamed file, or null when it cannot be renamed. */
    public static File addExtension(File file, String extension) {
        File renamed = new File(file.getParentFile(), file.getName() + extension);
        return file.renameTo(renamed) ? renamed : null;
    }

    /** Moves the file into the directory under the given name (replacing one there); false when it cannot be moved. */
    public static boolean moveFile(String destinationDir, File file, String name) {
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            new File(destinationDir).mkdirs();
            Files.move(file.toPath(), Paths.get(destinationDir, name), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The files of the directory whose extension is one of the given ones (any when none is given) and whose
     * name contains the filter (any when null), sorted by name; null when the directory does not exist.
     */
    public static File[] listFilesByNameFilter(String dir, List<String> extensions, String nameFilter) {
        File[] files = new File(dir).listFiles(f -> f.isFile() && (nameFilter == null || f.getName().contains(nameFilter))
                && (extensions == null || extensions.isEmpty() || extensions.stream().anyMatch(e -> f.getName().toLowerCase(Locale.ROOT).endsWith(e.toLowerCase(Locale.ROOT)))));
        if (files != null) {
            java.util.Arrays.sort(files);
        }
        return files;
    }
}
