/*
 * Serializable record, so it can travel in fragment arguments, for one status file or for a grid
 * placeholder. A placeholder is built with the one-argument constructor, which leaves fileType
 * zero and both paths null.
 */
package app.statussaver;

import java.io.Serializable;

public class StatusModel implements Serializable{

    public static final int VT_PLACEHOLDER = 2;
    public static final int VT_NORMAL = 1;

    public int fileType;
    public int viewType;
    public String filePath, fileName;
    public boolean selected = false;
    /**
     * Index in the sorted directory listing, so skipped non-media files leave gaps.
     */
    public int position;

    public StatusModel(int fileType, String path, String name, int viewType, int position) {
        this.fileType = fileType;
        filePath = path;
        fileName = name;
        this.viewType = viewType;
        this.position = position;
    }

    public StatusModel(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public String toString() {
        return "ModelStatus{" +
                "fileType=" + fileType +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
