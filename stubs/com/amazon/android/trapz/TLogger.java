// Stand-in for the platform trace logger; the app only declares a field of this type.
package com.amazon.android.trapz;

public class TLogger {
}
