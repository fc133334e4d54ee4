/*
 * Streams an HTTP response into local files in one of three modes chosen by the flags of
 * downloadFile: timeshift capture (isReadyForSegmentedStreaming), a tracked download whose
 * StorageInfo row is stored and broadcast as it progresses (showSmallProgress), or a plain
 * download that reports through a notification and is handed to the media scanner at the end. The
 * timeshift and tracked modes can be stopped from outside through the static AppHelper.isReady and
 * AppHelper.isRefreshing flags. downloadFile clears these flags on entry, polls them before each
 * write and clears them again when it stops on them. hasFreeSpace and getAvailableBytes supply the
 * space figures that cap file sizes and abort a run when storage runs low.
 */
package app.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StatFs;

import androidx.core.app.NotificationCompat;

import app.codec.Base64Codec;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import format.DateFormatter;
import app.model2.StorageInfo;
import de.zenrotec.dreamepg.tv.player.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

public final class DownloadUtil {
    /**
     * Folder of the current download, reassigned and created by each downloadFile call; split and
     * rotated files are opened in it too.
     */
    public File targetDir;
    /**
     * Message of the exception that ended the last downloadFile call; it is emptied at the start
     * of each call and can be null if the exception carried no message.
     */
    public static String lastErrorMessage = "";
    /**
     * Maps each timeshift file index to the Date that file began. It is replaced by a new map at
     * the start of every timeshift call, so it only describes the latest capture.
     */
    public static HashMap segmentStartTimes;

    /**
     * Compares whole megabytes, truncating both sides, and needs strictly more free than required:
     * with 1000 MB required, 1000.9 MB free gives false. Any exception is logged and also gives
     * false, so callers treat it as no space.
     */
    public static boolean hasFreeSpace(String path, long requiredBytes) {
        try {
            File dir = new File(path);
            long requiredMb = requiredBytes / 1024 / 1024;
            long freeMb = dir.getFreeSpace() / 1024 / 1024;
            return freeMb > requiredMb;
        } catch (Exception ex){
            AppHelper.logException("isFreeSpaceAvailable", ex);
        }

        return false;
    }

    /**
     * Bytes usable by the app on the file system holding dir, computed as StatFs available blocks
     * times block size; unlike hasFreeSpace, nothing is caught here.
     */
    public static long getAvailableBytes(File dir) {
        StatFs stats = new StatFs(dir.getAbsolutePath());
        return stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
    }

