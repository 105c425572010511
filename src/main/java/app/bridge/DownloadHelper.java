package app.bridge;

import android.app.DownloadManager;
import android.content.Context;

import com.talralor.minifollow.ui.DownloadProgress;
import com.talralor.minifollow.ui.DownloadStatus;
import com.talralor.minifollow.ui.UpdateInfo;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DownloadHelper {
    int compareVersions(@NotNull String version1, @NotNull String version2);
    void deleteFile(@NotNull Context context, @NotNull String filePath);
    void clearDownloads(@NotNull Context context);
    @NotNull
    String buildFileName(@NotNull String versionName, @Nullable Integer versionCode);
    /**
     * Returns null rather than an id when the download is not enqueued.
     */
    @Nullable
    Long enqueueDownload(@NotNull Context context, @NotNull DownloadManager manager, @NotNull String url, @NotNull String destinationPath, @NotNull String fileName, @NotNull String description);
    @NotNull
    String formatBytes(long bytes);
    @NotNull
    String formatInfo(@NotNull UpdateInfo info);
    @Nullable
    String getDownloadedPath(@Nullable String fallbackPath);
    @Nullable
    DownloadProgress queryProgress(@NotNull DownloadManager manager, long downloadId);
    /**
     * Coroutine-style function. The returned Object is either the UpdateInfo or a suspension
     * marker, with the result then delivered through the continuation.
     */
    @Nullable
    Object fetchInfo(@NotNull String url, @NotNull String channelId, @NotNull Continuation<? super UpdateInfo> continuation);
    @Nullable
    DownloadStatus queryDownloadStatus(@NotNull DownloadManager manager, long downloadId);
    boolean isDownloadManagerEnabled(@NotNull Context context);
    void openFile(@NotNull Context context, @NotNull String filePath);
    /**
     * Progress arrives as an Integer. Success and error are separate no-argument callbacks, so a
     * caller must supply both.
     */
    boolean trackDownload(@NotNull Context context, @NotNull DownloadManager manager, long downloadId, @NotNull Function1<? super Integer, Unit> onProgress, @NotNull Function0<Unit> onSuccess, @NotNull Function0<Unit> onError);
}
