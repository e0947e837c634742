/*
 * Compile-only stand-in for the Siemens phone's file system registry, holding only the member
 * SiemensFileStore calls. No class is built from it; it throws, as this phone has no Siemens file
 * system.
 */
package com.siemens.mp.io.file;

import java.io.IOException;
import java.util.Enumeration;

public class FileSystemRegistry {
    public static Enumeration listRoots() throws IOException {
        throw new IOException("this phone has no Siemens file system");
    }
}
