/*
 * Wraps java.io operations for existence checks, recursive deletion, copying, moving, reading and
 * writing files, and formatting file sizes. The writeFile overloads create the parent folder first
 * through makeDir, which derives it with getFolderName, and report I/O failure as false. Copy and
 * move use java.nio.file on API 26 and later; otherwise they stream the source through writeFile,
 * which closes the stream it is given.
 */
package cc.norsavio.utilslib.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;

/**
 * 文件相关工具方法
 */
public class FileUtils {
    /**
     * Keeps one decimal and at least one integer digit, so 0.5 prints as "0.5" and 0 as "0.0".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("##0.0");

    /**
     * 判断文件夹是否存在
     *
     * @param fileFullPath 文件夹路径,可以是绝对路径,也可以是相对路径
     * @return文件夹存在返回<code>true</code>, 否则返回<code>false</code>
     */
    public static boolean isFolderExist(String fileFullPath) {
        if (TextUtils.isEmpty(fileFullPath)) {
            return false;
        }
        File file = new File(fileFullPath);
        return file.exists() && file.isDirectory();
    }

    /**
     * 创建文件夹
     *
     * @param fileFullPath 创建文件夹路径
     * @return
     */
    public static boolean makeFolder(String fileFullPath) {
        // makeDir treats its argument as a file path and creates the parent, so "/data/a/b" makes
        // "/data/a"; only a trailing separator, as in "/data/a/b/", makes the named folder itself.
        return makeDir(fileFullPath);
    }

    public static boolean isFileExist(String fileFullName) {
        if (TextUtils.isEmpty(fileFullName)) {
            return false;
        }
        File file = new File(fileFullName);
        return file.exists() && file.isFile();
    }

