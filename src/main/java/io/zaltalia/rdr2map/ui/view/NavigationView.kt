/*
 * Builds the navigation drawer's contents: the category list, show-all and hide-all buttons, the
 * pro upsell, the zones switch, and the map and region pickers. All data is read from the global
 * store. Picking a map dispatches SelectMapAction, then rebuilds the category groups and the
 * region picker from the updated state. The view must be hosted by a MapActivity, because it casts
 * its context to reach the drawers and the disposables.
 */
package io.zaltalia.rdr2map.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import config.AppConfig
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.data.store.AppAction
import io.zaltalia.rdr2map.data.store.AppSelectors
import io.zaltalia.rdr2map.data.store.AppState
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.adapter.CategoryAdapter
import io.zaltalia.rdr2map.utils.AnalyticsTracker
import io.zaltalia.rdr2map.utils.CategoryVisibilityManager
import io.zaltalia.rdr2map.utils.CategoryVisibilityStore
import io.zaltalia.rdr2map.utils.Navigator
import io.zaltalia.rdr2map.utils.applySchedulers
import io.reactivex.rxkotlin.addTo
import java.util.LinkedHashMap
import reactive.asObservable
import timber.log.Timber

class NavigationView : LinearLayout {
  /**
   * These ButterKnife bindings are filled by ButterKnife.bind in initView, so touching them
   * earlier throws UninitializedPropertyAccessException.
   */
  @BindView(R.id.recycler_view) lateinit var recyclerView: RecyclerView
  @BindView(R.id.button_show_all) lateinit var showAllButton: View
  @BindView(R.id.button_hide_all) lateinit var hideAllButton: View
  @BindView(R.id.view_upgrade) lateinit var upgradeView: View
  @BindView(R.id.button_upgrade) lateinit var upgradeButton: TextView
  @BindView(R.id.button_zones) lateinit var zonesButton: SwitchCompat
  @BindView(R.id.spinner_maps) lateinit var mapPicker: Spinner
  @BindView(R.id.region_selector) lateinit var regionSelectorView: View
  @BindView(R.id.spinner_regions) lateinit var regionSelectorPicker: Spinner

