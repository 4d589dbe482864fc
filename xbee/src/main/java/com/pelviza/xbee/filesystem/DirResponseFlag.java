package com.pelviza.xbee.filesystem;

/**
 * List of constants for every flag identifying a directory / file response via Dir Read command.
 */
public class DirResponseFlag {
    /**
     * Flag indicating whether the file (or directory) is the last contained in the directory.
     */
    public static final int IS_LAST = 1;

    /**
     * Flag indicating whether the file is secure.
     */
    public static final int IS_SECURE = 1 << 6;

    /**
     * Flag indicating whether the element is a directory or file.
     */
    public static final int IS_DIR = 1 << 7;

}
