package com.selbelia.iroot.ui;

/**
 * 网页界面（CommonModule.toAWebPage 打开），与 WebActivity 相同
 */
public class AWebActivity extends WebActivity {
}
