/*
 * Holds the start and end places and an optional map area for a route search screen, and drives
 * the map pickers that fill them. Each picker opens through navigateForResult under its own
 * request code. onActivityResult reads the returned suggestion, stores it, posts it to the
 * matching live event and recomputes whether search is allowed. searchPath sends both places to
 * the interactor and then either opens the route map or shows an info dialog. Path-search history
 * is synced once, when the first view attaches.
 */
package searchroute

import android.app.Activity
import android.content.Intent
import base.BasePresenter
import common.MutableLiveEvent
import app.util.ResourceManager
import dialogs.InfoDialog
import app.interactors.RouteSearchInteractor
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.lorririx.volga.model.MapAreaCords
import ru.lorririx.volga.ui.searchroute.SearchRouteActivity
import ru.datapax.mosobl.R
import app.screen.Screen
import screen.ShowDialog
import search.SearchPath
import suggestions.MapSuggestion
import app.places.Place
import javax.inject.Inject

class SearchRoutePresenter @Inject constructor(
    private val interactor: RouteSearchInteractor,
    private val resourceManager: ResourceManager
) : BasePresenter() {

    /**
     * Request codes tie each result back to what it fills: 1 and 3 set from, 2 and 4 set to, and 5
     * opens a new search screen at the chosen point.
     */
    companion object {
        private const val CHOOSE_FROM_ON_MAP_CODE = 1
        private const val CHOOSE_TO_ON_MAP_CODE = 2
        private const val SWAP_FROM_ON_MAP_CODE = 3
        private const val SWAP_TO_ON_MAP_CODE = 4
        private const val CHOOSE_AREA_ON_MAP_CODE = 5
    }

    private var from: Place? = null
    private var to: Place? = null
    /**
     * Passed to every picker except MapPointScreen, and changed only through setArea.
     */
    private var area: MapAreaCords? = null

    private val fromLiveData = MutableLiveEvent<Place>()
    private val toLiveData = MutableLiveEvent<Place>()
    /**
     * Posts true only when from and to are both set, and is posted after each from or to picker
     * result.
     */
    private val canSearch = MutableLiveEvent<Boolean>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // A cancelled or failed result changes nothing here but still reaches
        // super.onActivityResult.
        if (resultCode == Activity.RESULT_OK) {
            val suggestion = SearchRouteActivity.getSuggestion(intent)
            when {
                requestCode in listOf(CHOOSE_FROM_ON_MAP_CODE, SWAP_FROM_ON_MAP_CODE) -> {
                    // Codes 1 and 3 expect a Place here; any other type makes this cast throw.
                    from = suggestion as Place
                    fromLiveData.postValue(suggestion)
                    updateSearchEnabled()
                }
                requestCode in listOf(CHOOSE_TO_ON_MAP_CODE, SWAP_TO_ON_MAP_CODE) -> {
                    to = suggestion as Place
                    toLiveData.postValue(suggestion)
                    updateSearchEnabled()
                }
                requestCode == CHOOSE_AREA_ON_MAP_CODE -> {
                    (suggestion as? MapSuggestion)?.let {
                        startActivity(SearchRouteActivity.createIntent(it.point))
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        interactor.syncHistory()
            .runAsync()
    }

    fun getFromLiveData() = fromLiveData
    fun getCanSearchLiveData() = canSearch
    fun getToLiveData() = toLiveData

    fun chooseFromOnMap() {
        navigateForResult(Screen.SearchPairScreen(from, area), CHOOSE_FROM_ON_MAP_CODE)
    }

    /**
     * Despite its name, this opens MapPointScreen with the current start point, and the result
     * comes back under code 3 to replace from.
     */
    fun clearFrom() {
        navigateForResult(Screen.MapPointScreen(from), SWAP_FROM_ON_MAP_CODE)
    }

    fun chooseAreaOnMap() {
        navigateForResult(Screen.SearchCoordsScreen(area), CHOOSE_AREA_ON_MAP_CODE)
    }

    fun chooseToOnMap() {
        navigateForResult(Screen.SearchSwapScreen(to, area), CHOOSE_TO_ON_MAP_CODE)
    }

    fun clearTo() {
        navigateForResult(Screen.MapPointScreen(to), SWAP_TO_ON_MAP_CODE)
    }

    fun setArea(area: MapAreaCords?) {
        this.area = area
    }

    fun searchPath() {
        val f = from
        val t = to
        if (f == null || t == null) {
            messageEvents.postValue("Геокодер не сработал!")
            return
        }

        // Progress is shown on subscribe and hidden on success or error. An empty route list
        // shows the not-found dialog.
        interactor
            .searchRoutes(f, t)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showProgress() }
            .doOnTerminate { hideProgress() }
            .subscribeSafely({
                // A non-empty list opens MapRouteScreen built from f and t, not from the returned
                // routes.
                if (it.isNotEmpty()) {
                    navigateToRouteResult(Screen.MapRouteScreen(SearchPath.create(f, t)))
                } else {
                    showInfoDialog(resourceManager.getString(R.string.search_route_find_plane_error))
                }
            }, showErrors = true)
    }

    /**
     * canSearch is not reposted here because swapping leaves the number of set places unchanged.
     */
    fun swapPoints() {
        val tempTo = to
        to = from
        from = tempTo

        fromLiveData.postValue(from)
        toLiveData.postValue(to)
    }

    private fun updateSearchEnabled() {
        canSearch.postValue(from != null && to != null)
    }

    private fun showInfoDialog(message: String) {
        val dialog = InfoDialog.Builder().message(message).build()
        dialogEvents.postValue(ShowDialog(dialog, "info_dlg"))
    }
}
