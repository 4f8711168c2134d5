package com.ads.ad;

import android.app.Activity;

/** The screen that TWOLargeExDataCopyActivity opens once the game's data is in place. */
public class TestActivity extends Activity {
}
