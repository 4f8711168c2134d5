/*
 * Builds one output file, main.<versionCode>.<package>.obb, by joining the asset chunks under
 * data/main, and another, patch.<versionCode>.<package>.obb, from data/patch, both in
 * Android/obb/<package> on external storage, then opens TestActivity. onCreate builds the progress
 * view, and obbExist then sets the chunk name arrays, the target files and a "copying" preference
 * flag. If the data is not usable, combineFile copies on a background thread and reports to the
 * main-thread handler with string-tagged Messages. Those are "clear" for each chunk, "jindu" for
 * each buffer written, and "over" or "error" at the end.
 */
package com.ads.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TWOLargeExDataCopyActivity extends Activity {

    private File file1 = null;
    private BufferedInputStream inBuff = null;
    private BufferedOutputStream outBuff = null;
    private InputStream is = null;
    // 内容SD卡根目录
    private File sdCard;
    // 内容SD卡根obb文件下需要放得目录
    private File obbDirFile;
    private String trueDataNameHasPath = "";
    private String trueMainName = "";
    private String truePatchName = "";
    private String truePatchNameHasPath;
    // 真实数据包需要放到的位置
    private File trueObbFile;
    private File truePatchFile;
    // 对应包名的数据包路径下所有文件列表
    private File[] sdCardObbAndPacageFilelist;
    private PackageInfo info;
    private int versionCode;
    private String packageName;
    private FileOutputStream fos;
    private Message msg;
    private TextView tv_fileNum;
    private TextView tv_nowFileNum;
    // 该应用总共需要解压的数据包数目
    private String[] mainFileNames;
    private String[] patchFileNames ;
    private InputStream eachFileInput;

    private int dataFilenum = 0;
    private int NowCopyFileNum = 0;
    private TextView tv_percent;
    private ProgressBar pb;
    private ProgressBar pBar;

	private static Class clazz = TestActivity.class;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because obbExist writes to tv_fileNum and would hit a null
		// field otherwise.
		setContentView(initView());
		
    	if (obbExist()) {
    		//数据存在，直接跳转
    		toActivity();
		}else{
			// Depends on trueObbFile, truePatchFile and both name arrays that obbExist has just
			// set. It returns at once, so the log below runs before the copy finishes.
			combineFile();
			Log.d("tag","combineFile success!");
		}
	}

	private void combineFile(){
		  		new Thread(){
		  			@Override
		  			public void run() {
		  				Log.d("tag","111");
		  				Log.d("tag",mainFileNames.length+"");
		  				try {
		  					// Opening a FileOutputStream truncates the file, so every copy
		  					// rewrites main from its first chunk, appending chunks in the order
		  					// list() returned them.
		  					fos = new FileOutputStream(trueObbFile);
		  					for (int i = 0; i < mainFileNames.length; i++) {
		  						eachFileInput = getAssets().open(
		  								"data/main/" + mainFileNames[i]);
		  						msg = new Message();
		  						msg.obj = "clear";
		  						// available() is sent as the size the progress bar counts toward
		  						// for this chunk.
		  						msg.arg1 = eachFileInput.available();
		  						handler.sendMessage(msg);
		  						// Each read length goes out as a "jindu" message, so the handler
		  						// can add them into a running total for the chunk.
		  						byte[] buffer = new byte[1024 * 1024];
		  						while (true) {
		  							int len = eachFileInput.read(buffer, 0, buffer.length);
		  							if (len == -1) {
		  								eachFileInput.close();
		  								Log.d("tag",mainFileNames[i] + "cpoy success");
		  								break;
		  							}
		  							fos.write(buffer, 0, len);
		  							msg = new Message();
		  							msg.obj = "jindu";
		  							msg.arg1 = len;
		  							handler.sendMessage(msg);
		  						}
		  					}

		  					fos.flush();
		  					fos.close();
		  					
		  					// The main stream was closed above before fos is reused here; the
		  					// finally block closes this patch stream.
		  					fos = new FileOutputStream(truePatchFile);
		  					for (int j = 0; j < patchFileNames.length; j++) {
                                eachFileInput = getAssets().open(
		  								"data/patch/" + patchFileNames[j]);
		  						msg = new Message();
		  						msg.obj = "clear";
		  						msg.arg1 = eachFileInput.available();
		  						handler.sendMessage(msg);
		  						byte[] buffer = new byte[1024 * 1024];
		  						while (true) {
		  							int len = eachFileInput.read(buffer, 0, buffer.length);
		  							if (len == -1) {
		  								eachFileInput.close();
		  								Log.d("tag",patchFileNames[j] + "cpoy success");
		  								break;
		  							}
		  							fos.write(buffer, 0, len);
		  							msg = new Message();
		  							msg.obj = "jindu";
		  							msg.arg1 = len;
		  							handler.sendMessage(msg);
		  						}
		  					}

		  					fos.flush();
		  					// The flag is cleared only after both files are written and flushed.
		  					// commit() stores it before "over" is sent.
		  					getPreferences(MODE_PRIVATE).edit().putBoolean("copying", false).commit();
		  					
		  					msg = new Message();
		  					// "over" is sent only when both loops finish; an IOException sends "error".
		  					msg.obj = "over";
		  					handler.sendMessage(msg);

		  				} catch (IOException e) {
		  					e.printStackTrace();
		  					msg = new Message();
		  					msg.obj = "error";
		  					handler.sendMessage(msg);
		  				} finally {
		  					try {
		  						if (eachFileInput != null) {
		  							eachFileInput.close();
		  						}
		  						if (fos != null) {
		  							fos.close();
		  						}
		  					} catch (IOException e) {
		  						e.printStackTrace();
		  					}
		  				}
		  			};
		  		}.start();
		  	
		  }

	/**
	 * Progress state for the current chunk only; the handler resets it on "clear" and reads and
	 * writes it on the main thread.
	 */
	private double percent;
    private int fileLength;
    private int progress;
	
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch ((String) msg.obj) {
			case "clear":
				pBar.setProgress(1);
				percent = 0;
				fileLength = msg.arg1;
				pBar.setMax(msg.arg1);
				progress = 0;
				// NowCopyFileNum grows on each "clear" across both loops, so it counts up to the
				// dataFilenum shown in tv_fileNum.
				tv_nowFileNum.setText("当前正在解压第 " + ++NowCopyFileNum + " 个数据包");
				break;
			case "jindu":
				progress += msg.arg1;
				pBar.setProgress(progress);
				// Example: fileLength 3000000 and a first read of 1048576 give 0.3495, which
				// rounds to 35, shown as "35.0" because percent is a double.
				percent = Math.round((double) progress / fileLength * 100);
				tv_percent.setText("数据包解压" + percent + "%");
				// Exact equality, so the toast appears only when the summed reads land exactly on
				// the available() size.
				if (progress == fileLength) {
					Toast.makeText(TWOLargeExDataCopyActivity.this,
							"数据包解压完成，进行安装", Toast.LENGTH_LONG).show();
				}
				break;
			case "over":
				toActivity();
				break;
			case "error":
				// The "copying" flag stays set, so the next start copies again.
				Toast.makeText(TWOLargeExDataCopyActivity.this,
						"数据包解压失败", Toast.LENGTH_LONG).show();
				// On error the activity closes without opening TestActivity.
				finish();
				break;

			default:
				break;
			}
		}
	};

	private void toActivity() {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
        finish();
	}
	
    /**
     * Returns true when the obb data can be used as is. It returns false after creating empty
     * target files and setting the "copying" flag, and then a copy is needed.
     */
    private boolean obbExist() {
    	
    	//获取assets目录下所有数据包数目
    	try {
			mainFileNames = getAssets().list("data/main");
			patchFileNames = getAssets().list("data/patch");
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	// Counts input chunks, not output files: for example, 3 main and 2 patch chunks show 5.
    	dataFilenum = mainFileNames.length + patchFileNames.length;
    	
    	tv_fileNum.setText("此游戏共 " + dataFilenum + " 个数据包");

		try {
			info = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		    versionCode = info.versionCode;
			packageName = info.packageName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// 获得真实压缩包名称
		trueMainName = "main." + versionCode + "." + packageName +".obb";
		// Example: versionCode 7 and package pkg give main.7.pkg.obb and patch.7.pkg.obb.
		truePatchName = "patch." + versionCode + "." + packageName +".obb";

		// 获得内容sd卡下得obb根目录
		sdCard = Environment.getExternalStorageDirectory();
		obbDirFile = new File(sdCard.getAbsolutePath() + "//Android//obb");
		// 判断当前应用包名做名的文件夹是否在其目录下存在
		File obbAndPacagedir = new File(obbDirFile, packageName);
		// 如果文件不存在，则创建
		obbAndPacagedir.mkdirs();
		// 从新获得文件夹下得所有数据包文件列表
		sdCardObbAndPacageFilelist = obbAndPacagedir.listFiles();
		Log.e("tag", "" + (sdCardObbAndPacageFilelist == null));
		Log.e("tag", "" + obbAndPacagedir.getAbsolutePath());
		// Set while a copy runs, so files that a killed or failed copy left are not taken as data.
		boolean copying = getPreferences(MODE_PRIVATE).getBoolean("copying", false);
		if (sdCardObbAndPacageFilelist.length != 0) {
			// 存在，版本对比 如果版本一致，后面都不执行；不一致则删除旧数据包
			String versionAndName = sdCardObbAndPacageFilelist[0].getName().split("\\.", 2)[1];
			int currentDatacode = Integer.parseInt(versionAndName.substring(0,
					versionAndName.indexOf(".")));
			// Both conditions must hold: the stored version matches the installed one and no copy
			// is still pending.
			if (currentDatacode == versionCode && !copying) {
				Log.d("tag", "yes");
				return true;
			}
			// On a version mismatch or an unfinished copy only that first entry is deleted; the files
			// are then recreated below.
			sdCardObbAndPacageFilelist[0].delete();
		}
		trueDataNameHasPath = obbDirFile.getAbsolutePath() + "//" + packageName + "//" + trueMainName;
		truePatchNameHasPath = obbDirFile.getAbsolutePath() + "//" + packageName + "//"
				+ truePatchName;
		trueObbFile = new File(trueDataNameHasPath);
		truePatchFile = new File(truePatchNameHasPath);
		  // If a copy is unfinished or either file is missing, both are created empty (createNewFile
		  // leaves existing files alone) and false makes onCreate start combineFile to fill them.
		  if (copying || !trueObbFile.exists() || !truePatchFile.exists()) {  
	            // Set before any byte is written, so a process killed mid-copy still reads true on
	            // the next launch and copies again.
	            getPreferences(MODE_PRIVATE).edit().putBoolean("copying", true).commit();
	            if (!trueObbFile.getParentFile().exists()) {  
	                trueObbFile.getParentFile().mkdirs();  
	                Log.d("tag", "create file Parent success , filename----->"  
	                        + trueObbFile.getName());  
	            }
	            try {
					if (trueObbFile.createNewFile()) {
						Log.d("tag", "create file success , filename----->"
						        + trueObbFile.getName());
					}
					if (truePatchFile.createNewFile()) {
						Log.d("tag", "create file success , filename----->"
						        + truePatchFile.getName());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
	            // false makes onCreate start combineFile, which overwrites both targets from the
	            // start.
	            return false;
	        } else {
	            // 存在，则不需要重复创建文件 
	            return true;  
	        }  
    }
    
    /**
     * 初始化界面
     */
    private LinearLayout initView() {
    	// Stacks, from top to bottom: the chunk total, the current chunk label, the percent text,
    	// a horizontal bar and a spinner, centred horizontally.
    	tv_fileNum = new TextView(this);
    	tv_fileNum.setTextSize(20);
    	tv_nowFileNum = new TextView(this);
    	tv_nowFileNum.setTextSize(30);
    	tv_fileNum.setGravity(Gravity.CENTER_HORIZONTAL);
    	tv_nowFileNum.setGravity(Gravity.CENTER_HORIZONTAL);
    	
    	pb = new ProgressBar(this);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		pb.setLayoutParams(lp);
        // lp is the same object the spinner already holds, so this margin still takes effect when
        // the layout is measured.
        lp.topMargin = 50;
		
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		
		tv_percent = new TextView(this);
		pBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		tv_percent.setGravity(Gravity.CENTER_HORIZONTAL);
				
		// Converts 300 dp to pixels for the current screen; at density 2.0 this gives 600 px, and
		// the 50 dp height below gives 100 px.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				300, getResources().getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
						.getDisplayMetrics());
		pBar.setLayoutParams(new LayoutParams(width, height));
		ll.addView(tv_fileNum);
		ll.addView(tv_nowFileNum);
		ll.addView(tv_percent);
		ll.addView(pBar);
		ll.addView(pb);
		return ll;
    }
}
