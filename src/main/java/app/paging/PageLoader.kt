package app.paging

import io.reactivex.Observable

class PageLoader (
    private val loadingCondition: LoadingCondition,
    private val pageSize: Int = 20
) {

    private var lastPage: Page? = null

    companion object {

    }

    /**
     * Notifies when next page of items should be loaded
     *
     * @param position current scroll position
     * @param dataSize current data set size
     */
    fun loadPageNearEnd(position: Int, dataSize: Int): Observable<Page> =
            Observable.create<Page> { emitter ->
                // Computing page for the current offset
                val requestedPage = Page(offset = dataSize, limit = pageSize)
                emitter.onNext(requestedPage)
                emitter.onComplete()
            }.filter { requestedPage ->
                val requestedPageIndex = requestedPage.computePageIndex()
                // With no previous page, index 0 is assumed, so page 0 never passes here;
                // loadFirstPage requests it.
                val lastPageIndex = lastPage?.computePageIndex() ?: 0
                // With pageSize 20 and dataSize 40, page 2 is requested after page 1 only once
                // position reaches 37.
                loadingCondition.isNotLoading
                        && requestedPageIndex > lastPageIndex
                        && position >= dataSize - 3 /* offset for triggering data load */
            }.doOnNext { requestedPage ->
                lastPage = requestedPage
                // Later requests are filtered out until a LoadingConsumer clears the flag.
                loadingCondition.startLoading()
            }


    fun loadFirstPage(): Observable<Page> = Observable.create<Page> { emitter ->
        val requestedPage = Page(offset = 0, limit = pageSize)
        emitter.onNext(requestedPage)
        emitter.onComplete()
    }.doOnNext {
        // Does not check isNotLoading; resetting lastPage to page 0 lets loadPageNearEnd start
        // over.
        loadingCondition.startLoading()
        lastPage = Page(offset = 0, limit = pageSize)
    }
}
