package cc.torrevan.blastingcrisis.misc

import kotlin200.coroutines.AbstractCoroutineContextElement
import kotlin200.coroutines.CoroutineContext

import kotlin200x.coroutines173.CoroutineExceptionHandler
import kotlin200x.coroutines173.CoroutineScope
import kotlin200x.coroutines173.SupervisorJob

/**
 * SupervisorJob keeps one failing coroutine from cancelling the scope or its siblings; uncaught
 * failures are printed together with their job context.
 */
val pluginScope = CoroutineScope(SupervisorJob() + object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        IllegalStateException("在执行 Job $context 时出线异常", exception).printStackTrace()
    }
})
