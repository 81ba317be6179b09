/*
 * Started service that clears cached files on a worker thread. Each start first empties the app's
 * own cache directory. It then deletes the entries directly under PathUtil's cache path that have
 * not been modified for more than two days. When the thread ends, the handler runs on the main
 * thread, shows a toast only for manual runs and stops the service. onDestroy sets the volatile
 * interrupted flag, which the worker checks before each file to end the age-based pass early.
 */
package cn.dorvebex.search.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import cn.dorvebex.android.common.util.FileUtil;
import cn.dorvebex.search.common.util.PathUtil;

import java.io.File;

public class ClearCacheService extends Service{
	private Context mContext;// Context
	private boolean is_manual = false;
	/**
	 * Computed once, when the class is loaded.
	 */
	private static String TEMP_CACHE_PATH = PathUtil.getCachePath() + "/";
	/**
	 * volatile so the worker thread sees the write made by onDestroy on the main thread.
	 */
	private volatile boolean interrupted = false;
	private Thread thread = null;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		interrupted = true;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Bundle b = intent.getExtras();
		if(b!=null){
			// is_manual keeps its last value when a later start has no extras.
			is_manual = b.getBoolean("is_manual");
		}
		// Each start resets the flag and begins a new thread; the thread field then refers only to
		// the latest one.
		interrupted = false;
		thread = new Thread(){
			
			@Override
			public void run() {
				try{
					FileUtil.delAllFile(getCacheDir());
					// listFiles returns null when the path is not a directory or cannot be read,
					// and the null check skips the pass.
					File cache_files_list[] = new File(TEMP_CACHE_PATH).listFiles();//数据缓存文件
		        	long nowTime = System.currentTimeMillis();
		        	if(cache_files_list!=null){
			        	int listSize = cache_files_list.length;
			        	if(listSize>0){//删除两天没有修改过的缓存文件
				        	for (int i = 0; i < listSize; i++) {
				        		// The flag is checked once per file, so the earlier delAllFile
				        		// call cannot be cut short. On this return the finally block also
				        		// posts a message, so the handler runs twice.
				        		if(interrupted){//线程中断
				        			handler.sendMessage(handler.obtainMessage());
				        			return;
				        		}
				        		long tmpTime = nowTime - cache_files_list[i].lastModified();
								// Two days is 2×24×3600×1000 = 172800000 ms, so a file last
								// modified three days ago (259200000 ms) is deleted. File.delete
								// fails on a non-empty subdirectory.
								if(tmpTime > 172800000){//两天的毫秒数							
									cache_files_list[i].delete();
								}
							}
			        	}
		        	}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// The finally block posts the message on normal completion and on exceptions
					// alike, so the service always stops itself.
					handler.sendMessage(handler.obtainMessage());
				}
			}
		};
		thread.start();	
		return START_NOT_STICKY;
	}
	
	/**
	 * Created with the service, so the handler is bound to the main looper. The toast and stopSelf
	 * therefore run on the main thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(is_manual){
				Toast.makeText(mContext, "缓存清理完毕", Toast.LENGTH_LONG).show();
			}
			// stopSelf() without a start id stops the service even if a newer start is still
			// running.
			stopSelf();
			thread = null;
		}
		
	};
}
