package unnamed;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;

public final class SiemensFileStore {
    /**
     * Walks the registry twice, first to count and then to fill an array of that size. An
     * exception before allocation returns null; a later one returns the array filled so far.
     */
    public static final String[] listRoots() {
        int count = 0;
        String[] roots = null;
        try {
            // The update clause calls nextElement only to advance the enumeration.
            for (Enumeration enumeration = FileSystemRegistry.listRoots(); enumeration.hasMoreElements(); enumeration.nextElement()) {
                count++;
            }

            roots = new String[count];
            int index = 0;
            Enumeration rootEnum = FileSystemRegistry.listRoots();

            while (rootEnum.hasMoreElements()) {
                roots[index] = rootEnum.nextElement().toString();
                index++;
            }
        } catch (Exception e) {
            // Ignore.
        }

        return roots;
    }

    public static final boolean exists(String path) {
        boolean exists = false;

        try {
            FileConnection c = (FileConnection) Connector.open("file:///" + path);
            exists = c.exists();
            c.close();
        } catch (Exception e) {
            // Ignore.
        }

        return exists;
    }

    public static final boolean writeFile(String path, byte[] data) {
        boolean written = false;

        try {
            FileConnection c = (FileConnection) Connector.open("file:///" + path);
            if (!c.exists()) {
                c.create();
            }
            // An existing file is emptied first, so nothing of a longer old content stays behind.
            c.truncate(0);

            OutputStream out = c.openOutputStream();
            out.write(data);
            out.close();
            c.close();
            // written becomes true only when every step above finished without an exception.
            written = true;
        } catch (Exception e) {
            // Ignore.
        }

        return written;
    }

    public static final byte[] readFile(String path) {
        byte[] data = null;

        try {
            FileConnection c = (FileConnection) Connector.open("file:///" + path);
            InputStream in = c.openInputStream();
            // The stream is read to its end, whatever available() says.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int ch;
            while ((ch = in.read()) != -1) {
                bytes.write(ch);
            }
            data = bytes.toByteArray();
            in.close();
            c.close();
        } catch (Exception e) {
            // Ignore.
        }

        return data;
    }
}
