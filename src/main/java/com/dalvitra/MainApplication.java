package com.dalvitra;

import android.app.Application;

import com.brivitro.framework.store.DataManager;
import com.brivitro.framework.tools.Util;
import com.dalvitra.generated.BasePackageList;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

/**
 * The app the host starts: it sets up the stores the modules use and hands the host its packages.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Util.application = this;
        // The same store the printer screen opens, so a saved printer is found before it ever runs.
        DataManager.getInstance().init(this, "DbName");
    }

    /**
     * React Native packages the host registers.
     */
    public List<ReactPackage> getPackages() {
        return Collections.<ReactPackage>singletonList(new MainPackage());
    }

    /**
     * Expo packages the host registers beside them.
     */
    public List<org.unimodules.core.interfaces.Package> getExpoPackages() {
        return new BasePackageList().getPackageList();
    }
}
