/*
 * Plain holder for a listed folder's name, path and video count.
 */
package app.media.scan;

public class FolderInfo {
    public String name;
    public String path;
    public int videoCount;
}
