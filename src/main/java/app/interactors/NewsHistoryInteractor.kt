/*
 * Passes news, ticket history and operations from the repository through, each subscribed on the
 * io scheduler. News responses are turned into NewsResult by a single shared mapper object.
 */
package app.interactors

import app.data.NewsAndTicketsRepository
import app.paging.Page
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import ru.lorririx.volga.api.response.NewsResponse
import ru.lorririx.volga.model.NewsResult
import ru.lorririx.volga.model.Operation
import ru.lorririx.volga.model.Ticket

class NewsHistoryInteractor @Inject constructor(private val repository: NewsAndTicketsRepository) {

    fun getNews(): Observable<NewsResult> {
        return repository.getNews()
            .map(NewsMapper)
            .subscribeOn(Schedulers.io())
    }

    /**
     * The page is forwarded unchanged, so paging is decided by the repository.
     */
    fun getTicketHistory(page: Page): Observable<List<Ticket>> {
        return repository.getTickets(page)
            .subscribeOn(Schedulers.io())
    }

    fun getOperations(page: Page): Observable<List<Operation>> {
        return repository.getOperations(page)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Holds no state, so one instance serves as the map function for every news emission.
     */
    private object NewsMapper : Function<NewsResponse, NewsResult> {
        override fun apply(response: NewsResponse): NewsResult {
            return NewsResult.fromApi(response)
        }
    }
}
