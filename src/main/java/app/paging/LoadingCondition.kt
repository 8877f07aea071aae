/*
 * Holds one loading flag, false until startLoading and reset by stopLoading.
 */
package app.paging

class LoadingCondition(
) {

    private var loading: Boolean = false


    val isNotLoading: Boolean get() = !loading

    fun stopLoading() {
        loading = false
    }

    fun startLoading() {
        loading = true
    }
}
