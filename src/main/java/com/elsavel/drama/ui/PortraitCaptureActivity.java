package com.elsavel.drama.ui;

import com.journeyapps.barcodescanner.CaptureActivity;

// 扫码二维码页面
public class PortraitCaptureActivity extends CaptureActivity {
}