    /**
     * Returns true only when the stream ended with no stop request and no error; a stop flag, too
     * little timeshift space or any exception return false. downloadSize is the size used when the
     * server sends no length, and storageInfo must be non-null whenever showSmallProgress is set,
     * since that mode writes progress, size and status into it.
     */
    public final boolean downloadFile(Context context, String fileUrl, String destinationFolder, String fileName, NotificationCompat.Builder mBuilder, NotificationManager mNotifyManager, int M_DOWNLOAD_NOTIFICATION_ID, long downloadSize, boolean isReadyForSegmentedStreaming, boolean showSmallProgress, StorageInfo storageInfo){
        // Clears the stop flag of the chosen mode so a stop request left from an earlier run does
        // not end this one at the first read.
        if (isReadyForSegmentedStreaming)
            AppHelper.isReady = false;
        else if (showSmallProgress)
            AppHelper.isRefreshing = false;
        else {
            DateFormatter timeFormat = AppHelper.TIME_FORMAT;
        }

        // Cleared first so a message from an earlier call is never reported for this one.
        lastErrorMessage = "";

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {

            AppHelper.log("DownloadUtil: Start downloading: " + fileUrl, false, false, false);
            targetDir = new File(destinationFolder);
            targetDir.mkdirs();

            // isVModeEnabled without timeshift, and timeshift while the app is neither busy nor on
            // an alternate DVB or IPTV source, use openConnection2 with the stored session token
            // and optional internal credentials. Other timeshift requests and tracked downloads
            // open fileUrl directly, and plain downloads use openConnection2 against the internal
            // base URL. Every branch sets a 5 s connect timeout and a 6 h read timeout.
            if (AppHelper.getInstanceFor(context).isVModeEnabled && !isReadyForSegmentedStreaming) {
                String authPrefix = Enigma2Connection.getAuthPrefix(context, false, true);
                String baseUrlInternal = Enigma2Connection.getInstance().buildStreamUrl(authPrefix, null, fileName, false, false);
                String sessionToken = ProfilePreferences.getInstance().getString3("session_token", "");
                boolean useAuth = ProfilePreferences.getInstance().getBoolean2("check_useauthentication_internal", false);
                String user = ProfilePreferences.getInstance().getString3("edittext_user_internal", "");
                String passwd = ProfilePreferences.getInstance().getString3("edittext_password_internal", "");
                httpURLConnection = Enigma2Connection.getInstance().openConnection2(baseUrlInternal, fileUrl, sessionToken, false, useAuth, user, passwd, false, 5000, 21600000);
            } else if (isReadyForSegmentedStreaming && !AppHelper.getInstanceFor(context).busy && !AppHelper.getInstanceFor(context).dvbAlternate && !AppHelper.getInstanceFor(context).iptvAlternate) {
                String baseUrl = Enigma2Connection.getAuthPrefix(context, false, false);
                String baseUrlInternal = Enigma2Connection.getInstance().buildStreamUrl(baseUrl, null, null, false, false);
                String sessionToken = ProfilePreferences.getInstance().getString3("session_token", "");
                boolean useAuth = ProfilePreferences.getInstance().getBoolean2("check_useauthentication_internal", false);
                String user = ProfilePreferences.getInstance().getString3("edittext_user_internal", "");
                String passwd = ProfilePreferences.getInstance().getString3("edittext_password_internal", "");
                httpURLConnection = Enigma2Connection.getInstance().openConnection2(baseUrlInternal, fileUrl, sessionToken, false, useAuth, user, passwd, false, 5000, 21600000);
            } else if (isReadyForSegmentedStreaming) {
                httpURLConnection = (HttpURLConnection) new URL(fileUrl).openConnection();
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setReadTimeout(21600000);
            } else if (showSmallProgress) {
                httpURLConnection = (HttpURLConnection) new URL(fileUrl).openConnection();
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setReadTimeout(21600000);
            } else {
                String baseUrlInternal = Enigma2Connection.getInstance().getBaseUrlInternal();
                String sessionToken = ProfilePreferences.getInstance().getString3("session_token", "");
                boolean useAuth = ProfilePreferences.getInstance().getBoolean2("check_useauthentication_internal", false);
                String user = ProfilePreferences.getInstance().getString3("edittext_user_internal", "");
                String passwd = ProfilePreferences.getInstance().getString3("edittext_password_internal", "");
                httpURLConnection = Enigma2Connection.getInstance().openConnection2(baseUrlInternal, fileUrl, sessionToken, false, useAuth, user, passwd, false, 5000, 21600000);
            }

            AppHelper.log("DownloadUtil: Download start: " + httpURLConnection.getURL().toString(), false, false, false);

            httpURLConnection.setRequestMethod("GET");

            // When the StorageInfo subtitle parses to a URI with user info, that text is sent
            // Base64-encoded as an HTTP Basic Authorization header.
            if (storageInfo != null){
                Uri uri = Uri.parse(storageInfo.subtitle);
                if (uri.getUserInfo() != null)
                    httpURLConnection.setRequestProperty("Authorization", "Basic " + new String(Base64Codec.encode(uri.getUserInfo().getBytes())));
            }

            httpURLConnection.connect();

            targetDir = new File(destinationFolder);
            targetDir.mkdirs();
            File file = new File(targetDir, fileName);

            // Opening the stream truncates any existing file of the same name.
            fileOutputStream = new FileOutputStream(file);

            inputStream = httpURLConnection.getInputStream();
            long downloadedSize = 0;

            // getContentLength is -1 when the server sends no length or the length exceeds the int
            // range. Integer division then gives 0, which selects the fallback to the caller's
            // downloadSize.
            int contentLength = httpURLConnection.getContentLength();
            // segmentSize is one percent of the expected total in bytes, e.g. 524288000 gives
            // 5242880; multiplying it by 100 recovers the total for the space check and the
            // percentage.
            long segmentSize = httpURLConnection.getContentLength() / 100;


            if (segmentSize <= 0)
                segmentSize = Math.abs(downloadSize) / 100;

            // In this mode freeMb holds the progress percentage and starts at 0. sizeMb gets the
            // expected total in MB when it is known; otherwise segmentSize is rebuilt from the
            // size already stored, e.g. 500 MB gives 5242880 bytes per percent.
            if (showSmallProgress && storageInfo != null) {
                storageInfo.freeMb = 0;
                if (segmentSize > 0)
                    storageInfo.sizeMb = (int) (segmentSize * 100 / 1024 / 1024);
                else if (storageInfo.getSizeOrNull() != null)
                    segmentSize = (long) Math.abs((storageInfo.getSizeOrNull().intValue() * 1024.0d * 1024.0d) / 100.0d);
                else
                    segmentSize = 0;

                AppHelper.getInstanceFor(context).database.updateDownload(storageInfo);
                AppHelper.getInstanceFor(context).runAsync(storageInfo, "DOWNLOAD_UPDATED");
            }

            // With a known size the bar's maximum is segmentSize and its progress is later
            // beginOfBlock / 100, so both are bytes divided by 100; with no size the bar is
            // indeterminate.
            if (mBuilder != null){
                if (segmentSize > 0)
                    mBuilder.setProgress(Long.valueOf(segmentSize).intValue(), 0, false);
                else
                    mBuilder.setProgress(0, 0, true);
            }

            //Check if enough space is available in destination
            if (showSmallProgress && segmentSize > 0){
                // Needs the expected total plus a 300 MB margin. On failure the row gets rank -1
                // and the out-of-space text, and isRefreshing is set so the first read stops the
                // loop before anything is written and the method returns false.
                if (!hasFreeSpace(destinationFolder, segmentSize * 100 + 300 * 1024 * 1024)){
                    storageInfo.freeMb = 0;
                    storageInfo.rank = -1;
                    storageInfo.name = context.getString(R.string.download_not_enough_space);
                    AppHelper.getInstanceFor(context).database.updateDownload(storageInfo);
                    AppHelper.getInstanceFor(context).runAsync(storageInfo, "DOWNLOAD_UPDATED");
                    AppHelper.isRefreshing = true;
                }
            }

            // saveTime is the byte limit per timeshift file before rotation; maxFileSize is the
            // limit per part for tracked downloads and stays Integer.MAX_VALUE otherwise.
            long saveTime = 0;
            long maxFileSize = Integer.MAX_VALUE;
            if (isReadyForSegmentedStreaming) {
                // Each timeshift file is capped at 4 GiB while fat32_timeshift is on (its
                // default), otherwise at half the available space. The cap is then lowered to half
                // the available space if that is smaller, and 200 MB are held back. Example: 10
                // GiB free with the preference on gives min(4 GiB, 5 GiB) - 200 MB = 3896 MB per
                // file.
                long maxChunkSize = 4 * 1024 * 1024 * 1024L;
                if (!ProfilePreferences.initInstance(context).getBoolean2("fat32_timeshift", true)) {
                    maxChunkSize = (long) (getAvailableBytes(new File(destinationFolder)) / 2);
                }
                long shrinkSpace = maxChunkSize;

                //Check if space is available for the next file
                AppHelper.getInstance();
                long availSpace = (long) (getAvailableBytes(new File(destinationFolder)) / 2);
                if (availSpace < shrinkSpace)
                    shrinkSpace = availSpace;
                shrinkSpace -= 200 * 1024 * 1024;
                // Below 200 MB usable, the capture is reported cancelled and isReady is left true;
                // the return still passes through finally, which closes the streams and
                // disconnects.
                if (shrinkSpace < 0) {
                    AppHelper.isReady = true;
                    AppHelper.getInstanceFor(context).runAsync(null, "TIMESHIFT_FILE_CANCELLED");
                    return false;
                }
                saveTime = shrinkSpace;
            }
            if (showSmallProgress) {
                // Tracked downloads are split into parts of at most 4 GiB with fat32_recording on
                // (its default), or half the available space otherwise, less the 200 MB reserve.
                long maxSaveSize = 4 * 1024 * 1024 * 1024L;
                if (!ProfilePreferences.initInstance(context).getBoolean2("fat32_recording", true)) {
                    maxSaveSize = (long) (getAvailableBytes(new File(destinationFolder)) / 2);
                }

                // keep 200 mb free
                maxSaveSize -= 200 * 1024 * 1024;
                maxFileSize = maxSaveSize;
            }

            // The timeshift buffer size comes from download_buffer_size in bytes (default 128); a
            // non-numeric value throws here and ends in the catch with TIMESHIFT_FAILED.
            byte[] buffer = null;
            if (isReadyForSegmentedStreaming){
                buffer = new byte[Integer.parseInt(ProfilePreferences.getInstance().getString3("download_buffer_size", "128"))];
            } else {
                buffer = new byte[1024];
            }

            long beginOfBlock = 0;
            int count = 0;
            int counter = 0;
            int progressTicks = 0;
            int fileIndex = 0;
            boolean streamStarted = false;
            // Split parts are numbered from 2, so the first extra part of name.ts is name.ts-[2]
            // and the first part keeps the plain name.
            int iSplit = 1;
            iSplit++;

            // counter is still 0, so this records a start time for file index 0; it is overwritten
            // once data first reaches the file.
            if (isReadyForSegmentedStreaming) {
                segmentStartTimes = new HashMap<Integer, Date>();
                segmentStartTimes.put(counter, new Date());
            }

            //Check download of file while there is data to come...
            while((counter = inputStream.read(buffer)) > 0){
                // read returns -1 at end of stream, which ends the loop. The stop flag is checked
                // before each write, so a stop request discards at most the chunk just read.
                if (isReadyForSegmentedStreaming) {
                    if (AppHelper.isReady) break;
                } else if (showSmallProgress) {
                    if (AppHelper.isRefreshing) break;
                } else {
                    DateFormatter timeFormat = AppHelper.TIME_FORMAT;
                }
                fileOutputStream.write(buffer, 0, counter);
                beginOfBlock += counter;
                downloadedSize += counter;
                count++;

                // Bookkeeping runs only on every 500th read: at most 512000 bytes apart with the
                // 1024-byte buffer, or 64000 with the default 128-byte timeshift buffer.
                if (count < 500) continue;

                progressTicks++;

                // Update progress notification
                if (mBuilder != null && !isReadyForSegmentedStreaming) {
                    mBuilder.setProgress(Long.valueOf(segmentSize).intValue(), (int) (beginOfBlock / 100), false);
                    if (mNotifyManager != null) {
                        mNotifyManager.notify(M_DOWNLOAD_NOTIFICATION_ID, mBuilder.build());
                    }
                }

                count = 0;

                // Switch to a new timeshift file when the current one is full
                if (isReadyForSegmentedStreaming) {
                    // Rotation is only checked on these ticks, so a file can pass saveTime by up
                    // to 500 reads. A new file opens only if free space still covers another full
                    // file; otherwise isReady is set, the next read ends the loop and the method
                    // returns false.
                    if (beginOfBlock > saveTime) {
                        if (getAvailableBytes(new File(destinationFolder)) >= saveTime){
                            //Create new file
                            fileIndex++;
                            if (isReadyForSegmentedStreaming)
                                segmentStartTimes.put(fileIndex, new Date());
                            AppHelper.getInstanceFor(context).runAsync(fileIndex, "TIMESHIFT_FILE_SWITCHED");

                            //finalize stream
                            fileOutputStream.close();
                            // The index goes before the extension, e.g. rec.ts becomes rec1.ts,
                            // then rec2.ts; replace changes every '.ts' in the name.
                            file = new File(targetDir, fileName.replace(".ts", "" + fileIndex + ".ts"));
                            fileOutputStream = new FileOutputStream(file);

                            beginOfBlock = 0;
                        } else {
                            AppHelper.isReady = true;
                            AppHelper.getInstanceFor(context).runAsync(null, "TIMESHIFT_FILE_CANCELLED");
                        }
                    }
                } else if (showSmallProgress){
                    // Check if enough space is still available
                    if (progressTicks > 100 && !hasFreeSpace(destinationFolder, 300 * 1024 * 1024)){
                        // Runs after more than 100 ticks once free space is 300 MB or less: the
                        // row is marked failed and isRefreshing stops the loop at the next read.
                        // Otherwise, a part that has passed maxFileSize is closed and writing
                        // continues in a new numbered part.
                        storageInfo.freeMb = 0;
                        storageInfo.rank = -1;
                        storageInfo.name = context.getString(R.string.download_not_enough_space);
                        AppHelper.getInstanceFor(context).database.updateDownload(storageInfo);
                        AppHelper.getInstanceFor(context).runAsync(storageInfo, "DOWNLOAD_UPDATED");
                        AppHelper.isRefreshing = true;
                    } else if (beginOfBlock > maxFileSize){
                        //Create new file
                        fileOutputStream.close();
                        file = new File(targetDir, fileName + "-" + "[" + iSplit++ + "]");
                        fileOutputStream = new FileOutputStream(file);
                        beginOfBlock = 0;
                    }

                    if (segmentSize > 0 && progressTicks > 100) {
                        // Percent of the expected total, e.g. 262144000 bytes downloaded with
                        // segmentSize 5242880 gives 50. Resetting progressTicks makes this update
                        // and the space check repeat every 101 ticks; with no known size the
                        // counter is never reset, so the space check runs on every tick after the
                        // hundredth.
                        int pAmount = (int) (((double) downloadedSize) / (((double) segmentSize) * 100.0d) * 100.0d);
                        storageInfo.freeMb = pAmount;
                        AppHelper.getInstanceFor(context).database.updateDownload(storageInfo);
                        AppHelper.getInstanceFor(context).runAsync(storageInfo, "DOWNLOAD_UPDATED");
                        progressTicks = 0;
                    }
                }

                // On the first tick of a capture, the current file's start time is reset to when
                // data first reached it, and TIMESHIFT_DOWNLOAD_STARTED is sent once.
                if (!streamStarted && isReadyForSegmentedStreaming) {
                    streamStarted = true;
                    segmentStartTimes.put(fileIndex, new Date());
                    AppHelper.getInstanceFor(context).runAsync(null, "TIMESHIFT_DOWNLOAD_STARTED");
                }
            }

            fileOutputStream.close();

            // A stop request clears its flag and returns false, so the next call starts without
            // it.
            if (isReadyForSegmentedStreaming) {
                if (AppHelper.isReady) {
                    AppHelper.isReady = false;
                    return false;
                }
            } else if (showSmallProgress) {
                if (AppHelper.isRefreshing) {
                    AppHelper.isRefreshing = false;
                    return false;
                }
            } else {
                DateFormatter timeFormat = AppHelper.TIME_FORMAT;
            }

            // Only plain downloads are announced to the media scanner, with the single file they
            // write.
            if (file != null && !isReadyForSegmentedStreaming && !showSmallProgress) {
                final Uri contentUri = Uri.fromFile(file);
                final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                context.sendBroadcast(scanIntent);
            }

            // On success the row gets rank 9, freeMb returns to 0 and sizeMb becomes the bytes
            // actually received in whole MB, e.g. 524288000 gives 500.
            if (showSmallProgress) {
                storageInfo.rank = 9;
                long sizeMB = downloadedSize / 1024 / 1024;
                storageInfo.sizeMb = (int) sizeMB;
                storageInfo.freeMb = 0;
                AppHelper.getInstanceFor(context).database.updateDownload(storageInfo);
                AppHelper.getInstanceFor(context).runAsync(storageInfo, "DOWNLOAD_STATUS_CHANGED");
                AppHelper.getInstanceFor(context).runAsync(storageInfo, "DOWNLOAD_CHECK_STATUS");
            }

            return true;

        } catch (Exception ex){
            // Failures are reported per mode: timeshift listeners get the message with
            // TIMESHIFT_FAILED, a tracked row gets rank -1 with the message as its name, and plain
            // downloads only log and set lastErrorMessage.
            AppHelper.logException("DownloadUtil: Error in DownloadUtil", ex);
            lastErrorMessage = ex.getMessage();

            if (isReadyForSegmentedStreaming) {
                AppHelper.getInstanceFor(context).runAsync(lastErrorMessage, "TIMESHIFT_FAILED");
            }

            if (showSmallProgress) {
                storageInfo.rank = -1;
                storageInfo.name = lastErrorMessage;
                AppHelper.getInstanceFor(context).database.updateDownload(storageInfo);
                AppHelper.getInstanceFor(context).runAsync(storageInfo, "DOWNLOAD_STATUS_CHANGED");
                AppHelper.getInstanceFor(context).runAsync(storageInfo, "DOWNLOAD_CHECK_STATUS");
            }
        } finally {
            // Runs on every exit, the early returns included; close errors are ignored so they
            // cannot change the result.
            try { if (fileOutputStream != null) fileOutputStream.close(); } catch (Exception ignored) {}
            try { if (inputStream != null) inputStream.close(); } catch (Exception ignored) {}
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }

        return false;
    }

}
