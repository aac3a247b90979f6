package app.dialog;

/**
 * Thrown when a folder chosen to move the data from holds no data file.
 */
public final class InvalidFolderException extends Exception {
}
