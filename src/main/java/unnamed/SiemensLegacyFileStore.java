/*
 * Reads, writes and probes files through the com.siemens.mp.io.File API, which works on path
 * strings and integer descriptors rather than connections. Roots are found by probing a fixed list
 * of drive names. Every method swallows exceptions and reports failure as null or false.
 */
package unnamed;

import com.siemens.mp.io.File;

public final class SiemensLegacyFileStore {
    public static final String[] listRoots() {
        String[] roots = null;

        try {
            // A candidate counts when it exists either with a trailing '/' or bare. "a:" is
            // skipped once "0:" has been found, which works because "0:" comes first in the list.
            // With 0:, a: and b: present, the result is {"0:", "b:"}.
            String[] candidates = new String[]{"0:", "1:", "2:", "3:", "4:", "a:", "b:"};
            int count = 0;
            boolean hasZero = false;

            for (int index = 0; index < candidates.length; index++) {
                if ((exists(candidates[index] + "/") || exists(candidates[index])) && (!candidates[index].equals("a:") || !hasZero)) {
                    if (candidates[index].equals("0:")) {
                        hasZero = true;
                    }

                    count++;
                }
            }

            roots = new String[count];
            count = 0;
            // The second pass repeats the same tests, with the counter and flag reset, to fill the
            // sized array.
            hasZero = false;

            for (int index = 0; index < candidates.length; index++) {
                if ((exists(candidates[index] + "/") || exists(candidates[index])) && (!candidates[index].equals("a:") || !hasZero)) {
                    if (candidates[index].equals("0:")) {
                        hasZero = true;
                    }

                    roots[count] = candidates[index];
                    count++;
                }
            }
        } catch (Exception e) {
            // Ignore.
        }

        return roots;
    }

    public static final boolean exists(String path) {
        boolean exists = false;

        try {
            // File.exists results of 0 or more count as present; an exception counts as absent.
            exists = File.exists(path) > -1;
        } catch (Exception e) {
            // Ignore.
        }

        return exists;
    }

    public static final boolean writeFile(String path, byte[] data) {
        boolean written = false;

        try {
            File file = new File();
            // open returns the descriptor that the write and close calls below use.
            int fd = file.open(path);
            file.write(fd, data, 0, data.length);
            file.close(fd);
            written = true;
        } catch (Exception e) {
            // Ignore.
        }

        return written;
    }

    public static final byte[] readFile(String path) {
        byte[] data = null;

        try {
            File file = new File();
            int fd = file.open(path);
            int len = file.length(fd);
            data = new byte[len];
            file.read(fd, data, 0, len);
            file.close(fd);
        } catch (Exception e) {
            // Ignore.
        }

        return data;
    }
}
