/*
 * Holds the account and service settings as mutable static strings, plus helpers shared by the
 * recording modules. The helpers copy an asset file or folder tree into a local directory, build
 * an error JSON object, and map a core type name from the front end to the SDK's CoreType. No
 * state is kept beyond the static settings.
 */
package com.dorrobex.moduleLanvatiaApk;

import android.content.Context;

import com.lanvatia.core.CoreType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LanvatiaCommon {
  /**
   * Public and non-final, so these can be reassigned at runtime; initConfig reads appKey,
   * secertKey, userId and provisionFilename each time it runs.
   */
  public static String appKey = "YOUR_APP_KEY";
  public static String secertKey = "YOUR_SECRET_KEY";
  public static String userId = "YOUR_USER_ID";
  public static String provisionFilename = "aiengine.provision";
  public static String serverUrl = "ws://cloud.lanvatia.com"; // 评测服务器地址
  public static String upoadLogUrl = "http://demo.lanvatia.com/public/netool/sdklog.php"; // 上传SDK日志到服务器

  /**
   * 将 assets 中的文件或文件夹复制到指定目录
   */
  public static void putAssetsToSDCard(Context context, String oldPath, String newPath) {
    try {
      String[] fileNames = context.getAssets().list(oldPath);// 获取assets目录下的所有文件及目录名
      // An asset with child entries is handled as a directory; an empty listing is handled as a
      // file and opened.
      if (fileNames.length > 0) {// 如果是目录
        String newTempPath = newPath + File.separator + oldPath;
        File temDir = new File(newTempPath);
        if (!temDir.exists()) {
          temDir.mkdirs();
        }
        for (String fileName : fileNames) {
          // Recurses with the child's asset path and the same newPath, so the tree is rebuilt
          // under newPath: folder a holding b.txt ends up at newPath/a/b.txt. Each child call
          // catches its own exceptions, so one failing entry does not stop its siblings.
          putAssetsToSDCard(context, oldPath + File.separator + fileName, newPath);
        }
      } else {// 如果是文件
        try (InputStream is = context.getAssets().open(oldPath)) {
          byte[] buffer = new byte[1024];
          int byteCount = 0;
          File file = new File(newPath + File.separator + oldPath);
          // An existing target file is left untouched, so each path is copied only once and is
          // never refreshed.
          if (!file.exists()) {
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
              // Copies in 1024-byte chunks until read returns -1 at end of stream; byteCount
              // limits each write to the bytes actually read.
              while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取 buffer字节
                fos.write(buffer, 0, byteCount);
              }
              fos.flush();
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 拼出错误的返回的 json 结构
   * 
   * @return {"errorMsg":errorMsg , "errorDetails":errorDetails , "errorCode": errorCode }
   */
  public static JSONObject GetError(String errorMsg, String errorDetails, String errorCode) {
    // A JSONException while adding a key is ignored, so the caller still gets the object with the
    // keys added so far; errorCode is stored as a string, not a number.
    JSONObject rslt = new JSONObject();
    try {
      rslt.put("errorMsg", errorMsg);
      rslt.put("errorDetails", errorDetails);
      rslt.put("errorCode", errorCode);
    } catch (JSONException e) {
    }
    return rslt;
  }

  /**
   * 将前端给过来的 coreType 转化成SDK里对应的字段
   */
  public static CoreType GetCoreType(String value) {
    // Matching is exact and case-sensitive, and a name with no case keeps the preset
    // cn_sent_score; a null value throws NullPointerException.
    CoreType ct = CoreType.cn_sent_score;
    switch (value) {
      case "cn_word_score":
        ct = CoreType.cn_word_score;
        break;
      case "cn_sent_score":
        ct = CoreType.cn_sent_score;
        break;
      case "cn_sent_rec":
        ct = CoreType.cn_sent_rec;
        break;
      case "cn_word_raw":
        ct = CoreType.cn_word_raw;
        break;
      case "cn_sent_raw":
        ct = CoreType.cn_sent_raw;
        break;
      case "cn_word_raw_new":
        ct = CoreType.cn_word_raw_new;
        break;
      case "cn_sent_raw_new":
        ct = CoreType.cn_sent_raw_new;
        break;
      case "cn_sent_syn":
        ct = CoreType.cn_sent_syn;
        break;
      case "cn_pred_raw":
        ct = CoreType.cn_pred_raw;
        break;
      case "en_word_score":
        ct = CoreType.en_word_score;
        break;
      case "en_sent_score":
        ct = CoreType.en_sent_score;
        break;
      case "en_sent_recscore":
        ct = CoreType.en_sent_recscore;
        break;
      case "en_sent_rec":
        ct = CoreType.en_sent_rec;
        break;
      case "en_word_pron":
        ct = CoreType.en_word_pron;
        break;
      case "en_sent_syn":
        ct = CoreType.en_sent_syn;
        break;
      case "en_sent_child":
        ct = CoreType.en_sent_child;
        break;
      case "en_word_child":
        ct = CoreType.en_word_child;
        break;
      case "en_pred_score":
        ct = CoreType.en_pred_score;
        break;
      case "en_prtl_exam":
        ct = CoreType.en_prtl_exam;
        break;
      case "en_oesy_exam":
        ct = CoreType.en_oesy_exam;
        break;
      case "en_prtlex_exam":
        ct = CoreType.en_prtlex_exam;
        break;
      case "en_pqan_exam":
        ct = CoreType.en_pqan_exam;
        break;
      case "en_strn_exam":
        ct = CoreType.en_strn_exam;
        break;
      case "en_q3a5_exam":
        ct = CoreType.en_q3a5_exam;
        break;
      case "en_scne_exam":
        ct = CoreType.en_scne_exam;
        break;
      case "en_pict_exam":
        ct = CoreType.en_pict_exam;
        break;
      case "en_comm_cont":
        ct = CoreType.en_comm_cont;
        break;
    }
    return ct;
  }
}
