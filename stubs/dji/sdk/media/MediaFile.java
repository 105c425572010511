// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.media;

public class MediaFile {
    private final int fileIndex;
    private final String fileName;

    public MediaFile(int fileIndex, String fileName) {
        this.fileIndex = fileIndex;
        this.fileName = fileName;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public String getFileName() {
        return fileName;
    }
}
