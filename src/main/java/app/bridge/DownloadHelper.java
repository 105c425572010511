/*
 * Declares the app-update and download helpers around Android's DownloadManager. Judging by the
 * shared types, enqueueApkDownload yields a download id, or null when none is produced, and that
 * id is then passed to the progress, status and completion methods. The completion handler reports
 * each outcome through caller-supplied callbacks instead of return values, apart from its boolean
 * result. fetchUpdateInfo follows the Kotlin suspend calling form, and the remaining methods wrap
 * file, settings, link and email actions on a Context.
 */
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
    String appendErrorCode(@NotNull String base, @Nullable Integer errorCode);
    /**
     * May return null, and callers need a non-null id before calling any of the query or
     * completion methods below.
     */
    @Nullable
    Long enqueueApkDownload(@NotNull Context context, @NotNull DownloadManager downloadManager, @NotNull String apkUrl, @NotNull String title, @NotNull String description, @NotNull String fileLabel);
    @NotNull
    String formatFileSize(long size);
    @NotNull
    String formatUpdateInfo(@NotNull UpdateInfo info);
    @Nullable
    String getDownloadedPath(@Nullable String fallbackPath);
    /**
     * Takes the id from enqueueApkDownload; a null result leaves the caller with no progress to
     * show.
     */
    @Nullable
    DownloadProgress queryDownloadProgress(@NotNull DownloadManager downloadManager, long downloadId);
    /**
     * Written in the Kotlin suspend form: the UpdateInfo is delivered through the Continuation,
     * and the Object return is either that result or the coroutine suspension marker, so a Java
     * caller cannot treat it as a plain getter.
     */
    @Nullable
    Object fetchUpdateInfo(@NotNull String url, @NotNull String expectedApplicationId, @NotNull Continuation<? super UpdateInfo> continuation);
    @Nullable
    DownloadStatus queryDownloadStatus(@NotNull DownloadManager manager, long downloadId);
    boolean isDownloadManagerEnabled(@NotNull Context context);
    void openFile(@NotNull Context context, @NotNull String filePath);
    /**
     * A failed download reports its reason code (null when unknown). A failed installer start and a
     * missing install permission have their own no-argument callbacks, so a caller must supply all.
     */
    boolean handleDownloadComplete(@NotNull Context context, @NotNull DownloadManager downloadManager, long downloadId, @NotNull Function1<? super Integer, Unit> onDownloadFailed, @NotNull Function0<Unit> onInstallFailed, @NotNull Function0<Unit> onInstallPermission);
    boolean canInstallPackages(@NotNull Context context);
    void openUnknownSourcesSettings(@NotNull Context context);
    /**
     * Accepts null input and may return null.
     */
    @Nullable
    String trimToNull(@Nullable String raw);
    void sendEmail(@NotNull Context context, @NotNull String email);
    void openUrl(@NotNull Context context, @NotNull String url);
}