    /**
     * 删除文件,或文件夹(连带里面所有文件一起删除)
     *
     * @param path 文件路径
     * @return 删除成功返回<code>true</code> 否则<code>false</code>
     */
    public static boolean deleteFile(String path) {
        // An empty path or a missing file counts as already deleted and returns true.
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        if (!file.isDirectory()) {
            return false;
        }
        // Results of child deletions are ignored; the final delete of the folder fails if anything
        // is left inside, so the return value tells whether the top folder is gone.
        for (File f : file.listFiles()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                deleteFile(f.getAbsolutePath());
            }
        }
        return file.delete();
    }

    /**
     * 复制文件到指定路径,如若已存在则覆盖
     *
     * @param fromPath 原文件路径
     * @param toPath   复制后的路径
     */
    public static boolean copyFile(String fromPath, String toPath) {
        try {
            // java.nio.file is used only from API 26. On that path no parent folder is created,
            // while the fallback creates one through writeFile.
            if (Build.VERSION.SDK_INT >= 26) {
                Files.copy(new File(fromPath).toPath(), new File(toPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                // A missing source throws FileNotFoundException here, which is caught below and
                // gives false.
                return writeFile(toPath, new FileInputStream(fromPath));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 移动文件到指定路径,如若已存在则覆盖
     *
     * @param fromPath 原文件路径
     * @param toPath   移动后的路径
     */
    public static boolean moveFile(String fromPath, String toPath) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                Files.move(new File(fromPath).toPath(), new File(toPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                // On older APIs a move is a copy followed by deleting the source; if that delete
                // fails the method still returns true, leaving both files.
                boolean copied = writeFile(toPath, new FileInputStream(fromPath));
                // 复制成功后删除原文件
                if (copied) {
                    new File(fromPath).delete();
                }
                return copied;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes with FileWriter in the platform default charset; append chooses between extending and
     * replacing the file.
     */
    public static boolean writeFile(String filePath, String content, boolean append) {
        FileWriter fileWriter = null;
        try {
            //make a directory
            makeDir(filePath);
            //write string
            fileWriter = new FileWriter(filePath, append);
            fileWriter.write(content);
            // Returns true before the finally block closes the writer, so an error on close is
            // only printed and does not change the result.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 将输入流写入到文件中
     *
     * @param filePath 写入指定目录(没有目录时会自动创建目录)
     * @param stream
     * @return
     */
    public static boolean writeFile(String filePath, InputStream stream) {
        return writeFile(filePath, stream, false);
    }

    /**
     * 将输入流写入到文件中
     *
     * @param filePath 写入指定目录(没有目录时会自动创建目录)
     * @param stream
     * @param append   是否追加模式
     * @return
     */
    public static boolean writeFile(String filePath, InputStream stream, boolean append) {
        return writeFile(filePath != null ? new File(filePath) : null, stream, append);
    }

    /**
     * 将输入流写入到文件中
     *
     * @param file
     * @param stream
     * @param append 是否追加模式
     * @return
     */
    public static boolean writeFile(File file, InputStream stream, boolean append) {
        // Callers such as copyFile and moveFile hand over a stream they opened; it is closed here
        // on both success and failure.
        FileOutputStream o = null;
        try {
            //make a directory
            makeDir(file.getAbsolutePath());
            o = new FileOutputStream(file, append);
            byte data[] = new byte[1024];
            int length = -1;
            // Copies in 1 KB chunks until end of stream. The caller's stream is closed in finally.
            while ((length = stream.read(data)) != -1) {
                o.write(data, 0, length);
            }
            o.flush();
            return true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (o != null) {
                    o.close();
                }
                // The caller's stream is closed even when opening the output file failed.
                stream.close();
            } catch (IOException e) {
            }
        }
        // Both I/O exception kinds are swallowed, so any I/O failure ends here as false.
        return false;
    }

    /**
     * 读取文本文件内容
     *
     * @param filePath 读取文件路径
     * @param encoding 读取所用编码
     * @return
     */
    public static StringBuilder readFile(String filePath, String encoding) {
        // Returns an empty builder when the path is not a regular file or when opening fails,
        // including for an unknown encoding name; a failure midway keeps the text read so far.
        StringBuilder sb = new StringBuilder("");
        File file = new File(filePath);
        if (file.isFile()) {
            try (
                    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding))
            ) {
                //create a buffered reader
                //read text from the buffered text input stream
                char[] c = new char[1024];
                int length;
                while ((length = br.read(c)) != -1) {
                    sb.append(c, 0, length);
                }
            } catch (IOException e) {
            }
        }
        return sb;
    }

    /**
     * 检测指定路径的目录是否存在，如果不存在就创建目录
     *
     * @param filePath 写入指定目录(没有目录时会自动创建目录)
     * @return 目录已存在或创建成功返回<code>true</code>
     */
    private static boolean makeDir(String filePath) {
        // An empty folder name means the path has no separator, or its only separator is at index
        // 0 (as in "/x"); such paths return false and nothing is created.
        String folderName = getFolderName(filePath);
        if (TextUtils.isEmpty(folderName)) {
            return false;
        }
        File folder = new File(folderName);
        return (folder.exists() && folder.isDirectory()) ? true : folder.mkdirs();
    }

    /**
     * 获取指定路径所在的目录
     *
     * @param filePath 文件路径
     * @return 目录路径
     */
    private static String getFolderName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        // "/data/a/b.txt" yields "/data/a"; "b.txt" yields "" because lastIndexOf returns -1.
        int filePos = filePath.lastIndexOf(File.separator);
        return (filePos == -1) ? "" : filePath.substring(0, filePos);
    }

    public static String getFileSize(String path) {
        try {
            File file = new File(path);
            double datasize = 0;
            // A missing file keeps size 0 and prints as "0.0KB"; opening the stream only checks
            // that the file can be read, and an IOException there returns null.
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    datasize = file.length();
                }
            }// 文件的字节数
            // Above 1 MB the size is shown in MB, otherwise in KB: 1572864 bytes gives "1.5MB",
            // 512 bytes "0.5KB", and a missing file "0.0KB".
            return Double.valueOf(datasize) / 1024 / 1024 > 1 ?
                    decimalFormat.format((Double.valueOf(datasize) / 1024 / 1024)) + "MB" :
                    decimalFormat.format((Double.valueOf(datasize) / 1024)) + "KB";// 把字节数换成M单位
        } catch (IOException e) {
            return null;
        }
    }
}
