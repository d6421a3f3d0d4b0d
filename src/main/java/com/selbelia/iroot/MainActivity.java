package com.selbelia.iroot;

/**
 * 启动界面，显示 JS 端的主组件
 */
public class MainActivity extends BaseActivity {

    /**
     * Returns the name of the main component registered from JavaScript.
     */
    @Override
    protected String getMainComponentName() {
        return "iroot";
    }
}
