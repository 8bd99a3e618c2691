/*
 * Reads files as streams, UTF-8 text or decoded bitmaps, writes streams or strings to files,
 * copies files, deletes folder entries by a keep-list or a name substring, and saves bitmaps as
 * JPEG. All writing goes through setInputStream: setString wraps its bytes in a stream and
 * copyFile opens the source file, then both hand the stream to it. No state is kept between calls.
 */
package jp.co.valraria.library.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import jp.co.valraria.library.debug.LogUtil;
import jp.co.valraria.library.exception.OutOfMemoryException;
import jp.co.valraria.library.other.ConvertUtil;

/**
 * ファイルの読み書きを行うユーティリティ
 */
public class FileIOUtil {

  /**
   * インプットストリームの取得
   * 
   * @param filePath ファイルパス
   * @return インプットストリーム
   * @throws FileNotFoundException ファイルが存在しない
   */
  public static InputStream getInputStream(String filePath) throws FileNotFoundException {
    return new FileInputStream(filePath);
  }
  
  /**
   * 文字列の取得
   * @param filePath ファイルパス
   * @return　文字列
   * @throws IOException ReadWriteエラー
   */
  public static String getString(String filePath) throws IOException {
    String result = "";
    InputStream is = new FileInputStream(filePath);
    try {
      // The whole stream is decoded as UTF-8, and any IOException reaches the caller unchanged.
      result = ConvertUtil.inputStreamToString(is, ConvertUtil.ENCODING_UTF8);
    } catch (IOException e) {
      throw e;
    }
    return result;
  }
  
  /**
   * ビットマップ画像の取得
   * @param filePath ファイルパス
   * @return ビットマップ画像データ
   * @throws FileNotFoundException ファイルがない
   * @throws OutOfMemoryException メモリ不足
   */
  public static Bitmap getBitmap(String filePath) throws FileNotFoundException, OutOfMemoryException {
    Bitmap result;
    InputStream loadInputStream = null;
    try {
      loadInputStream = getInputStream(filePath);
      // decodeStream returns null when the data is not a decodable image, so callers can get null
      // rather than an exception.
      result = BitmapFactory.decodeStream(loadInputStream);
    } catch (OutOfMemoryError e) {
      // The Error is wrapped in the checked OutOfMemoryException so callers must handle it, and
      // the finally block still closes the stream.
      throw new OutOfMemoryException(e);
    } finally {
      if (loadInputStream != null) {
        try {
          loadInputStream.close();
        } catch (IOException e) {
          LogUtil.showException(e);
        }
      }
    }
    return result;
  }
  
  /**
   * ファイルの更新日時を取得する
   * @param filePath ファイルパス
   * @return 更新日時
   */
  public static long getUpdateTime(String filePath) {
    long result = -1;
    File file = new File(filePath);
    // lastModified returns 0 for a missing file, so the initial -1 is never what gets returned.
    result = file.lastModified();
    return result;
  }

  /**
   * インプットストリームよりファイルに保存
   * 
   * @param filePath ファイル
   * @param is インプットストリーム
   * @throws IOException ファイルとりあつかいエラー
   */
  public static void setInputStream(String filePath, InputStream is) throws IOException {
    File file = new File(filePath);
    // Missing parent folders are created first so that FileOutputStream can open a path inside a
    // new folder.
    if (!file.getParentFile().exists()) {
      file.getParentFile().mkdirs();
    }

    OutputStream os = null;

    // 一度バイト配列に落とす
    ByteArrayOutputStream read = new ByteArrayOutputStream();
    // The whole input is buffered in memory before the target is opened, so a read failure leaves
    // an existing file untouched. For example, 20000 bytes take three reads: 8192, 8192 and 3616.
    byte[] buffer = new byte[8192];
    int n;
    while ((n = is.read(buffer)) != -1) {
      read.write(buffer, 0, n);
    }
    byte[] b = read.toByteArray();

    try {
      try {
        // 出力ストリームを開く
        os = new FileOutputStream(file, false);
        // 出力
        os.write(b);
        os.flush();
      } catch (IOException e) {
        // A partly written file is removed so that no truncated output remains.
        file.delete();
        // エラーをは上位にスロー
        throw e;
      }
    } finally {
      if (is != null) {
        // The caller's stream is closed here, so it cannot be reused after this call.
        is.close();
      }
      if (os != null) {
        os.close();
      }
    }
  }

