// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
// Pulling the list copies the aircraft's media files (StandInAircraft); enable/disable is the
// aircraft's playback mode.
package dji.v5.manager.datacenter.media;

import dji.sdk.media.MediaFile;
import dji.v5.common.callback.CommonCallbacks;
import dji.v5.manager.StandInAircraft;
import dji.v5.manager.interfaces.IMediaManager;

import java.util.ArrayList;
import java.util.List;

public class MediaManager implements IMediaManager {
    private static final MediaManager INSTANCE = new MediaManager();

    private volatile List<MediaFile> pulled = new ArrayList<>();

    public static MediaManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void enable(CommonCallbacks.CompletionCallback callback) {
        StandInAircraft.setMediaMode(true, callback);
    }

    @Override
    public void disable(CommonCallbacks.CompletionCallback callback) {
        StandInAircraft.setMediaMode(false, callback);
    }

    @Override
    public void pullMediaFileListFromCamera(PullMediaFileListParam param, CommonCallbacks.CompletionCallback callback) {
        List<MediaFile> files = StandInAircraft.pullMediaFiles(callback);
        if (files == null) return;
        int count = param.getCount();
        pulled = count < 0 || count >= files.size() ? files : new ArrayList<>(files.subList(files.size() - count, files.size()));
        callback.onSuccess();
    }

    @Override
    public MediaFileListData getMediaFileListData() {
        return new MediaFileListData(pulled);
    }
}
