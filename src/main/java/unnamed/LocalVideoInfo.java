/*
 * Holds one local video as values set only by the constructor, with no setters. Arguments come in
 * the order id, path, name, resolution, size, dateModify, duration. The two time fields use
 * different units: a 90-second clip has duration 90000 while dateModify stays in epoch seconds.
 */
package unnamed;

/**
 * @描述 本地视频信息（LocalVideoLoader 扫描所得）
 */

public class LocalVideoInfo {
    private int id;
    private String path;
    private String name;
    private String resolution;
    private long size;
    /** Seconds, from MediaStore DATE_MODIFIED. */
    private long dateModify;
    /** Milliseconds, from MediaStore DURATION. */
    private long duration;

    public LocalVideoInfo(int id, String path, String name, String resolution, long size, long dateModify, long duration){
        this.id = id;
        this.path = path;
        this.name = name;
        this.resolution = resolution;
        this.size = size;
        this.dateModify = dateModify;
        this.duration = duration;
    }

    public int getId(){
        return id;
    }

    public String getPath(){
        return path;
    }

    public String getName(){
        return name;
    }

    public long getDuration(){
        return duration;
    }
}