  /**
   * 文字列よりファイルに保存
   * 
   * @param filePath ファイル
   * @param str 文字列
   * @throws IOException ファイルとりあつかいエラー
   */
  public static void setString(String filePath, String str) throws IOException {
    // getBytes uses the platform default charset, which on Android is UTF-8.
    InputStream is = new ByteArrayInputStream(str.getBytes());
    setInputStream(filePath, is);
  }

  /**
   * 要らないデータを削除する
   * 
   * @param folderPath 削除するフォルダ
   * @param fileNames 残す画像名
   */
  public static void deleteNeedlessFiles(String folderPath, List<String> fileNames) {
    File folder = new File(folderPath);
    if (folder.exists()) {
      // あるフォルダ内にあるファイルの一覧を取得
      String[] existImageNames = folder.list();
      for (String name : existImageNames) {
        // An entry is kept only if its exact name is in fileNames. frequency rescans the list for
        // every entry, so the cost is folder size times list size.
        if (Collections.frequency(fileNames, name) == 0) {
          // File.delete removes a directory only if it is empty, so non-empty subfolders stay.
          new File(folderPath, name).delete();
        }
      }
    }
  }

  /**
   * ある条件をみたした場合の全てのファイルを削除する
   * 
   * @param folderPath 削除するフォルダ
   * @param fileContainString ファイル名に含まれる文字列
   */
  public static void deleteNeedlessFilesContainWord(String folderPath, String fileContainString) {
    File folder = new File(folderPath);
    if (folder.exists()) {
      // あるフォルダ内にあるファイルの一覧を取得
      String[] existImageNames = folder.list();
      for (String name : existImageNames) {
        // The match is a case-sensitive substring test, so an empty string matches and deletes
        // every entry.
        if (name.contains(fileContainString)) {
          new File(folderPath, name).delete();
        }
      }
    }
  }

  /**
   * ファイルが存在するか
   * 
   * @param filePath ファイルパス
   * @return 存在の有無
   */
  public static boolean exists(String filePath) {
    File file = new File(filePath);
    return file.exists();
  }

  /**
   * ファイルコピー作用
   * 
   * @param fromFilePath 元ファイル
   * @param toFilePath 先ファイル
   * @throws IOException ReadWriteエラー
   */
  public static void copyFile(String fromFilePath, String toFilePath) throws IOException {
    LogUtil.trace();
    InputStream streamForSave = null;
    try {
      streamForSave = getInputStream(fromFilePath);
      // setInputStream closes this stream itself, and closing a FileInputStream a second time has
      // no effect.
      setInputStream(toFilePath, streamForSave);
    } finally {
      if (streamForSave != null) {
        try {
          streamForSave.close();
        } catch (IOException e) {
          LogUtil.showException(e);
        }
      }
    }
  }

  /**
   * ビットマップ画像を保存
   * 
   * @param imgpath 保存する画像パス
   * @param mBitmap ビットマップ
   * @return true = 保存成功 false = 保存失敗
   */
  public static boolean saveBitmap(String imgpath, Bitmap mBitmap) {
    boolean result = false;

    FileOutputStream fos;
    try {
      File file = new File(imgpath);
      fos = new FileOutputStream(file);
    } catch (FileNotFoundException e) {
      LogUtil.showException(e);
      // No folders are created here, so a path whose parent folder is missing ends in false.
      return result;
    }
    try {
      // 100 is the highest JPEG quality. A false return from compress or a logged exception both
      // leave result false.
      result = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
    } catch (Exception e) {
      LogUtil.showException(e);
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          LogUtil.showException(e);
        }
      }
    }
    return result;
  }
}
