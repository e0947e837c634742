/*
 * Compile-only stand-in for the Siemens phone's file connection, holding only the members
 * SiemensFileStore calls. No class is built from it.
 */
package com.siemens.mp.io.file;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {
    boolean exists();

    void create() throws IOException;

    void truncate(long byteOffset) throws IOException;
}
