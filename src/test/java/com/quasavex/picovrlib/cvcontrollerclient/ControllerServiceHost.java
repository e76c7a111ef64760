/*
 * Robolectric setup that lets the controller client find and bind the controller service:
 * install() registers the service's package, routes the matching bind intent to a fresh
 * ControllerServiceStub and returns that stub, so a test can drive it and inspect what the client
 * asked.
 */
package com.quasavex.picovrlib.cvcontrollerclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.quasavex.picovrlib.cvcontrollerlib.ControllerServiceStub;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: the controller service's package installed, and bindService answered with the
 * stand-in's binder.
 */
public class ControllerServiceHost {
    public static ControllerServiceStub install() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = ControllerClient.CONTROLLER_SERVICE_PACKAGE_NAME;
        shadowOf(app.getPackageManager()).installPackage(info);
        ControllerServiceStub service = new ControllerServiceStub();
        // Binding with an intent that carries this action and package reaches the stub below,
        // under this component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ControllerClient.ACTION_CONTROLLER_SERVICE).setPackage(ControllerClient.CONTROLLER_SERVICE_PACKAGE_NAME),
                new ComponentName(ControllerClient.CONTROLLER_SERVICE_PACKAGE_NAME, ControllerClient.CONTROLLER_SERVICE_CLASS_NAME),
                service);
        return service;
    }
}
