/*
 * The news list built from a parsed RSS response.
 */
package ru.lorririx.volga.model

import ru.lorririx.volga.api.response.NewsResponse

data class NewsResult(val items: List<NewsItem>) {

    companion object {
        /**
         * A missing channel or item list gives an empty result, and any absent item field becomes
         * an empty string.
         */
        fun fromApi(response: NewsResponse): NewsResult =
            NewsResult(response.channel?.items.orEmpty().map {
                NewsItem(it.title.orEmpty(), it.description.orEmpty(), it.link.orEmpty(), it.pubDate.orEmpty())
            })
    }
}
