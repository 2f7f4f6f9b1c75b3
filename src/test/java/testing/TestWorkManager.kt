package testing

import android.content.Context
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor

/** On a device androidx.startup's InitializationProvider starts WorkManager; Robolectric starts no providers, so a
 *  test does it for its application (work runs on the calling thread). */
object TestWorkManager {
    fun init(app: Context) {
        val config = Configuration.Builder().setExecutor(SynchronousExecutor()).setTaskExecutor(SynchronousExecutor()).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
    }
}
