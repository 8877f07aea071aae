/*
 * A maps screen with no body here; its companion builds the argument bundles callers pass, one
 * holding a SearchPath and one a nullable Place, each under its own key.
 */
package ru.lorririx.volga.ui.maps

import android.os.Bundle
import app.places.Place
import base.ScreenBase
import search.SearchPath

class MapsActivity : ScreenBase() {

    companion object {
        private const val EXTRA_SEARCH_PATH = "extra_search_path"
        private const val EXTRA_PLACE = "extra_place"

        fun buildSearchPathArgs(searchPath: SearchPath): Bundle =
            Bundle().apply { putParcelable(EXTRA_SEARCH_PATH, searchPath) }

        fun buildPlaceArgs(place: Place?): Bundle = Bundle().apply { putParcelable(EXTRA_PLACE, place) }
    }
}
