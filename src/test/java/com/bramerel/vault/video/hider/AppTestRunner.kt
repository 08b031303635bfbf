/*
 * The server is started in the runner's constructor, so once per test class and before any
 * application of that class is created. Keeping the standin package out of Robolectric's class
 * loader means every sandbox and the tests share one StandInServer and its static state.
 */
package com.bramerel.vault.video.hider

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import standin.StandInServer

/**
 * Robolectric's runner with the stand-in server up before any application starts, its class
 * shared between the sandbox and the tests.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        StandInServer.start()
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("standin")
            .build()
}