  /**
   * Every constructor ends in initView, so the view is wired the same way whether it is inflated
   * from XML or created in code.
   */
  constructor(context: Context) : super(context) {
    initView()
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    initView()
  }

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr) {
    initView()
  }

  constructor(context: Context,
      attrs: AttributeSet,
      defStyleAttr: Int,
      defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
    initView()
  }

  private fun initView() {
    // With attachToRoot true, the layout's children land directly in this LinearLayout, and this
    // must happen before bind so the ids resolve.
    LayoutInflater.from(context).inflate(R.layout.navigation_drawer, this, true)
    ButterKnife.bind(this)

    orientation = VERTICAL

    val layoutManager = LinearLayoutManager(context)
    recyclerView.layoutManager = layoutManager
    // Change animations are shortened to 50 ms, and the !! throws if the RecyclerView has no item
    // animator.
    recyclerView.itemAnimator!!.changeDuration = 50

    // The adapter starts from a snapshot of the store, and later changes only appear through
    // refreshCategories, refreshCategoryAdapter or MapPickerListener's updateGroups.
    recyclerView.adapter = CategoryAdapter.create(context,
        AppSelectors.getCategoryGroups(store.state))

    upgradeButton.setOnClickListener { onUpgradeClicked(context, it) }


    // The zones switch is shown and given a listener only when the configured gameId equals 5;
    // otherwise it stays hidden with no listener.
    if (AppConfig.instance.gameId == 5) {
      zonesButton.visibility = VISIBLE
      zonesButton.setOnCheckedChangeListener { button, isChecked ->
        CategoryVisibilityManager.instance.setZonesVisible(isChecked)
      }
    } else {
      zonesButton.visibility = GONE
    }

    // startWith renders the current user at once. distinctUntilChanged then re-renders only when
    // the user changes, not on every store update. The activity disposes it when destroyed.
    store.asObservable()
        .startWith(store.state)
        .applySchedulers()
        .distinctUntilChanged { previousState: AppState, currentState: AppState ->
          previousState.userState.user == currentState.userState.user
        }
        .subscribe(
            { state: AppState ->
              val user = state.userState.user
              // A missing user and a non-pro user both see the upsell, but with different labels:
              // unlock_pro versus upgrade_to_pro.
              if (user == null) {
                upgradeView.visibility = VISIBLE
                upgradeButton.setText(R.string.unlock_pro)
              } else {
                if (user.isPro) {
                  // User is a pro user. Don't show the upsell
                  upgradeView.visibility = GONE
                } else {
                  upgradeView.visibility = VISIBLE
                  upgradeButton.setText(R.string.upgrade_to_pro)
                }
              }
            }) { e: Throwable ->
          Timber.w(e)
        }
        .addTo((context as MapActivity).disposables)

    // Set up the map selector
    val maps = store.state.mapState.maps
    val adapter = MapSelectorAdapter(context, maps)
    mapPicker.adapter = adapter

    // The picker appears only with two or more maps, so with zero or one map it is hidden and
    // never gets MapPickerListener.
    if (maps.size > 1) {
      adapter.setDropDownViewResource(R.layout.map_spinner_item)
      // The current map is preselected without animation so the picker opens on the map already in
      // use.
      mapPicker.setSelection(adapter.positionOfId(store.state.mapState.currentMapId), false)
      mapPicker.setPromptId(R.string.select_map)
      mapPicker.onItemSelectedListener = MapPickerListener(adapter, this, context)
    } else {
      mapPicker.visibility = GONE
    }

    // Only set this up if enabled
    if (AppConfig.instance.regionsEnabled) {
      // This is also run after each accepted map pick, because the regions depend on the current
      // map.
      populateRegionSelector()
    }
  }

  fun refreshCategories() {
    // This rebinds the existing rows without rebuilding the item list, and the !! throws if no
    // adapter is set.
    recyclerView.adapter!!.notifyDataSetChanged()
  }

  fun refreshCategoryAdapter() {
    // Because of as?, this does nothing when the adapter is not a CategoryAdapter.
    val adapter = recyclerView.adapter as? CategoryAdapter
    if (adapter != null) {
      adapter.reloadItems(context)
    }
  }

  /**
   * One handler serves both buttons, and the id of the pressed view picks true or false.
   */
  @OnClick(R.id.button_show_all, R.id.button_hide_all)
  fun onShowAll(view: View) {
    // Which was pressed?
    val categoryVisible = (view.id == R.id.button_show_all)
    // The manager is updated first, then the list is redrawn, then the choice is persisted.
    CategoryVisibilityManager.instance.setAllCategoriesVisible(categoryVisible)
    refreshCategories()

    // Update the visibility in the store
    val options = LinkedHashMap<Int, Boolean>()
    // The map is flattened across groups; for example, groups holding 3 and 2 categories give 5
    // entries, all set to the same value. An id repeated across groups is simply overwritten.
    val categoryGroups = store.state.categoryState.categoriesByGroup
    for (entry in categoryGroups.entries) {
      val categoryList = entry.value
      for (i in 0 until categoryList.size()) {
        val category = categoryList.valueAt(i)
        options[category.id] = categoryVisible
      }
    }
    CategoryVisibilityStore.instance.saveVisibility(options)

    if (categoryVisible) {
      AnalyticsTracker.logEvent("show all")
    } else {
      AnalyticsTracker.logEvent("hide all")
    }
  }

  private class RegionPickerListener constructor(private val adapter: RegionAdapter,
      private val navigationView: NavigationView) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long) {
      // The !! throws if the adapter has no item at the picked position.
      val region = adapter.getItem(position)!!

      Timber.i("Region selected: " + region.name)

      val context = navigationView.context
      (context as MapActivity).closeDrawer()

      // Picking a region without a zone still closes the drawer, but changes nothing else.
      if (region.zone != null) {
        CategoryVisibilityManager.instance.showRegion(region)
      }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
      Timber.i("Nothing selected")
    }
  }

  private class MapPickerListener constructor(private val adapter: MapSelectorAdapter,
      private val navigationView: NavigationView,
      private val context: Context) : AdapterView.OnItemSelectedListener {
    var selectedIndex = 0

    override fun onItemSelected(parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long) {
      // The !! throws if the adapter returns null for this position.
      val item = adapter.getItem(position)!!
      // Unavailable maps, or any pick before the visibility manager is ready, are ignored. No
      // action is dispatched, selectedIndex is kept and the picker goes back to the map in use.
      if (item.available == false) {
        parent?.setSelection(adapter.positionOfId(store.state.mapState.currentMapId))
        return
      }

      if (!CategoryVisibilityManager.instance.isReady()) {
        Timber.w("Map isn't ready yet")
        parent?.setSelection(adapter.positionOfId(store.state.mapState.currentMapId))
        return
      }

      Timber.i("Map selected: $item")

      // This is written only for accepted picks.
      selectedIndex = position

      // The dispatch must come before the adapter refresh, so that getCategoryGroups reads the
      // newly selected map's groups.
      store.dispatch(AppAction.SelectMapAction(item))

      // Refresh the adapter
      val categoryAdapter = navigationView.recyclerView.adapter as? CategoryAdapter
      if (categoryAdapter != null) {
        categoryAdapter.updateGroups(context,
            AppSelectors.getCategoryGroups(store.state))
      }

      (context as MapActivity).closeDrawer()
      (context as MapActivity).collapsePanel()

      if (AppConfig.instance.regionsEnabled) {
        // The regions are rebuilt for the new map, which may hide the selector when that map has
        // none.
        navigationView.populateRegionSelector()
      }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
      Timber.i("Nothing selected")
    }
  }

  // The region selector is only shown when the current map has regions
  private fun populateRegionSelector() {
    val state = store.state
    // A null result is treated like an empty list, so the selector is hidden.
    val regions = AppSelectors.getRegions(state)
        ?: emptyList()

    if (regions.isNotEmpty()) {
      regionSelectorView.visibility = VISIBLE
    } else {
      regionSelectorView.visibility = GONE
      return
    }

    // We have a list of regions. populate the picker
    val adapter = RegionAdapter(context, regions)
    // Each call replaces the previous adapter and listener.
    regionSelectorPicker.adapter = adapter

    adapter.setDropDownViewResource(R.layout.map_spinner_item)
    // The selection resets to the first region each time.
    regionSelectorPicker.setSelection(0, false)
    regionSelectorPicker.setPromptId(R.string.location_zone)
    regionSelectorPicker.onItemSelectedListener = RegionPickerListener(adapter, this)
  }

  fun selectMap(mapId: Int) {
    // A programmatic pick that goes through MapPickerListener's checks when that listener is
    // attached. The cast throws if the picker holds a different adapter.
    val adapter = mapPicker.adapter as MapSelectorAdapter
    val position = adapter.positionOfId(mapId)
    mapPicker.setSelection(position)
  }

  companion object {
    fun onUpgradeClicked(context: Context, view: View) {
      val state = store.state
      val user = state.userState.user
      // A known user goes to the upgrade page. Without a user, the start drawer closes and the end
      // drawer opens instead.
      if (user != null) {
        Navigator.openUpgradePage(context,
            "")
      } else {
        (context as MapActivity).closeDrawer()
        (context as MapActivity).openEndDrawer()
      }
    }
  }
}
