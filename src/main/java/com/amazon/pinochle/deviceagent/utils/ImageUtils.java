package com.amazon.pinochle.deviceagent.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Contains logic for common image-related utility operations that can be re-used across the project.
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Prefix placed before the encoded data in the string returned by encodeTobase64.
     */
    static final String BASE_64_URL_PROTOCOL = "base64://";

    /**
     * This is the icon used when a card's package cannot be resolved.
     */
    static final String DEFAULT_ICON_PACKAGE_NAME = "com.amazon.pinochle.deviceagent";

    /**
     * Returns a valid drawable for the "icon" field denoted by {@code packageName}. This method
     * expects that {@code packageName} will correspond to a valid application package on the device.
     *
     * @param context The context from which we can use to get the {@link PackageManager} object.
     * @param packageName The name of the package from which we pull the icon. This corresponds
     *                    to the package name defined in a cloud card's {@link LocalCardRegistryItem}
     *                    instance.
     * @return  A drawable for the icon represented by {@code packageName}, or the drawable for the
     * default Pinochle icon in the event {@code packageName} cannot be resolved to a valid
     * installed application icon.
     */
    public static Drawable loadIconDrawable(final Context context, final String packageName) {
        Drawable drawable;

        // A null context yields null rather than the default icon, since loading the default also
        // needs a PackageManager.
        if (context == null) {
            Log.e(TAG, "Cannot load drawable with null context.");
            drawable = null;
        } else if (packageName == null) {
            Log.e(TAG, "Cannot load drawable for LocalCardRegistryItem without a valid package name. "
                    + "Using default icon drawable.");
            drawable = getDefaultIconDrawable(context);
        } else {
            final PackageManager packageManager = context.getPackageManager();
            try {
                // Throws NameNotFoundException for a package that is not installed. The default
                // icon is then used, and it may itself be null.
                drawable = packageManager.getApplicationIcon(packageName);
            } catch (final PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Failed to load application icon [packageName=" + packageName + "].", e);
                drawable = getDefaultIconDrawable(context);
            }
        }
        return drawable;
    }

    public static Drawable getDefaultIconDrawable(final Context context) {
        Drawable drawable;

        if (context == null) {
            Log.w(TAG, "Cannot load drawable with null context.");
            drawable = null;
        } else {
            final PackageManager packageManager = context.getPackageManager();
            try {
                drawable = packageManager.getApplicationIcon(DEFAULT_ICON_PACKAGE_NAME);
            } catch (final PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Failed to load default icon drawable.", e);
                drawable = null;
            }
        }
        return drawable;
    }

    /**
     * Converts the provided icon into a base64-encoded string.
     *
     * @param icon The icon that will be encoded.
     * @return The base-64 encoded string for {@code icon}.
     */
    public static String encodeTobase64(final Bitmap icon) {
        final String base64EncodedIcon;

        if (icon == null) {
            Log.w(TAG, "Tried to base64-encode a null image.");
            base64EncodedIcon = null;
        } else {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            icon.compress(Bitmap.CompressFormat.PNG, 100, baos);
            final byte[] bytes = baos.toByteArray();
            base64EncodedIcon = BASE_64_URL_PROTOCOL
                    + Base64.encodeToString(bytes, Base64.DEFAULT);
        }

        return base64EncodedIcon;
    }
}
