/*
 * Extends Robolectric's runner so that every test method begins as if the app had just started.
 * The constructor trusts the cloud service's test certificate once per test class. For each
 * method, beforeTest stops the threads of the app the previous method left running, nulls the
 * app's singletons found by walking its compiled classes folder, installs the packages the app
 * expects on a device and points its server endpoint at this machine, and only then hands over to
 * Robolectric. App classes are reached by reflection through the sandbox's class loader, because
 * those are the copies the test runs against.
 */
package com.amazon.pinochle.deviceagent;

import org.junit.runners.model.FrameworkMethod;

import standin.CloudCardServiceStandIn;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs each test on a freshly started app: the app's singletons (static fields named sXxx) are
 * cleared before Robolectric creates the Application, as a new process would have them, and the
 * other apps whose stand-ins tests use are installed, as they are on a device.
 */
public class AgentTestRunner extends RobolectricTestRunner {

    public AgentTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            // Before any HTTPS request of the app: the JVM keeps the trust store it first reads.
            CloudCardServiceStandIn.trustCertificate();
        } catch (Exception e) {
            // A failure here becomes an InitializationError, so JUnit reports the whole class as
            // unable to start.
            throw new InitializationError(e);
        }
    }

    /**
     * The app's HTTP client is Apache HttpClient, whose classes android-all holds older copies of:
     * they come from the class path, as on the device that ships the library.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Builds on the default configuration, so everything except org.apache.http stays as
        // Robolectric would load it.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // The folder the app's classes were compiled into; if the location is a jar, listFiles
        // returns null and no singletons are cleared.
        File classes = new File(PinochleDeviceAgentApplication.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        // This must run before clearSingletons, because it finds the pool and the handler through
        // sInstance and sHandler, which clearing sets to null.
        stopPreviousApp(loader);
        // root and dir start out equal; class names are taken relative to root as the walk
        // descends.
        clearSingletons(classes, classes, loader);
        installPackage(loader, "com.yahoo.datastore");
        // Requests go to this machine, where a test that wants them starts the cloud stand-in.
        System.setProperty("pinochleServerEndPoint", "https://localhost:1/CtxCardsDeviceService/");
        // Robolectric creates the Application in here, so every step above must already be done.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * Stops the threads of the previous test's app, as the end of its process would, so that none
     * of its work runs on into the next app once the singletons are cleared: the thread pool's
     * executors first (their tasks post to the background handler), then the background looper.
     */
    private static void stopPreviousApp(ClassLoader loader) throws Exception {
        // Read through the sandbox loader, since that loader's ThreadPool class is the one the app
        // ran with.
        Object pool = staticField(loader, "com.amazon.pinochle.deviceagent.utils.ThreadPool", "sInstance");
        if (pool != null) {
            for (Field field : pool.getClass().getDeclaredFields()) {
                // Every field of an ExecutorService type is stopped, whatever its name:
                // shutdownNow interrupts running tasks and drops queued ones, and the wait is
                // capped at 10 seconds per executor.
                if (ExecutorService.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    ExecutorService executor = (ExecutorService) field.get(pool);
                    executor.shutdownNow();
                    executor.awaitTermination(10, TimeUnit.SECONDS);
                }
            }
        }
        Object handler = staticField(loader, PinochleDeviceAgentApplication.class.getName(), "sHandler");
        if (handler != null) {
            // The looper's methods are called by name on the sandbox's own copy of the class; quit
            // drops pending messages, and join waits up to 10000 ms for its thread to end.
            Object looper = handler.getClass().getMethod("getLooper").invoke(handler);
            looper.getClass().getMethod("quit").invoke(looper);
            ((Thread) looper.getClass().getMethod("getThread").invoke(looper)).join(10000);
        }
    }

    /**
     * Loading with initialize false means the lookup alone does not run the class's static
     * initializer.
     */
    private static Object staticField(ClassLoader loader, String className, String fieldName) throws Exception {
        Field field = Class.forName(className, false, loader).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void installPackage(ClassLoader loader, String packageName) throws Exception {
        // Both objects are built from the sandbox's copies of PackageInfo and ApplicationInfo, so
        // their classes match the parameter type that getMethod looks up on the shadow.
        Object packageInfo = loader.loadClass("android.content.pm.PackageInfo").getConstructor().newInstance();
        Object applicationInfo = loader.loadClass("android.content.pm.ApplicationInfo").getConstructor().newInstance();
        applicationInfo.getClass().getField("packageName").set(applicationInfo, packageName);
        packageInfo.getClass().getField("packageName").set(packageInfo, packageName);
        packageInfo.getClass().getField("applicationInfo").set(packageInfo, applicationInfo);
        Class<?> shadow = loader.loadClass("org.robolectric.shadows.ShadowPackageManager");
        // The constructor is not public, so it is opened with setAccessible before a throwaway
        // instance is made to call installPackage on.
        java.lang.reflect.Constructor<?> constructor = loader.loadClass("org.robolectric.shadows.ShadowApplicationPackageManager")
                .getDeclaredConstructor();
        constructor.setAccessible(true);
        shadow.getMethod("installPackage", packageInfo.getClass()).invoke(constructor.newInstance(), packageInfo);
    }

    /**
     * Walks dir depth first; a dir for which listFiles returns null is skipped.
     */
    private static void clearSingletons(File root, File dir, ClassLoader loader) throws URISyntaxException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearSingletons(root, file, loader);
            } else if (file.getName().endsWith(".class")) {
                // Turns a path relative to root into a binary class name:
                // com/example/Foo$Bar.class gives com.example.Foo$Bar, which Class.forName accepts
                // for a nested class.
                String name = root.toURI().relativize(file.toURI()).getPath().replace('/', '.').replaceAll("\\.class$", "");
                try {
                    for (Field field : Class.forName(name, false, loader).getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        // Only non-final object fields named s plus a capital letter are reset: an
                        // sInstance of a class type is cleared, while an int sCount, a static
                        // final sDefault or a field named sinstance is left alone.
                        if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                                && !field.getType().isPrimitive() && field.getName().matches("s[A-Z].*")) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                } catch (Throwable notLoadable) {
                    // Classes that cannot be loaded here hold no state to clear.
                }
            }
        }
    }
}
