// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.v5.manager.datacenter.media;

import dji.sdk.media.MediaFile;

import java.util.List;

public class MediaFileListData {
    private final List<MediaFile> data;

    public MediaFileListData(List<MediaFile> data) {
        this.data = data;
    }

    public List<MediaFile> getData() {
        return data;
    }
}
