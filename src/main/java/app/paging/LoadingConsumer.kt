/*
 * Each received value first clears the shared loading flag, then goes to the optional action.
 */
package app.paging

import io.reactivex.functions.Consumer

abstract class LoadingConsumer<T>(
        private val loadingCondition: LoadingCondition,
        private val action: ((T) -> Unit)?
): Consumer<T> {

    override fun accept(t: T) {
        loadingCondition.stopLoading()
        action ?.invoke(t)
    }

}
