/*
 * Extracts a zip file into a target directory on its own thread and reports through an
 * UnzipListener. run calls onStart, sums the entries' uncompressed sizes with getZipSize, then
 * streams each entry, making directories or writing files, and reports a rising percentage of
 * bytes written against that sum. It ends with onSuccess after the last entry or onError on the
 * first failure, and every listener call runs on this worker thread.
 */
package com.cytevia.oocllite.util.unzip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnzipTask extends Thread {

    String zipPath;
    String targetDir;
    UnzipUtil.UnzipListener listener;

    public UnzipTask(String zipPath, String targetDir, UnzipUtil.UnzipListener listener) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        this.listener = listener;
    }

    /**
     * getCanonicalPath resolves . and .. parts and symbolic links, so a prefix test on the two
     * results tells whether the target lies under the base; base /data/out with entry a/b.txt
     * gives /data/out/a/b.txt and passes.
     */
    private void checkPath(File targetFile, String baseFilePath) throws IOException, IllegalAccessException {
        String basePath = new File(baseFilePath).getCanonicalPath();
        String targetPath = targetFile.getCanonicalPath();
        if (!targetPath.startsWith(basePath))
            throw new IllegalAccessException(String.format("Found Zip Path Traversal Vulnerability with %s", targetPath));
    }

    /**
     * Last percent reported; it starts at 0, so 0 itself is never sent.
     */
    int progress = 0;

    private void updateProgress(int progress, UnzipUtil.UnzipListener listener) {
        // Only increases are reported: with size 2048, the first 1024 bytes give 50 and fire
        // onProgress once, and later reads that leave the percent at 50 stay silent.
        if (progress > this.progress) {
            this.progress = progress;
            listener.onProgress(progress);
        }
    }

    /**
     * Sums ZipEntry.getSize over the archive's entries; on an IOException it prints the trace and
     * returns what was summed so far, 0 if the file could not be opened.
     */
    public long getZipSize(String filePath) {
        long fileSize = 0;
        ZipFile f;
        try {
            f = new ZipFile(filePath);
            Enumeration<? extends ZipEntry> entries = f.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                fileSize += entry.getSize();
            }
            f.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileSize;
    }

    @Override
    public void run() {
        super.run();
        ZipInputStream zipIs = null;
        FileOutputStream fos = null;
        try {
            listener.onStart();
            long size = getZipSize(zipPath);
            System.out.println("====文件的大小==" + size);
            FileInputStream fis = new FileInputStream(zipPath);
            zipIs = new ZipInputStream(fis);
            ZipEntry zipEntry;
            long totalRead = 0L;
            while ((zipEntry = zipIs.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                // Names containing ../ are skipped without error, while other paths that leave the
                // target still reach checkPath and end the run.
                if (entryName.contains("../")) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    // Directory entry names end with a slash, which is cut off before the path is
                    // built.
                    entryName = entryName.substring(0, entryName.length() - 1);
                    File targetFile = new File(targetDir + File.separator, entryName);
                    try {
                        // A rejected path ends the run here with onError.
                        checkPath(targetFile, targetDir + File.separator);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError();
                        return;
                    }
                    targetFile.mkdirs();
                } else {
                    File targetFile = new File(targetDir + File.separator, entryName);
                    try {
                        checkPath(targetFile, targetDir + File.separator);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError();
                        return;
                    }
                    targetFile.createNewFile();
                    fos = new FileOutputStream(targetFile);
                    int len;
                    byte[] buf = new byte[1024];
                    while ((len = zipIs.read(buf)) != -1) {
                        totalRead += len;
                        // totalRead spans all entries, so the percent grows across the whole
                        // archive rather than per file; the multiply is done in long arithmetic
                        // before the cast.
                        updateProgress((int) (100 * totalRead / size), listener);
                        fos.write(buf, 0, len);
                        fos.flush();
                    }
                    fos.close();
                }
            }
            listener.onSuccess();
        } catch (Exception e) {
            listener.onError();
        } finally {
            // 关闭仍打开的流（提前返回或异常时也关闭）
            try {
                if (fos != null)
                    fos.close();
                if (zipIs != null)
                    zipIs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
