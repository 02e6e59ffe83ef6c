/*
 * A plain mutable record of one media file: raw size, time and duration beside their display
 * texts, plus a favourite flag.
 */
package app.media.scan;

public class FileItem {
    public String name;
    public String path;
    public String folderLabel;
    public long size;
    public String sizeText;
    public long modified;
    public String modifiedText;
    public long duration;
    public String durationText;
    public boolean favourite;
}
