/*
 * Base for audio recording modules: holds a core service handle, an engine and the last recording
 * for subclasses, keeps one Android context, and fills the global AIConfig from LanvatiaCommon's
 * settings. setContext must run before initConfig, which uses that context for the files directory
 * and the asset copy.
 */
package com.dorrobex.moduleLanvatiaApk;

import android.content.Context;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreService;
import com.lanvatia.core.Engine;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.util.FileHelper;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public abstract class BaseAudioMain {
	
  protected CoreService zCoreService = CoreService.getInstance();
  
  protected Engine zEngine;
  protected RecordFile lastRecordFile;
  private Context cont = null;

	/**
	 * Only the first non-null context is stored and later calls are ignored; a call with null
	 * leaves the field free for the next call.
	 */
	public void setContext(Context cont){
		  if(this.cont == null){
			  this.cont = cont;	  
		  }
	 }
	 
	public Context getContext(){
		  return this.cont;
	 }

  /**
   * 初始 Config
   */
  public void initConfig() {
    // Any failure is printed and swallowed, so the settings made before the failing step stay
    // applied and the later ones are skipped.
    try {
      // 1、 设置账户
      AIConfig config = AIConfig.getInstance();
      config.setAppKey(LanvatiaCommon.appKey);
      config.setSecretKey(LanvatiaCommon.secertKey);
      config.setUserId(LanvatiaCommon.userId);
      // 2、 设置其他配置
      String longSDCardPath = FileHelper.getFilesDir(cont).getAbsolutePath();
      // Same path the next line copies to, since putAssetsToSDCard writes newPath + separator +
      // name, giving <filesDir>/aiengine.provision.
      String proFile = longSDCardPath + "/" + LanvatiaCommon.provisionFilename;
      LanvatiaCommon.putAssetsToSDCard(cont, LanvatiaCommon.provisionFilename, longSDCardPath); // 将证书从 assets 复制到文件目录
      config.setProvisionFile(proFile); // 设定 Provision 路径
      config.setRecordFilePath(longSDCardPath + "/Records"); // 设置录音时保存录音文件的路径
      config.setResdirectory(longSDCardPath + "/Resources"); // 设置Resources目录的路径
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public abstract void createParam(UZModuleContext moduleContext);
  public abstract void recordStart(UZModuleContext moduleContext);
  public abstract void recordStop(UZModuleContext moduleContext);
  public abstract void destory(UZModuleContext moduleContext);
  public abstract void playBackRecord(UZModuleContext moduleContext);
  public abstract void playBackRecordStop(UZModuleContext moduleContext);
}
