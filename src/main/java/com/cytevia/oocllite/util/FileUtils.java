/*
 * Static file helpers for the app: they create and delete files and folders under external
 * storage, look up assets, take MD5 hashes of files, copy an asset tree to disk, move files, and
 * open a document either in a WebView or through a viewer Intent chosen by its extension. The
 * helpers build on one another: verifyMd5 hashes through fileMd5, which hex-encodes with
 * bytesToHex; moveFile clears the destination with deleteDir or deleteFile before it renames;
 * deleteDir recurses and deletes plain files through deleteFilePath. Most methods signal failure
 * by returning false or null after printing the stack trace, rather than by throwing.
 */
package com.cytevia.oocllite.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class FileUtils {
    /**
     * Shared base path for createFile and createDir. It is read once when the class loads and
     * already ends in a slash, so dir arguments should not start with one. It is public and not
     * final, so any caller can change it, and later calls then use the new value.
     */
    public static String rootDir = Environment.getExternalStorageDirectory() + "/";

    /**
     * create file
     *
     * @param fileName
     * @param dir
     * @return
     */
    public static File createFile(String fileName, String dir) {
        // The parent folder is not created here, so if dir does not exist createNewFile throws
        // IOException and the method returns null; call createDir first. An existing file is
        // returned as it is.
        File file = new File(rootDir + dir + File.separator + fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * create dir
     *
     * @param dir
     * @return
     */
    public static File createDir(String dir) {
        // mkdir creates only the last level, so a nested name such as "a/b" needs "a" to exist
        // already. The result of mkdir is not checked, so the returned File may not exist on disk.
        File dirFile = new File(rootDir + dir + File.separator);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        return dirFile;
    }


    /**
     * delete file
     *
     * @param file
     */

    public static boolean deleteFile(File file) {
        // Stays false for directories and for missing paths, because only a regular file is
        // deleted; otherwise the result is whatever File.delete reports.
        boolean deleted = false;
        //判断路径是否存在
        if (file.isFile() && file.exists()) {
            deleted = file.delete();
        }
        return deleted;
    }

    /**
     * delete file by file path
     *
     * @param path
     */
    public static boolean deleteFilePath(String path) {
        // Same rule as deleteFile, but it starts from a path string; deleteDir calls it for each
        // plain file it finds.
        File file = new File(path);
        boolean deleted = false;
        if (file.isFile() && file.exists()) {
            deleted = file.delete();
        }
        return deleted;
    }

    /**
     * 删除指定路径文件
     **/
    public static Boolean tryDelete(String path) {
        // Unlike deleteFilePath, this accepts any existing path, so an empty directory is removed
        // too. The result only tells whether the path existed before the call.
        Boolean result = false;
        File file = new File(path);
        try {
            if (file.exists()) {
                file.delete();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 判断文件是否存在
     */
    public static boolean pathExists(String file) {
        return (new File(file)).exists();
    }


    // 判断assets下是否存在此文件
    public static boolean assetExists(Context context, String fileName) {
        AssetManager am = context.getAssets();
        try {
            // list("") returns only the names at the top of the assets folder, folder names
            // included, which is how initNodeModules detects "node_modules". A nested name such as
            // "dir/file" never matches, and only the argument is trimmed, not the listed names.
            String files[] = am.list("");
            for (int i = 0; i < files.length; i++) {
                if (files[i].equals(fileName.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 字节数组转换为十六进制字符串
     */
    public static String bytesToHex(byte[] hashBytes) {
        StringBuilder sb = new StringBuilder("");
        // Null or empty input gives null, not an empty string.
        if (hashBytes != null && hashBytes.length > 0) {
            for (int i = 0; i < hashBytes.length; i++) {
                // Masking with 0xFF maps a negative byte into 0..255, so byte -1 gives 255, which
                // is "ff". Byte 10 gives "a" and is padded to "0a", so every byte produces exactly
                // two lower-case hex digits.
                int v = hashBytes[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    sb.append(0);
                }
                sb.append(hv);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * md5生成
     * 校验MD5和外部给入的MD5
     *
     * @param file
     * @param md5
     * @return
     */

    public static boolean verifyMd5(File file, String md5) {
        // The comparison ignores case, so an upper-case md5 supplied from outside still matches
        // bytesToHex output. The result is false when the file is missing or unreadable, or when
        // md5 is null.
        String fileMd5 = fileMd5(file);
        boolean isVerify = false;
        if (fileMd5 != null && fileMd5.equalsIgnoreCase(md5)) {
            isVerify = true;
        }
        return isVerify;
    }


    /**
     * 判断文件是否存在
     */

    public static boolean fileExists(File file) {
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the state is exactly MEDIA_MOUNTED; removed, read-only or any other state
     * gives false.
     */
    public static boolean isExternalStorageMounted() {
        boolean isSdPresent = false;
        try {
            if (Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState())) {
                isSdPresent = false;
            } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                isSdPresent = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSdPresent;
    }

    public static Intent pdfIntent(String path) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
        return it;
    }

    public static Intent excelIntent(String path) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.ms-excel");
        return it;
    }


    public static Intent textIntent(String pathOrUri, boolean isUri) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (isUri) {
            Uri uri = Uri.parse(pathOrUri);
            it.setDataAndType(uri, "text/plain");
        } else {
            it.setDataAndType(Uri.fromFile(new File(pathOrUri)), "text/plain");
        }
        return it;
    }

    public static Intent imageIntent(String path) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        return it;
    }


    public static Intent wordIntent(String path) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.setDataAndType(Uri.fromFile(new File(path)), "application/msword");
        return it;
    }


    /**
     * suffix is compared exactly and case-sensitively and carries no dot, so "PDF" or ".pdf" falls
     * through to the toast. htm and html open in the given WebView through WebPageLoader instead
     * of starting another app.
     */
    public static void openFile(Activity activity, WebView web, String suffix, String path) {
        //判断文件类型结尾来处理
        if (suffix.equals("htm") || suffix.equals("html")) {   //把htm和html的后缀用WebView来展示
            String baseUrl = "file:///";
            new WebPageLoader(activity, baseUrl + path, web).setup();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        Intent intent = null;
        if (suffix.equals("pdf")) {
            intent = FileUtils.pdfIntent(path);
        } else if (suffix.equals("xls") || suffix.equals("xlsx")) {
            intent = FileUtils.excelIntent(path);
        } else if (suffix.equals("doc") || suffix.equals("docx")) {
            intent = FileUtils.wordIntent(path);
        } else if (suffix.equals("txt")) {
            intent = FileUtils.textIntent(path, false);
        } else if (suffix.equals("bmp") || suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png") || suffix.equals("gif") || suffix.equals("tif")) {
            intent = FileUtils.imageIntent(path);
        } else {
            Toast.makeText(activity, "Can not found software to open this file.", Toast.LENGTH_SHORT).show();
        }
        // Unknown suffixes leave intent null, so they only show the toast; every other case starts
        // the viewer with a fixed request code.
        if (intent != null) activity.startActivityForResult(intent, 99);
    }


    /**
     * Returns null for anything that is not a regular file, and for any digest or read error.
     * Otherwise the file is streamed in 1 KB chunks, so it is never loaded whole, and the 16-byte
     * digest becomes 32 hex characters.
     */
    public static String fileMd5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // read may return fewer than 1024 bytes, so only the first len bytes of the buffer go
            // into the digest.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytesToHex(digest.digest());
    }

    /**
     * AssetManager.list returns an empty array for a plain file, and that is how a file is told
     * apart from a folder. Folders are recreated with mkdirs and walked recursively, while files
     * are copied whole. The results of the recursive calls are not combined, so only this level's
     * own steps decide the return value.
     */
    public static boolean copyAssetDir(Context ctx, String assetDir, String distDir) {
        BufferedSource is = null;
        BufferedSink fos = null;
        boolean ret = false;
        try {
            String[] children = ctx.getAssets().list(assetDir);
            if (children.length > 0) {
                new File(distDir).mkdirs();
                for (String child : children) {
                    copyAssetDir(ctx, assetDir + "/" + child, distDir + "/" + child);
                }
            } else {
                is = Okio.buffer(Okio.source(ctx.getAssets().open(assetDir)));
                fos = Okio.buffer(Okio.sink(new File(distDir)));
                // readByteArray loads the whole asset into memory before writing it, so each file
                // costs its full size in heap.
                fos.write(is.readByteArray());
                fos.flush();
            }
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭已打开的输出流与输入流
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Whatever sits at the destination is deleted first, and then File.renameTo moves the source
     * without copying, so the move cannot cross file systems. If the rename fails or the source is
     * missing, the old destination has already been deleted and false is returned.
     */
    public static boolean moveFile(String source_dir, String dest_dir) {
        File source = new File(source_dir);
        File dest = new File(dest_dir);
        if (fileExists(dest)) {
            if (dest.isDirectory()) {
                //如果目标文件已经存在，直接删除
                FileUtils.deleteDir(dest_dir);
            } else {
                FileUtils.deleteFile(dest);
            }
        }
        //移动到文件
        return source.renameTo(dest);
    }

    /**
     * Deletes depth-first: plain files go through deleteFilePath, subfolders through recursion,
     * and the folder itself last, once it is empty. The first failure stops the walk and returns
     * false, and whatever was already deleted stays deleted. A missing path or a plain file
     * returns false and deletes nothing.
     */
    public static boolean deleteDir(String dir) {
        if (!dir.endsWith(File.separator))
            dir = dir + File.separator;
        File file = new File(dir);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!file.exists() || !file.isDirectory())
            return false;
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = FileUtils.deleteFilePath(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }

            // 删除子目录
            else {
                flag = FileUtils.deleteDir(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }

        if (!flag)
            return false;

        // 删除当前目录
        if (file.delete())
            return true;
        else
            return false;
    }

    /**
     * 读取Asset目录下文件。
     *
     * @return content
     */
    public static String readAssetText(Context ctx, String fileName) {
        // Reads the whole asset as UTF-8 text. Returns null when the asset cannot be opened or
        // read.
        String text = null;
        BufferedSource in = null;
        try {
            in = Okio.buffer(Okio.source(ctx.getAssets().open(fileName)));
            text = in.readUtf8();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }

        return text;
    }
}
