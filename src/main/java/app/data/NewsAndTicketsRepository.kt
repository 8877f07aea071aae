/*
 * Forwards news, operations and ticket requests to the APIs unchanged. The paged calls take the
 * page index and size from Page.nextPageIndex and Page.limit.
 */
package app.data

import app.paging.Page
import io.reactivex.Observable
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.api.NewsApi
import ru.lorririx.volga.api.request.OperationsRequest
import ru.lorririx.volga.api.response.NewsResponse
import ru.lorririx.volga.model.Operation
import ru.lorririx.volga.model.Ticket
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NewsAndTicketsRepository @Inject constructor(
  private val clientApi: ClientApi,
  private val newsApi: NewsApi
) {

  fun getNews(): Observable<NewsResponse> = newsApi.getNews()

  /**
   * Page index and limit come from page; the body is a default-constructed OperationsRequest.
   */
  fun getOperations(page: Page): Observable<List<Operation>> =
    clientApi.getOperations(page.nextPageIndex, page.limit, OperationsRequest())

  /**
   * Uses the same paging arguments as getOperations, but sends no request body.
   */
  fun getTickets(page: Page): Observable<List<Ticket>> =
    clientApi.getTickets(page.nextPageIndex, page.limit)

}
