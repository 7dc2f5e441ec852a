/*
 * Shared scope for plugin coroutines. Its supervisor job stops one failing child from cancelling
 * the others. Uncaught failures are wrapped with the failing job's context and printed instead of
 * rethrown.
 */
package cc.torrevan.blastingcrisis.misc

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

val pluginScope = CoroutineScope(SupervisorJob() + object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        IllegalStateException("在执行 Job $context 时出线异常", exception).printStackTrace()
    }
})
