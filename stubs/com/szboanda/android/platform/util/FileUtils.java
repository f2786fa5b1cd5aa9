/* Stand-in for the platform's FileUtils: file names, deletion, type icons and viewer intents. */
package com.szboanda.android.platform.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class FileUtils {
    /** The last path segment, with its extension. */
    public static String parseFileName(String path) {
        if (path == null) return null;
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    private static String extension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean deleteFiles(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        return file.delete();
    }

    /** The drawable id of the file type's icon, by the name's extension; a name without one is a folder. */
    public static int getFileIconId(Context context, String fileName) {
        String ext = extension(fileName);
        String name = ext.isEmpty() ? "libicon_folder"
                : "png|jpg|bmp|gif|jpeg".contains(ext) ? "libicon_file_png_jpg_bmp_gif_jpeg"
                : "pdf".equals(ext) ? "libicon_file_pdf" : "libicon_file_other";
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** An ACTION_VIEW intent on the file's file:// Uri, typed by its extension. */
    public static Intent openFile(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
        return intent;
    }

    /** Orders by name, Chinese names by pinyin. */
    public static abstract class LetterOrder<T> implements Comparator<T> {
        private final Collator collator = Collator.getInstance(Locale.CHINA);

        protected int compareName(String a, String b) {
            return collator.compare(a == null ? "" : a, b == null ? "" : b);
        }
    }
}
