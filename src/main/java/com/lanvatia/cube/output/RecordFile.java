package com.lanvatia.cube.output;

import java.io.File;

/**
 * The file a recording is saved to; toString gives its path.
 */
public class RecordFile {

    private final File recordFile;

    public RecordFile(File recordFile) {
        this.recordFile = recordFile;
    }

    public File getRecordFile() {
        return recordFile;
    }

    @Override
    public String toString() {
        return recordFile.getPath();
    }
}
