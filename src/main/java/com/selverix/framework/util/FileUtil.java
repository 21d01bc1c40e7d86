package com.selverix.framework.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

//================================================================================
//  File helpers.
//--------------------------------------------------------------------------------
public class FileUtil {
    // The whole file as bytes; a file that cannot be read throws.
    public static byte[] getFileBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
