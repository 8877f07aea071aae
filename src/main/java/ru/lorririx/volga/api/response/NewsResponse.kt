/*
 * Simple XML mapping of an RSS feed into mutable nullable fields. strict = false and required =
 * false let extra or missing elements pass, so a missing element leaves its field null.
 */
package ru.lorririx.volga.api.response

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The RSS 2.0 feed: rss > channel > item*. Elements not named here are skipped.
 */
@Root(name = "rss", strict = false)
class NewsResponse {

    @field:Element(name = "channel", required = false)
    var channel: Channel? = null

    @Root(name = "channel", strict = false)
    class Channel {
        /**
         * inline = true means item elements sit directly in channel with no wrapping list element.
         * A channel with no items leaves this null, which NewsResult.fromApi turns into an empty
         * list.
         */
        @field:ElementList(entry = "item", inline = true, required = false, type = Item::class)
        var items: List<Item>? = null
    }

    @Root(name = "item", strict = false)
    class Item {
        @field:Element(name = "title", required = false)
        var title: String? = null

        @field:Element(name = "link", required = false)
        var link: String? = null

        @field:Element(name = "description", required = false)
        var description: String? = null

        @field:Element(name = "pubDate", required = false)
        var pubDate: String? = null
    }
}
