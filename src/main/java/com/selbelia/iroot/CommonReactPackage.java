/*
 * Builds a new module list on each call, creating CommonModule, CustomToast and CcbPayModule
 * around the same application context that React Native passes in.
 */
package com.selbelia.iroot;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.selbelia.iroot.ui.CustomToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native modules with React Native; it has no view managers.
 */
public class CommonReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new CommonModule(reactContext));
        modules.add(new CustomToast(reactContext));
        modules.add(new CcbPayModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An immutable empty list, so nothing may be added to what this returns.
        return Collections.emptyList();
    }
}
