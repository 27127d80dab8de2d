/*
 * Plugs RNTools into React Native as its only native module, adding no JavaScript modules and no
 * view managers.
 */
package com.cytator.util;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/** Hands RNTools to React Native, which exposes it to JavaScript. */
public class RNToolsPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a fresh RNTools bound to the given context; JsHost reads it back as the
        // first and only list entry.
        return Collections.singletonList(new RNTools(reactContext));
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
