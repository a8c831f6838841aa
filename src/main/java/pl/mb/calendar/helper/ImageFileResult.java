/*
 * Bundles a File with a boolean flag and carries no behavior.
 */
package pl.mb.calendar.helper;

import java.io.File;

public class ImageFileResult
{
    public boolean image;
    public File file;
}
