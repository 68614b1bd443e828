/*
 * File and media helpers. They copy a Storage Access Framework document into a local file, turn a
 * tree URI into a filesystem path, list and sort JPEGs by modification time, look up MediaStore
 * thumbnails, decode and save bitmaps, and read raw resources as text. getFullPathFromUri joins
 * the volume root, found by getVolumeId plus a reflective lookup in getStoragePath, with the
 * in-volume folder from getTreePath; both parse the tree document id "volume:relative/path". The
 * JPEG listers rely on the sort helpers, which reorder the array in place. Several helpers swallow
 * failures and return null or nothing instead of throwing.
 */
package com.garretra.middletier.utility;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtils {

    // Document File
    public static void copyUriToFile(DocumentFile documentFile, File destinationFile, ContentResolver resolver) throws IOException {
        // Try-with-resources closes both streams even if the copy throws. copyStream itself closes
        // nothing.
        try (InputStream inputStream = resolver.openInputStream(documentFile.getUri());
             OutputStream outputStream = new FileOutputStream(destinationFile)) {
            copyStream(inputStream, outputStream);
        }
    }

    /**
     * Copies in 1 KB chunks until read reports end of stream. Neither stream is flushed or closed
     * here; that is the caller's job.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Takes the text after the colon of the tree document id. For example, "primary:DCIM/Camera"
     * gives "DCIM/Camera". "primary:" splits to a single element because trailing empty strings
     * are dropped, so it falls back to File.separator.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getTreePath(Uri treeUri) {
        String treeDocId = DocumentsContract.getTreeDocumentId(treeUri);
        String[] split = treeDocId.split(":");
        if (split.length >= 2 && split[1] != null) {
            return split[1];
        }
        return File.separator;
    }
    
    // File Extension
    public static String getFileExtension(String filename) {
        // Uses the last dot, so "photo.tar.gz" gives "gz". "noext" gives "", and "name." also
        // gives "" because the substring starts at the end.
        int position = filename.lastIndexOf('.');
        if (position >= 0) {
            return filename.substring(position + 1);
        } else {
            return "";
        }
    }

    // File Path
    public static String getFullPathFromUri(Uri folderUri, Context context) {
        // Worked case: a volume path of "/storage/emulated/0/" is trimmed to
        // "/storage/emulated/0". Tree id "primary:DCIM/" gives folder "DCIM/", which is trimmed to
        // "DCIM". The result is "/storage/emulated/0/DCIM".
        if (folderUri == null) return null;

        String volumePath = getStoragePath(getVolumeId(folderUri), context);
        // An unmatched volume, or an Android version below Lollipop, yields "/" rather than null.
        if (volumePath == null) return File.separator;
        if (volumePath.endsWith(File.separator))
            volumePath = volumePath.substring(0, volumePath.length() - 1);

        String folderPath = getTreePath(folderUri);
        if (folderPath.endsWith(File.separator))
            folderPath = folderPath.substring(0, folderPath.length() - 1);

        // The folder is empty when the tree points at the volume root. For example, "primary:"
        // gives "/", which is trimmed to "", so only the volume path is returned.
        if (folderPath.length() > 0) {
            if (folderPath.startsWith(File.separator)) return volumePath + folderPath;
            else return volumePath + File.separator + folderPath;
        } else return volumePath;
    }

    // JPEG Files
    public static File getLatestJpeg(File directory) {
        // Get JPEG files in the directory
        File[] list = directory.listFiles(new FilenameFilter() {
            // Matches the name ending case-insensitively, so "IMG.JPG" and "a.Jpeg" pass but
            // "a.jpe" does not.
            public boolean accept(File dir, String name) {
                String lowercaseName = name.toLowerCase();
                if (lowercaseName.endsWith(".jpg") || lowercaseName.endsWith(".jpeg")) return true;
                else return false;
            }
        });
        // listFiles returns null when the directory is missing or unreadable. After the ascending
        // sort, the last entry is the most recently modified file.
        if ((list != null) && (list.length != 0)) {
            sortByModifiedAscending(list);
            return list[list.length - 1];
        } else return null;
    }
        
    // Thumbnail
    public static Bitmap getImageThumbnail(ContentResolver resolver, String path) {
        // Finds the image row whose DATA column equals the exact path and uses only the first
        // match's id to request a MICRO_KIND thumbnail.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            // The cursor is closed before the thumbnail call on this branch and also in the else
            // branch.
            cursor.close();
            return MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        } else {
            if (cursor != null) cursor.close();
            return null;
        }
    }

    // Document File
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getVolumeId(Uri treeUri) {
        // Returns the text before the first colon, for example "primary" from "primary:DCIM". An
        // id with no colon is returned whole.
        String treeDocId = DocumentsContract.getTreeDocumentId(treeUri);
        String[] split = treeDocId.split(":");
        if (split.length > 0) return split[0];
        else return null;
    }

    /**
     * Reflectively calls StorageManager.getVolumeList and StorageVolume.getUuid, getPath and
     * isPrimary to map a volume id to its mount path. Any reflection failure is swallowed, and the
     * method returns null.
     */
    private static String getStoragePath(String docId, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;
        try {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");
            Method getUuid = storageVolumeClazz.getMethod("getUuid");
            Method getPath = storageVolumeClazz.getMethod("getPath");

            Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
            Object result = getVolumeList.invoke(sm);

            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String uuid = (String) getUuid.invoke(storageVolumeElement);
                Boolean primary = (Boolean) isPrimary.invoke(storageVolumeElement);
                // The literal id "primary" maps to whichever volume reports isPrimary, whatever
                // its uuid. Other ids must equal a volume's uuid.
                if (primary && "primary".equals(docId)) return (String) getPath.invoke(storageVolumeElement);
                if (uuid != null && uuid.equals(docId)) return (String) getPath.invoke(storageVolumeElement);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    // JPEG Files
    public static boolean isJpegFile(String filename) {
        // The extension is compared case-insensitively, so "a.JPEG" is true. "jpg" with no dot is
        // false, because its extension is "".
        if ((filename == null) || (filename.length() == 0)) return false;
        String extension = FileUtils.getFileExtension(filename).toLowerCase();
        if (extension.equals("jpg") || extension.equals("jpeg")) return true;
        else return false;
    }

    /**
     * Uses the same filter as getLatestJpeg. It returns null rather than an empty array when there
     * are no matches, and otherwise returns the files newest first.
     */
    public static File[] listJpegFilesNewestFirst(File directory) {
        // Get JPEG files in directory
        File[] list = directory.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                String lowercaseName = name.toLowerCase();
                if (lowercaseName.endsWith(".jpg") || lowercaseName.endsWith(".jpeg")) return true;
                else return false;
            }
        });
        if ((list == null) || (list.length == 0)) return null;
        sortByModifiedDescending(list);
        return list;
    }

    // File Methods
    public static Bitmap decodeBitmapFile(String path) {
        // A missing file returns null before decoding. Exceptions, such as a null path, are caught
        // and also return null.
        try {
            File f = new File(path);
            if (!f.exists()) return null;
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each line gets '\n' appended, so "a\r\nb" becomes "a\nb\n": endings are normalized and a
     * trailing newline is always added. An IOException returns null.
     */
    public static String readRawResource(Context context, int id) {
        InputStream resourceReader = context.getResources().openRawResource(id);
        InputStreamReader inputReader = new InputStreamReader(resourceReader);
        BufferedReader textReader = new BufferedReader(inputReader);
        StringBuilder text = new StringBuilder();
        String line;
        try {
            while ((line = textReader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            textReader.close();
            inputReader.close();
            resourceReader.close();
        } catch (IOException e) {
            return null;
        }
        return text.toString();
    }

    // Save Bitmap
    public static void saveBitmapAsJpeg(String pathname, Bitmap bitmap, int quality) {
        // Try-with-resources closes the file. Any failure, including a null bitmap, is silently
        // ignored, so callers cannot tell whether the file was written. quality is
        // Bitmap.compress's 0–100 scale.
        try (FileOutputStream out = new FileOutputStream(pathname)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (Exception e) {
        }
    }

    // Scan Media File
    public static void scanMediaFile(Context context, String path) {
        // Null MIME types let the scanner infer the type, and the null callback means no
        // completion is reported.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    // Sorts
    public static void sortByName(File[] list) {
        // Sorts in place by name, case-insensitively, so "b.jpg" sorts after "A.jpg".
        Arrays.sort(list, new Comparator<File>() {
            public int compare(File file1, File file2) {
                return file1.getName().compareToIgnoreCase(file2.getName());
            }
        });
    }

    /**
     * Explicit comparisons avoid casting a long difference to int, which could overflow.
     * Arrays.sort on objects is stable, so files with equal timestamps keep their input order.
     */
    public static void sortByModifiedAscending(File[] list) {
        Arrays.sort(list, new Comparator<File>() {
            public int compare(File file1, File file2) {
                // Ascending from the oldest file
                if (file1.lastModified() > file2.lastModified()) return 1;
                else if (file1.lastModified() < file2.lastModified()) return -1;
                else return 0;
            }
        });
    }

    /**
     * The mirror of sortByModifiedAscending, with the same overflow-free comparison and stable
     * order for ties.
     */
    public static void sortByModifiedDescending(File[] list) {
        Arrays.sort(list, new Comparator<File>() {
            public int compare(File file1, File file2) {
                // Descending from the newest file
                if (file1.lastModified() < file2.lastModified()) return 1;
                else if (file1.lastModified() > file2.lastModified()) return -1;
                else return 0;
            }
        });
    }
}
