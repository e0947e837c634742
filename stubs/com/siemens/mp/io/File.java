/*
 * Compile-only stand-in for the Siemens phone's file API (com.siemens.mp.io.File), holding only
 * the members SiemensLegacyFileStore calls. No class is built from it; each call throws, as this
 * phone has no Siemens file system.
 */
package com.siemens.mp.io;

import java.io.IOException;

public class File {
    private static IOException missing() {
        return new IOException("this phone has no Siemens file system");
    }

    public static int exists(String path) throws IOException {
        throw missing();
    }

    public int open(String path) throws IOException {
        throw missing();
    }

    public int length(int fd) throws IOException {
        throw missing();
    }

    public int read(int fd, byte[] buf, int offset, int len) throws IOException {
        throw missing();
    }

    public int write(int fd, byte[] buf, int offset, int len) throws IOException {
        throw missing();
    }

    public int close(int fd) throws IOException {
        throw missing();
    }
}
