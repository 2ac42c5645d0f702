/*
 * Adapts a Runnable into a Kotlin function type, running it on each invoke.
 */
package app.ui.helpers

internal class RunnableAction(
    private val runnable: Runnable,
) : () -> Unit {
    override fun invoke() = runnable.run()
}
