// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.v5.manager.interfaces;

import dji.v5.common.callback.CommonCallbacks;
import dji.v5.manager.datacenter.media.MediaFileListData;
import dji.v5.manager.datacenter.media.PullMediaFileListParam;

public interface IMediaManager {
    void enable(CommonCallbacks.CompletionCallback callback);
    void disable(CommonCallbacks.CompletionCallback callback);
    void pullMediaFileListFromCamera(PullMediaFileListParam param, CommonCallbacks.CompletionCallback callback);
    MediaFileListData getMediaFileListData();
}
