/*
 * Writes files and folders into zip archives and reads archives back, either extracting
 * everything, extracting the entries whose names contain a keyword, or listing entry names. The
 * zip writers share addFileToZip, which walks folders recursively and names each entry by its path
 * below a top-level file. Both extractors resolve each entry's target with isInsideDir and skip
 * any entry whose canonical path falls outside the destination folder.
 */
package com.tordezo.util;

import com.tordezo.config.PathConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩、解压缩工具类
 *
 */
public class ZipUtils {

    private static final String TAG = ZipUtils.class.getName();
    public static String tempPath = PathConfig.externalFilesDir + "/temp";

    /**
     * One megabyte, used for the output stream buffer when zipping and for the copy buffers in
     * addFileToZip and extractEntries.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    /**
     * 将多个文件压缩到zip包
     *
     * @param files 需要压缩的文件列表
     * @param zipfile 压缩后的zip文件
     * @throws IOException
     */
    public static void zipFiles(Collection<File> files, File zipfile) throws IOException {
        // Delegates with overwrite set to true.
        zipFilesWithFlag(files, zipfile, true);
    }

    /**
     * 将多个文件压缩到zip包
     *
     * @param files 需要压缩的文件列表
     * @param zipfile 压缩后的zip文件
     * @throws IOException
     */
    public static void zipFilesWithFlag(Collection<File> files, File zipfile, boolean overwrite) throws IOException {
        // A null target returns silently without creating anything.
        if (zipfile == null) {
            LogUtil.error(TAG, "zipFiles zipfile== null,return");
            return;
        }
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipfile), BUFFER_SIZE));
        try {
            // Each top-level file starts with an empty prefix, so a folder "res" holding "a.png"
            // becomes the entry "res/a.png".
            for (File file : files) {
                addFileToZip(file, out, "");
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 将多个文件压缩到zip包
     *
     * @param files 需要压缩的文件列表
     * @param zipfile 压缩后的zip文件
     * @param comment zip包注释
     * @throws IOException
     */
    public static void zipFilesWithComment(Collection<File> files, File zipfile, String comment) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipfile), BUFFER_SIZE));
        try {
            for (File file : files) {
                addFileToZip(file, out, "");
            }
            // The comment must be set before close, because the archive's closing directory that
            // holds it is written when the stream closes.
            out.setComment(comment);
        } finally {
            out.close();
        }
    }

    /**
     * 解压缩zip包
     *
     * @param zipFilePath zip文件的全路径
     * @param unzipFilePath 要解压缩到的文件夹路径
     * @throws IOException
     */
    public static void unzip(String zipFilePath, String unzipFilePath) throws IOException {
        // The trailing slash lets entry names be appended directly, so "/data/out" plus "x/y.txt"
        // gives "/data/out/x/y.txt".
        if (!unzipFilePath.endsWith("/"))
            unzipFilePath += "/";
        byte b[] = new byte[1024 * 4];

        int index;

        ZipEntry ze = null;
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)));
        try {
            File baseDir = new File(unzipFilePath);
            while ((ze = zin.getNextEntry()) != null) {
                File file = new File(unzipFilePath + ze.getName());
                // An entry such as "../evil" resolves above baseDir and is skipped with an error
                // log instead of being written.
                if (!isInsideDir(baseDir, file)) {
                    LogUtil.error(TAG, "unzip skip entry outside target dir: " + ze.getName());
                    zin.closeEntry();
                    continue;
                }
                if (!ze.isDirectory()) {
                    // Parent folders are created because a file entry can appear without an
                    // earlier directory entry.
                    File aparent = file.getParentFile();
                    if (!aparent.exists()) {
                        aparent.mkdirs();
                    }

                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        // Copies only the current entry; read returns -1 at the end of the entry,
                        // which ends the loop.
                        while ((index = zin.read(b)) > 0) {
                            fileOutputStream.write(b, 0, index);
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                } else {
                    file.mkdirs();
                }
                zin.closeEntry();
            }
        } finally {
            zin.close();
        }
    }

    /**
     * 解压zip包中的文件到指定路径
     *
     * @param zipfile 压缩包名
     * @param parent 存放zip中的file文件夹
     * @param keyword zip中文件路径包含的任意字符串
     * @return 匹配到的文件列表，若没有file被提取到，则返回空列表
     * @throws IOException
     */
    public static ArrayList<File> extractEntries(File zipfile, String parent, String keyword) throws IOException {
        ArrayList<File> files = new ArrayList<File>();
        File parentFile = new File(parent);
        // Only the last level of the path is created here; deeper targets get their parents made
        // for each entry below.
        if (!parentFile.exists()) {
            parentFile.mkdir();
        }
        ZipFile zFile = new ZipFile(zipfile);
        try {
            for (Enumeration<? extends ZipEntry> entries = zFile.entries(); entries.hasMoreElements();) {
                ZipEntry zEntry = entries.nextElement();
                // This is a plain substring match on the full entry name, so the keyword "img"
                // also matches "a/imgs/b.png", and an empty keyword matches every entry.
                if (zEntry.getName().contains(keyword)) {
                    String str = parent + File.separator + zEntry.getName();
                    File targetFile = new File(str);
                    if (!isInsideDir(parentFile, targetFile)) {
                        LogUtil.error(TAG, "extractEntries skip entry outside target dir: " + zEntry.getName());
                        continue;
                    }
                    InputStream in = zFile.getInputStream(zEntry);
                    if (!targetFile.exists()) {
                        File targetFileParent = targetFile.getParentFile();
                        if (!targetFileParent.exists()) {
                            targetFileParent.mkdirs();
                        }
                        targetFile.createNewFile();
                    }
                    OutputStream out = new FileOutputStream(targetFile);
                    byte buffer[] = new byte[BUFFER_SIZE];
                    int realLength;
                    while ((realLength = in.read(buffer)) > 0) {
                        out.write(buffer, 0, realLength);
                    }
                    in.close();
                    out.close();
                    // Only files that were written are returned, so the list stays empty when
                    // nothing matches or every match is skipped.
                    files.add(targetFile);
                }
            }
        } finally {
            zFile.close();
        }
        return files;
    }

    /**
     * 获取zip包里的所有文件的名称
     *
     * @param zipFile zip文件
     * @return zip包里的所有文件名列表
     * @throws IOException
     */
    public static ArrayList<String> getEntryNames(File zipFile) throws IOException {
        ArrayList<String> entryNames = new ArrayList<String>();
        Enumeration<?> entries = getEntries(zipFile);
        while (entries.hasMoreElements()) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            entryNames.add(getEntryName(entry));
        }
        return entryNames;
    }

    public static Enumeration<?> getEntries(File zipfile) throws IOException {
        ZipFile zf = new ZipFile(zipfile);
        try {
            // The entries are copied into a list before the ZipFile is closed, so the returned
            // enumeration can still be used after the close.
            return Collections.enumeration(Collections.list(zf.entries()));
        } finally {
            zf.close();
        }
    }

    public static String getEntryComment(ZipEntry zipEntry) throws UnsupportedEncodingException {
        if (zipEntry.getComment() == null) {
            return null;
        }
        // Converts the comment to GB2312 bytes and builds a new String from them as ISO-8859-1,
        // one char per byte.
        return new String(zipEntry.getComment().getBytes("GB2312"), "8859_1");
    }

    public static String getEntryName(ZipEntry zipEntry) throws UnsupportedEncodingException {
        // Applies the same byte conversion as getEntryComment to the entry name.
        return new String(zipEntry.getName().getBytes("GB2312"), "8859_1");
    }

    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The destination folder itself counts as inside.
        if (targetPath.equals(basePath)) {
            return true;
        }
        // Comparing against a prefix that ends in a separator stops "/out/ab" from passing as
        // inside "/out/a".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    private static void addFileToZip(File file, ZipOutputStream out, String zipFilePath) throws IOException {
        // A separator is added only when a prefix already exists, so top-level entries have no
        // leading separator.
        zipFilePath += zipFilePath.trim().length() == 0 ? "" : File.separator;
        zipFilePath += file.getName();

        if (!file.isDirectory()) {// 判断是否为文件夹
            byte[] buf = new byte[BUFFER_SIZE];
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);// 读文件
            try {
                ZipEntry entry = new ZipEntry(zipFilePath);// 保存zip结构
                // Each file becomes one entry, named by its accumulated path.
                out.putNextEntry(entry);

                int len;
                while ((len = bis.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                bis.close();
            }
            out.flush();
            out.closeEntry();
        } else {
            // 如果是文件夹，则进一步对文件夹进行压缩
            File[] fileList = file.listFiles();
            // Recurses with this folder's path as the prefix. An empty folder adds no entry, so it
            // is absent from the archive.
            for (File f : fileList)
                addFileToZip(f, out, zipFilePath);
        }
    }

}
