package com.elrerex.app.ibu.support;

import java.io.File;
import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;

/**
 * An HTTP server on all interfaces that serves dir from the moment it is made: a page listing its
 * files at "/", and each file at "/<name>" with its length. stop() frees the port.
 */
public class FileServer extends SimpleWebServer {

    public FileServer(int port, File dir) throws IOException {
        super(null, port, dir, true);
        start();
    }
}
