/*
 * Routes file operations to whichever device file API is present, probing with Class.forName on
 * every call without caching. listRoots tries the legacy Siemens API first, then JSR-75, then the
 * Siemens connection API. exists, writeFile and readFile try JSR-75 first and the legacy API last.
 * With no API present, the result is null or false, the same as a failed operation.
 */
package unnamed;

public final class FileFacade {
    /**
     * Strips at most one trailing '/' and then one trailing '\', then one leading '/' and then one
     * leading '\', changing the array in place: "E:/" becomes "E:" and "/C:/" becomes "C:".
     */
    private static String[] trimSeparators(String[] paths) {
        for (int i = 0; i < paths.length; i++) {
            if (paths[i].charAt(paths[i].length() - 1) == '/') {
                paths[i] = paths[i].substring(0, paths[i].length() - 1);
            }

            if (paths[i].charAt(paths[i].length() - 1) == '\\') {
                paths[i] = paths[i].substring(0, paths[i].length() - 1);
            }

            if (paths[i].charAt(0) == '/') {
                paths[i] = paths[i].substring(1, paths[i].length());
            }

            if (paths[i].charAt(0) == '\\') {
                paths[i] = paths[i].substring(1, paths[i].length());
            }
        }

        return paths;
    }

    public static final String[] listRoots() {
        String[] roots = null;
        if (hasSiemensLegacyApi()) {
            roots = SiemensLegacyFileStore.listRoots();
        } else if (hasJsrFileApi()) {
            roots = JsrFileStore.listRoots();
        } else if (hasSiemensFileApi()) {
            roots = SiemensFileStore.listRoots();
        }

        // An empty list is reported as null, so callers need only one check for having no roots.
        if (roots != null && roots.length == 0) {
            roots = null;
        }

        if (roots != null) {
            roots = trimSeparators(roots);
        }

        return roots;
    }

    public static final boolean exists(String path) {
        boolean exists = false;
        if (hasJsrFileApi()) {
            exists = JsrFileStore.exists(path);
        } else if (hasSiemensFileApi()) {
            exists = SiemensFileStore.exists(path);
        } else if (hasSiemensLegacyApi()) {
            exists = SiemensLegacyFileStore.exists(path);
        }

        return exists;
    }

    public static final boolean writeFile(String path, byte[] data) {
        boolean written = false;
        if (hasJsrFileApi()) {
            written = JsrFileStore.writeFile(path, data);
        } else if (hasSiemensFileApi()) {
            written = SiemensFileStore.writeFile(path, data);
        } else if (hasSiemensLegacyApi()) {
            written = SiemensLegacyFileStore.writeFile(path, data);
        }

        return written;
    }

    public static final byte[] readFile(String path) {
        byte[] data = null;
        if (hasJsrFileApi()) {
            data = JsrFileStore.readFile(path);
        } else if (hasSiemensFileApi()) {
            data = SiemensFileStore.readFile(path);
        } else if (hasSiemensLegacyApi()) {
            data = SiemensLegacyFileStore.readFile(path);
        }

        return data;
    }

    private static boolean hasSiemensLegacyApi() {
        boolean available = false;

        try {
            // Class.forName throws when the class is absent, which leaves available false.
            Class.forName("com.siemens.mp.io.File");
            available = true;
        } catch (Exception e) {
            // Ignore, API not present.
        }

        return available;
    }

    private static boolean hasSiemensFileApi() {
        boolean available = false;

        try {
            Class.forName("com.siemens.mp.io.file.FileConnection");
            available = true;
        } catch (Exception e) {
            // Ignore, API not present.
        }

        return available;
    }

    private static boolean hasJsrFileApi() {
        boolean available = false;

        try {
            Class.forName("javax.microedition.io.file.FileConnection");
            available = true;
        } catch (Exception e) {
            // Ignore, API not present.
        }

        return available;
    }
}
