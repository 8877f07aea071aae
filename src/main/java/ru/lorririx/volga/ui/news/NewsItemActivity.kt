/*
 * A news item screen with no body here; buildArgs packs the NewsItem under EXTRA_NEWS_ITEM.
 */
package ru.lorririx.volga.ui.news

import android.os.Bundle
import base.ScreenBase
import ru.lorririx.volga.model.NewsItem

class NewsItemActivity : ScreenBase() {

    companion object {
        private const val EXTRA_NEWS_ITEM = "extra_news_item"

        fun buildArgs(newsItem: NewsItem): Bundle = Bundle().apply { putParcelable(EXTRA_NEWS_ITEM, newsItem) }
    }
}
