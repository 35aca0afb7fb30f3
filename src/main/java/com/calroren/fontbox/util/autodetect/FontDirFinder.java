package com.calroren.fontbox.util.autodetect;

import java.io.File;
import java.util.List;

/**
 * Tries to find system font directories (or actually any directories) automatically.
 * 
 */
public interface FontDirFinder
{
    /**
     * Search for available font directories.
     * @return a list with font directories
     */
    List<File> find();
}
