// Stand-in for the retail demo library's observer of the demo flag.
package com.amazon.kor.demo.lib;

public interface DemoFlagObserver {
    void demoFlagChanged(boolean isDemo);
}
