package com.pelviza.xbee.filesystem;

/**
 * List of constants for every options flag while creating / opening a file via File Open command.
 */
public class FileOpenRequestOption {
    /**
     * Creates file if it does not exist.
     */
    public static final int CREATE = 1;

    /**
     * Used with <code>CREATE</code>, returns an error if a file with that name already exists.
     */
    public static final int EXCLUSIVE = 1 << 1;

    /**
     * Open file for reading.
     */
    public static final int READ = 1 << 2;

    /**
     * Open file for writing.
     */
    public static final int WRITE = 1 << 3;

    /**
     * Open file for writing and truncate file to 0 bytes.
     */
    public static final int TRUNCATE = 1 << 4;

    /**
     * Open file for writing, and begin writing the end of the file instead of the beginning.
     */
    public static final int APPEND = 1 << 5;

    /**
     * Open or create the file as secure.
     */
    public static final int SECURE = 1 << 7;

    /**
     * The flags above are single bits meant to be OR-ed together. For example, CREATE | WRITE |
     * TRUNCATE is 1 + 8 + 16 = 25.
     */
    public static final String EXCLUSIVE_NAME = "exclusive";
    public static final String TRUNCATE_NAME = "truncate";
    public static final String APPEND_NAME = "append";
}
