package com.garrevex.whichapp.tasks;

import java.io.FilterOutputStream;
import java.io.OutputStream;

/**
 * Base of ProgressOutputStream: keeps the wrapped stream in the protected field out.
 */
abstract class TaskOutputStream extends FilterOutputStream {

    TaskOutputStream(OutputStream outputStream) {
        super(outputStream);
    }
}
