/*
 * Builds and drives the scrollable category panel of the map screen: a flat list of group headers,
 * cycle toggle rows, category rows, link rows, preset rows and a "remember selection" switch, each
 * bound to its own view holder. The companion's buildItems turns category groups plus store state
 * (user, presets, feature flags) into that list, and the adapter instance renders it, replacing it
 * through reloadItems, updateGroups or the preset delete flow. Clicks write visibility through
 * CategoryVisibilityManager, refresh the hosting MapActivity's map and, when remembering is on,
 * persist through CategoryVisibilityStore. Per-group collapse state lives in expandedState and is
 * read only when rows are bound, so any change to it must be followed by a rebind of the affected
 * rows.
 */
package io.zaltalia.rdr2map.ui.adapter

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.BindViews
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import config.FeatureFlags
import listing.CategoryListItem
import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan
import io.github.inflationx.calligraphy3.TypefaceUtils
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.backend.api.ApiClient
import io.zaltalia.rdr2map.data.store.AppSelectors
import io.zaltalia.rdr2map.data.store.AppAction
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.model.CategoryGroup
import io.zaltalia.rdr2map.model.Location
import io.zaltalia.rdr2map.model.Preset
import io.zaltalia.rdr2map.repository.NazarRepository
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.fragment.SavePresetFragment
import io.zaltalia.rdr2map.ui.view.ToggleButtonGroup
import io.zaltalia.rdr2map.utils.CategoryIconProvider
import io.zaltalia.rdr2map.utils.CategoryVisibilityManager
import io.zaltalia.rdr2map.utils.CategoryVisibilityStore
import io.zaltalia.rdr2map.utils.Navigator
import io.zaltalia.rdr2map.utils.applySchedulers
import io.zaltalia.rdr2map.utils.showToast
import io.reactivex.rxkotlin.addTo
import timber.log.Timber

/**
 * Handles the category listing.
 */
class CategoryAdapter(context: Context, items: List<CategoryListItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the view type ids, the fixed cycle groupings and the list-building and
     * visibility-saving helpers, none of which need an adapter instance.
     */
    companion object {

        /**
         * View type ids pair each list item class with a layout in onCreateViewHolder;
         * getItemViewType produces them, and nothing in this class returns VIEW_TYPE_FILTER_TWO.
         */
        private const val VIEW_TYPE_CATEGORY = 1
        private const val VIEW_TYPE_HEADER = 2
        private const val VIEW_TYPE_FILTER = 3

        private const val VIEW_TYPE_ALT_FILTER = 4
        private const val VIEW_TYPE_LINK = 5

        private const val VIEW_TYPE_FILTER_TWO = 6
        private const val VIEW_TYPE_REMEMBER = 7

        private const val VIEW_TYPE_PRESET = 8

        private const val VIEW_TYPE_ADD_PRESET = 9

        /**
         * Each inner list becomes one toggle row in the group with id 8, followed by those of its
         * ids that the group actually contains; the first id of each list decides which toggle
         * bindFilter shows as selected.
         */
        private val categoryIdGroups = arrayOf(
            listOf(564, 565, 566, 567),
            listOf(560, 561, 562, 563),
            listOf(554),
            listOf(555),
            listOf(556),
            listOf(557),
            listOf(558),
            listOf(559),
            listOf(1459)
        )

        /**
         * Item order is, per group, a header and then either the group's categories in their given
         * order or, for group 8, the special layout; after all groups come an optional heatmap
         * link, the presets section and the remember switch. An empty groups list still yields
         * these trailing items when their conditions hold.
         */
        fun buildItems(context: Context, groups: List<CategoryGroup>): List<CategoryListItem> {
            val items = mutableListOf<CategoryListItem>()

            for (group in groups) {
                val groupItems = mutableListOf<CategoryListItem>(
                    HeaderItem(group.id, group.title, group.categories.map { it.id })
                )

                // Group 8 gets a status link row whose text comes from NazarRepository's current
                // cycle and accuracy check, then category 654, then a toggle row per entry of
                // categoryIdGroups.
                if (group.id == 8) {
                    if (NazarRepository.instance.isAccurate()) {
                        groupItems.add(LinkItem(null, "${NazarRepository.instance.getCurrentCycle()}\nCycle data accurate for today", false, View.OnClickListener { onAccurateCycleClick(it) }))
                    } else {
                        groupItems.add(LinkItem(null, "${NazarRepository.instance.getCurrentCycle()}\nInsufficient votes - today's cycles currently unknown", false, View.OnClickListener { onInsufficientVotesClick(it) }))
                    }

                    // Lookup by id lets the loop below emit categories in categoryIdGroups order
                    // rather than the group's own order; with duplicate ids associateBy keeps the
                    // last one.
                    val categoriesById = group.categories.associateBy { it.id }

                    // Category 654 is listed on its own, before the cycle groups
                    categoriesById[654]?.also { groupItems.add(it) }

                    // A FilterItem is added for every id list even when none of its ids exist in
                    // the group, so the toggle row can appear with no categories under it;
                    // categories of the group whose ids are in no list and are not 654 are never
                    // added.
                    for (categoryIds in categoryIdGroups) {
                        groupItems.add(FilterItem(categoryIds))
                        for (categoryId in categoryIds) {
                            if (categoriesById.containsKey(categoryId)) {
                                groupItems.add(categoriesById.getValue(categoryId))
                            }
                        }
                    }
                } else {
                    groupItems.addAll(group.categories)
                }

                items.addAll(groupItems)
            }

            // Copying into an ArrayList gives a separate list for the trailing rows appended
            // below.
            val finalItems = ArrayList(items)

            // The heatmap link is shown only when the flag returns exactly 1; any other value
            // leaves it out.
            if (FeatureFlags.instance.heatmapAccess() == 1) {
                finalItems.add(
                    LinkItem(
                        "Animal Heatmaps",
                        "Detailed animal spawn heatmaps are available for PRO users on the web app (you just need to log in with the same account). \n\nTap here to open in browser",
                        true,
                        View.OnClickListener {
                            onAnimalHeatmapClick(it)
                        }
                    )
                )
            }

            val user = store.state.userState.user
            // The presets section needs a signed-in user with hasIgnPlus and presets enabled in
            // the remote game config; without a user, none of the rows below are added.
            if (user != null && user.hasIgnPlus && store.state.game.remoteGameConfig.presetsEnabled) {
                val presetsProTitle = context.getString(R.string.layer_custom_presets)
                val presetsProDescription = context.getString(R.string.custom_presets_desc)
                finalItems.add(
                    LinkItem(
                        presetsProTitle,
                        presetsProDescription,
                        true,
                        View.OnClickListener { onPresetsProClick(context, it) }
                    )
                )
                // One row per stored preset, in store order, followed by the add-preset row so the
                // add button always closes the section.
                store.state.userState.presets.forEach {
                    finalItems.add(PresetItem(it))
                }
                finalItems.add(AddPresetItem())
            }

            // The remember switch depends only on the user and hasIgnPlus, so it can appear even
            // when the presets section is hidden.
            if (user != null && user.hasIgnPlus) {
                finalItems.add(RememberSelectionItem())
            }

            return finalItems
        }

        /**
         * Convenience factory; the context given here is only used by buildItems for string
         * lookups and for the presets link click, not kept by the adapter.
         */
        fun create(context: Context, groups: List<CategoryGroup>): CategoryAdapter {
            val items = buildItems(context, groups)
            return CategoryAdapter(context, items)
        }

        private fun onAnimalHeatmapClick(view: View) {
            val context = view.context
            Navigator.openAnimalHeatmap(context)
        }

        private fun onAccurateCycleClick(view: View) {
        }

        private fun onInsufficientVotesClick(view: View) {
        }

        /**
         * The context must be an Activity, otherwise the cast throws when the link is tapped.
         */
        private fun onPresetsProClick(context: Context, view: View) {
            Navigator.openLogin(context as Activity)
        }

        /**
         * Merges every filter's category visibility into one id-to-visible map and saves it whole.
         * Example: if id 5 is visible in a non-selected filter and hidden in the selected one, the
         * result is false whatever order the filters come in, because the selected filter
         * overwrites and the others only fill gaps.
         */
        fun saveVisibilityState() {
            val categories = mutableMapOf<Int, Boolean>()
            val selectedFilter = store.state.filterState.selectedFilter

            for ((filterId, filterCategories) in store.state.filterState.categoryMap) {
                // The selected filter's categories always win
                if (filterId == selectedFilter) {
                    for (i in 0 until filterCategories.size()) {
                        val c = filterCategories.valueAt(i)
                        categories[c.id] = c.visible
                    }
                    continue
                }

                // Non-selected filters only supply ids not yet seen, so among them the first
                // filter iterated wins.
                for (i in 0 until filterCategories.size()) {
                    val c = filterCategories.valueAt(i)
                    if (!categories.containsKey(c.id)) {
                        categories.put(c.id, c.visible)
                    }
                }
            }

            // The whole map is handed over in one call, covering every category in every filter
            // and not just the selected one.
            CategoryVisibilityStore.instance.saveVisibility(categories)
        }
    }

    /**
     * Group id to expanded flag; a missing key counts as expanded everywhere it is read, since
     * bindCategory and bindHeader only test for false.
     */
    private val expandedState = mutableMapOf<Int, Boolean>()

    /**
     * Replaced wholesale by reloadItems and updateGroups, each followed by notifyDataSetChanged
     * because positions and types can all change.
     */
    private var items = items

    /**
     * Cached title paint flags used to restore a title after strike-through; captured lazily from
     * the first title styled.
     */
    private var headerPaintFlags: Int = 0

    /**
     * Both filter view types inflate the same toggle layout into FilterViewHolder; an id outside
     * the nine defined types throws.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_FILTER, VIEW_TYPE_FILTER_TWO -> {
                val view = inflater.inflate(R.layout.item_category_toggle_group, parent, false)
                FilterViewHolder(view)
            }
            VIEW_TYPE_ALT_FILTER -> {
                val view = inflater.inflate(R.layout.item_category_toggle_group, parent, false)
                AltFilterViewHolder(view)
            }
            VIEW_TYPE_HEADER -> {
                val view = inflater.inflate(R.layout.item_category_header, parent, false)
                HeaderViewHolder(view)
            }
            VIEW_TYPE_CATEGORY -> {
                val view = inflater.inflate(R.layout.item_category, parent, false)
                CategoryViewHolder(view)
            }
            VIEW_TYPE_LINK -> {
                val view = inflater.inflate(R.layout.item_category_link, parent, false)
                LinkItemViewHolder(view)
            }
            VIEW_TYPE_REMEMBER -> {
                val view = inflater.inflate(R.layout.item_category_remember, parent, false)
                RememberSelectionViewHolder(view)
            }
            VIEW_TYPE_PRESET -> {
                val view = inflater.inflate(R.layout.item_category_preset, parent, false)
                PresetViewHolder(view)
            }
            VIEW_TYPE_ADD_PRESET -> {
                val view = inflater.inflate(R.layout.item_add_preset, parent, false)
                AddPresetViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown viewType: $viewType")
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Maps each item class to its view type; SpacerItem maps to the alternate filter type and any
     * unknown item falls back to the filter type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is Category -> VIEW_TYPE_CATEGORY
            is HeaderItem -> VIEW_TYPE_HEADER
            is FilterItem -> VIEW_TYPE_FILTER
            is SpacerItem -> VIEW_TYPE_ALT_FILTER
            is LinkItem -> VIEW_TYPE_LINK
            is RememberSelectionItem -> VIEW_TYPE_REMEMBER
            is PresetItem -> VIEW_TYPE_PRESET
            is AddPresetItem -> VIEW_TYPE_ADD_PRESET
            else -> VIEW_TYPE_FILTER
        }
    }

    /**
     * The holder casts rely on getItemViewType and onCreateViewHolder pairing each item class with
     * the matching holder; item kinds without a branch here throw.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        return when (val item = getItem(position)) {
            is Category -> bindCategory(
                holder as CategoryViewHolder,
                item,
                position
            )
            is HeaderItem -> bindHeader(
                holder as HeaderViewHolder,
                item,
                position
            )
            is FilterItem -> bindFilter(
                holder as FilterViewHolder,
                item,
                position
            )
            is LinkItem -> bindLinkItem(holder as LinkItemViewHolder, item, position)
            is RememberSelectionItem -> bindRememberSelection(holder as RememberSelectionViewHolder)
            is PresetItem -> bindPreset(holder as PresetViewHolder, item, position)
            is AddPresetItem -> bindAddPreset(holder as AddPresetViewHolder, item, position)
            else -> throw IllegalArgumentException("Unknown ViewHolder type: $item at position: $position")
        }
    }

    /**
     * The switch state is read from CategoryVisibilityStore on each bind because a recycled holder
     * may carry another row's state.
     */
    private fun bindRememberSelection(holder: RememberSelectionViewHolder) {
        holder.switchView.isChecked = CategoryVisibilityStore.instance.isRemembered()
        // Tapping anywhere on the row toggles the switch, which then fires the change listener set
        // below, so both paths share one handler.
        holder.itemView.setOnClickListener {
            holder.switchView.toggle()
        }
        holder.switchView.setOnCheckedChangeListener { button, isChecked ->
            onRememberCheckedChanged(button, isChecked)
        }
    }

    /**
     * Turning remembering on writes a full snapshot at once so the stored state matches the
     * screen; turning it off only clears the flag and leaves saved values in place.
     */
    private fun onRememberCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        CategoryVisibilityStore.instance.setRemembered(isChecked)
        if (isChecked) {
            saveVisibilityState()
        }
    }

    /**
     * Rebuilds from the store's current groups while keeping expandedState, so collapsed groups
     * stay collapsed.
     */
    fun reloadItems(context: Context) {
        items = buildItems(context, AppSelectors.getCategoryGroups(store.state))
        notifyDataSetChanged()
    }

    /**
     * Clears expandedState before rebuilding, so every group shows expanded after new groups
     * arrive.
     */
    fun updateGroups(context: Context, groups: List<CategoryGroup>) {
        expandedState.clear()
        items = buildItems(context, groups)
        notifyDataSetChanged()
    }

    /**
     * Activates the preset by server id, rebinds every row since any category's visibility may
     * change, redraws the map, then saves the resulting state only if remembering is on.
     */
    fun selectPreset(preset: Preset, activity: MapActivity) {
        CategoryVisibilityManager.instance.setPresetActive(preset.serverId, true)
        notifyDataSetChanged()
        activity.refreshMap()

        if (CategoryVisibilityStore.instance.isRemembered()) {
            saveVisibilityState()
        }
    }

    // -----------------------------------------------------------------------------
    // [List items]
    // -----------------------------------------------------------------------------

    class HeaderItem(val groupId: Int, val title: String, val categoryIds: List<Int>) : CategoryListItem {
        /**
         * Always true, so applyVisibilityStyle never dims or strikes through a header.
         */
        override val isVisible: Boolean
            get() = true
    }

    /**
     * Holds the category ids that one toggle row controls; bindFilter reads the first and
     * CycleToggleListener writes all of them.
     */
    class FilterItem(val categoryIds: List<Int>) : CategoryListItem {
        override val isVisible: Boolean
            get() = true
    }

    /**
     * A null title hides the title view in bindLinkItem; centered selects the text alignment and
     * onClick is attached to the whole row.
     */
    class LinkItem(
        val title: String?,
        val description: String,
        val centered: Boolean,
        val onClick: View.OnClickListener
    ) : CategoryListItem {
        override val isVisible: Boolean
            get() = true
    }

    /**
     * Wraps a stored preset; its serverId is what selection and deletion use.
     */
    class PresetItem(val preset: Preset) : CategoryListItem {
        override val isVisible: Boolean
            get() = true
    }

    class AddPresetItem : CategoryListItem {
        override val isVisible: Boolean
            get() = true
    }

    object SpacerItem : CategoryListItem {
        override val isVisible: Boolean
            get() = true
    }

    class RememberSelectionItem : CategoryListItem {
        override val isVisible: Boolean
            get() = true
    }

    // -----------------------------------------------------------------------------
    // [View holders]
    // -----------------------------------------------------------------------------

    open class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), HasTitle {
        @BindView(R.id.title)
        override lateinit var title: TextView

        @BindView(R.id.expandButton)
        lateinit var expandButton: ImageView

        /**
         * Binding happens in the constructor so the lateinit views are ready before any bind; the
         * expand button is only made visible and tinted when collapsible groups are enabled.
         */
        init {
            ButterKnife.bind(this, itemView)
            if (FeatureFlags.instance.groupsCollapsible()) {
                expandButton.visibility = View.VISIBLE
                expandButton.setColorFilter(itemView.resources.getColor(R.color.dark_color_accent))
            }
        }
    }

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), HasTitle {
        @BindView(R.id.title)
        override lateinit var title: TextView

        @BindView(R.id.icon)
        lateinit var icon: ImageView

        @BindView(R.id.location_count)
        lateinit var locationCount: TextView

        /**
         * In the dark theme the category icon is tinted once here, at holder creation, not on
         * every bind.
         */
        init {
            ButterKnife.bind(this, itemView)
            if (itemView.resources.getBoolean(R.bool.theme_is_dark)) {
                icon.setColorFilter(itemView.resources.getColor(R.color.dark_color_accent))
            }
        }
    }

    class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Binds the three toggle buttons of the shared layout by id, in the order listed.
         */
        @BindViews(R.id.button_0, R.id.button_1, R.id.button_2)
        lateinit var buttons: Array<MaterialButton>

        @BindView(R.id.toggleButtonGroup)
        lateinit var toggleGroup: ToggleButtonGroup

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    class AltFilterViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        init {
            ButterKnife.bind(this, itemView)
        }
    }

    open class LinkItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.title)
        lateinit var title: TextView

        @BindView(R.id.description)
        lateinit var description: TextView

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    open class RememberSelectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.switch_view)
        lateinit var switchView: SwitchMaterial

        init {
            ButterKnife.bind(this, itemView)
            switchView.setText(R.string.remember_selection)
            // ColorStateList takes the first matching state, so the checked entry must come before
            // the empty set, which matches every other state.
            switchView.thumbTintList = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf()
                ),
                intArrayOf(
                    itemView.context.resources.getColor(R.color.dark_color_primary_dark), // on
                    itemView.context.resources.getColor(R.color.dark_color_accent) // off
                )
            )
            // Same colours as the thumb with alpha 60 of 255, giving a faint track behind the
            // thumb.
            switchView.trackTintList = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf()
                ),
                intArrayOf(
                    ColorUtils.setAlphaComponent(itemView.context.resources.getColor(R.color.dark_color_primary_dark), 60), // on
                    ColorUtils.setAlphaComponent(itemView.context.resources.getColor(R.color.dark_color_accent), 60) // off
                )
            )
        }
    }

    class PresetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), HasTitle {
        @BindView(R.id.title)
        override lateinit var title: TextView

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    class AddPresetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.add_preset)
        lateinit var button: TextView

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    private fun getItem(position: Int): CategoryListItem {
        return items[position]
    }

    /**
     * Hidden items get half alpha and strike-through; visible ones get the cached flags and full
     * alpha. Category rows also change icon alpha (128 versus 255) and the count's alpha. Both
     * branches set every property because holders are reused across rows.
     */
    private fun applyVisibilityStyle(holder: HasTitle, visible: Boolean) {
        // A zero value is treated as "not yet captured", so if the first title's flags are
        // themselves zero this read repeats on later calls.
        if (headerPaintFlags == 0) {
            headerPaintFlags = holder.title.paintFlags
        }

        if (visible) {
            holder.title.paintFlags = headerPaintFlags
            holder.title.alpha = 1f

            if (holder is CategoryViewHolder) {
                holder.icon.imageAlpha = 255
                holder.locationCount.alpha = 1f
            }
        } else {
            holder.title.alpha = 0.5f
            holder.title.paintFlags = headerPaintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            if (holder is CategoryViewHolder) {
                holder.icon.imageAlpha = 128
                holder.locationCount.alpha = 0.5f
            }
        }
    }

    /**
     * Rebinds the rows below the header down to its group's last category, so bindCategory sets
     * their height from the updated expandedState.
     */
    fun collapseHeader(item: HeaderItem, position: Int) {
        // Refresh the rows below the header so they are hidden
        expandedState[item.groupId] = false
        notifyItemRangeChanged(position + 1, groupRowCount(item, position))
    }

    /**
     * Marks the group expanded and rebinds the same span that collapseHeader rebinds, so
     * bindCategory restores wrap-content heights.
     */
    fun expandHeader(item: HeaderItem, position: Int) {
        expandedState[item.groupId] = true
        notifyItemRangeChanged(position + 1, groupRowCount(item, position))
    }

    /** Rows below the header up to its group's last category: group 8 adds link and toggle rows. */
    private fun groupRowCount(item: HeaderItem, position: Int) =
        (items.indexOfLast { it is Category && it.groupId == item.groupId } - position).coerceAtLeast(0)

    // -----------------------------------------------------------------------------
    // [Event handlers]
    // -----------------------------------------------------------------------------

    private fun bindAddPreset(holder: AddPresetViewHolder, item: AddPresetItem, pos: Int) {
        // The listener is set on each bind, replacing the one from any previous row this holder
        // showed.
        holder.button.setOnClickListener {
            onAddPresetClick(holder, it)
        }
    }

    /**
     * The row's context must be an AppCompatActivity for the dialog fragment to be shown with its
     * fragment manager.
     */
    private fun onAddPresetClick(holder: AddPresetViewHolder, view: View) {
        val fragment = SavePresetFragment.newInstance()
        val context = holder.itemView.context as AppCompatActivity
        fragment.show(context.supportFragmentManager, "save_preset_dialog")
    }

    /**
     * Sets icon, height, background, title, count and listeners for one category row. Every
     * property is assigned in each branch because recycled holders would otherwise keep the
     * previous row's look.
     */
    private fun bindCategory(
        holder: CategoryViewHolder,
        category: Category,
        position: Int
    ) {
        val context = holder.itemView.context

        Glide.with(context)
            .load(CategoryIconProvider.categoryIconUrl(category))
            .dontAnimate()
            .into(holder.icon)

        // Rows are hidden by height 0 instead of removal, so positions and groupRowCount stay
        // valid; with the feature off every row is full height whatever expandedState holds.
        if (!FeatureFlags.instance.groupsCollapsible() || expandedState[category.groupId] != false) {
            holder.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Assigning the same params back to the view makes it request a new layout, which
            // plain field changes do not.
            holder.itemView.layoutParams = holder.itemView.layoutParams
        } else {
            holder.itemView.layoutParams.height = 0
            holder.itemView.layoutParams = holder.itemView.layoutParams
        }

        // Only premium categories can be locked; a signed-out user (null user) counts as lacking
        // hasIgnPlus and sees them locked.
        val locked = if (category.premium) {
            store.state.userState.user?.hasIgnPlus != true
        } else {
            false
        }

        // Categories of group 8, except 654, get a highlighted background
        if (category.groupId == 8 && category.id != 654) {
            holder.itemView.setBackgroundColor(context.resources.getColor(R.color.cycle_group_background))
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
        }

        // Locked rows show the title with a bold "PRO" suffix, no location count, half row alpha
        // and an upsell on tap instead of toggling.
        if (locked) {
            val titleText = SpannableStringBuilder(category.title)
                .append("  ").append("PRO")
            // The bold span runs from the first "PRO" in the built text to its end.
            titleText.setSpan(
                CalligraphyTypefaceSpan(TypefaceUtils.load(context.assets, context.getString(R.string.font_asset_bold))),
                titleText.indexOf("PRO"),
                titleText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Resets paint flags so a strike-through left by an earlier hidden category on this
            // holder does not show.
            holder.title.setPaintFlags(headerPaintFlags)
            holder.title.text = titleText
            holder.title.alpha = 1f
            holder.icon.imageAlpha = 255

            // INVISIBLE keeps the count's space in the layout so titles line up with unlocked
            // rows.
            holder.locationCount.visibility = View.INVISIBLE
            holder.itemView.alpha = 0.5f
            holder.itemView.setOnClickListener { onProUpsellClick(it) }
        } else {
            // Row alpha must be reset here because a locked row bound earlier on this holder left
            // it at 0.5.
            holder.itemView.alpha = 1f
            applyVisibilityStyle(holder, category.isVisible)
            holder.title.text = category.title

            holder.locationCount.visibility = View.VISIBLE
            holder.locationCount.text = AppSelectors.getCategoryLocationCount(store.state, category.id).toString()

            // The bind-time position is captured so the click can rebind just this row after
            // toggling.
            holder.itemView.setOnClickListener({ onCategoryClick(category, this, position, holder, it) })
            holder.itemView.setOnLongClickListener { onCategoryLongClick(category, context, it) }
        }
    }

    private fun onProUpsellClick(view: View) {
        val context = view.context
        Navigator.showMessage(
            context,
            "Upgrade to PRO to unlock Madam Nazar's item locations for Red Dead Online"
        )
    }

    /**
     * Flips the category's visibility through the manager, rebinds this row to show the new style,
     * redraws the map, and saves only this one category when remembering is on; the view's context
     * must be a MapActivity.
     */
    private fun onCategoryClick(
        category: Category,
        adapter: CategoryAdapter,
        position: Int,
        holder: CategoryViewHolder,
        view: View
    ) {
        // Toggle the category visible state
        val nextVisible = !category.isVisible
        CategoryVisibilityManager.instance.setCategoryVisible(category, nextVisible)

        // Rebinding is needed because bindCategory reads isVisible to pick the style; without it
        // the row keeps its old look.
        adapter.notifyItemChanged(position)

        // Refresh the map
        (holder.itemView.context as MapActivity).refreshMap()

        // Persist the category's visibility
        val categoryVisibilityStore = CategoryVisibilityStore.instance
        if (categoryVisibilityStore.isRemembered()) {
            categoryVisibilityStore.saveCategoryVisibility(category.id, nextVisible)
        }
    }

    /**
     * Shows a dialog of the category's locations sorted by name; the same sorted list is passed on
     * so a tapped index maps to the matching location.
     */
    private fun onCategoryLongClick(category: Category, context: Context, view: View): Boolean {
        val locations =
            category.locations.sortedWith(compareBy { it.name }) // sorted by name
        val locationNames = ArrayList(locations.map { it.name })
        val adapter = ArrayAdapter(context, android.R.layout.select_dialog_item, locationNames)

        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.jump_to_location))
            .setNegativeButton(R.string.cancel, null)
            .setAdapter(adapter) { dialog, index -> onLocationSelected(locations, context, dialog, index) }
            .show()

        // Returning true consumes the long press so the normal click toggle does not also fire.
        return true
    }

    /**
     * The drawer is closed before selecting so the selection happens with the map in view; the
     * context must be a MapActivity.
     */
    private fun onLocationSelected(
        locations: List<Location>,
        context: Context,
        dialog: DialogInterface,
        index: Int
    ) {
        val location = locations[index]
        val activity = context as MapActivity

        activity.closeDrawer()

        CategoryVisibilityManager.instance.selectLocation(location.id)
    }

    /**
     * Toggles a whole group: shows all when fewer are visible than hidden, otherwise hides all.
     * Example: 1 visible and 3 hidden shows all four; 3 visible and 1 hidden hides all four. Every
     * id in categoryIds must resolve in the store or the non-null assertion throws.
     */
    private fun onHeaderClick(
        item: HeaderItem,
        adapter: CategoryAdapter,
        position: Int,
        holder: HeaderViewHolder,
        view: View
    ) {
        val visibilityManager = CategoryVisibilityManager.instance

        val groupSize = item.categoryIds.size
        val categories = ArrayList<Category>(groupSize)

        // Count the number of categories visible. A tie means all should be hidden.
        var visibleCount = 0
        var hiddenCount = 0
        for (i in 0 until groupSize) {
            // Categories are looked up fresh from the store so counts use current visibility
            // rather than values captured when the list was built.
            categories.add(
                AppSelectors.getCategory(
                    store.state,
                    item.categoryIds[i]
                )!!
            )
            if (categories[i].isVisible) {
                visibleCount++
            } else {
                hiddenCount++
            }
        }
        // Strict less-than is what sends an equal split to hiding.
        val setVisible = visibleCount < hiddenCount

        for (i in 0 until groupSize) {
            visibilityManager.setCategoryVisible(categories[i], setVisible)
            // Each category is saved one by one, only while remembering is on.
            if (CategoryVisibilityStore.instance.isRemembered()) {
                CategoryVisibilityStore.instance.saveCategoryVisibility(categories[i].id, setVisible)
            }
        }

        // Covers the header plus the rows below it down to its last category, so the header and
        // its categories are all rebound.
        adapter.notifyItemRangeChanged(position, adapter.groupRowCount(item, position) + 1)

        // Refresh the map
        (holder.itemView.context as MapActivity).refreshMap()
    }

    /**
     * Selection comes from the tag of the first category in the row; a missing tag gives -1, shown
     * the same as 1. Example: a tag of 2 for the first id selects button_1.
     */
    private fun bindFilter(holder: FilterViewHolder, item: FilterItem, position: Int) {
        val context = holder.itemView.context
        // Tags are looked up in the store on every bind, so a rebind always reflects the latest
        // dispatched tags.
        val filter = store.state.filterState.categoryTags[item.categoryIds[0]] ?: -1
        val selectedId = when (filter) {
            -1, 1 -> R.id.button_0
            2 -> R.id.button_1
            3 -> R.id.button_2
            4 -> R.id.button_3
            5 -> R.id.button_4
            6 -> R.id.button_5
            else -> throw IllegalStateException("Unknown toggle button with ID: $filter")
        }
        holder.toggleGroup.setSelection(selectedId)

        // A new listener is attached on each bind so it refers to this row's item rather than a
        // recycled one.
        holder.toggleGroup.setOnButtonCheckedListener(CycleToggleListener(item, this, context))
    }

    /**
     * Handles one toggle row: a checked button sets the tag of all the row's categories, and a
     * long press offers to reset progress for that button's cycle.
     */
    private class CycleToggleListener(
        private val item: FilterItem,
        private val adapter: CategoryAdapter,
        private val context: Context
    ) : ToggleButtonGroup.OnButtonCheckedListener {

        /**
         * Buttons map to cycles 1 to 6 in order; confirming calls resetCycleProgress on the
         * context, which must be a MapActivity.
         */
        override fun onButtonLongClick(group: ToggleButtonGroup, @IdRes id: Int): Boolean {
            val cycle = when (id) {
                R.id.button_0 -> 1
                R.id.button_1 -> 2
                R.id.button_2 -> 3
                R.id.button_3 -> 4
                R.id.button_4 -> 5
                R.id.button_5 -> 6
                else -> throw IllegalStateException("Unknown toggle button with ID: $id")
            }
            AlertDialog.Builder(context)
                .setTitle("Reset Progress for Cycle $cycle")
                .setMessage("This will reset your found locations for all Cycle $cycle locations")
                .setPositiveButton("Reset Progress") { _, _ ->
                    (context as MapActivity).resetCycleProgress(cycle)
                }
                .setNegativeButton("Cancel", null)
                .show()
            return true
        }

        /**
         * Buttons map to tag values 1 to 6 in order, matching the reverse mapping in bindFilter.
         */
        override fun onButtonChecked(group: ToggleButtonGroup, @IdRes id: Int, isChecked: Boolean) {
            // Unchecked events are skipped, so switching from one button to another changes tags
            // only once, for the newly checked button.
            if (!isChecked) {
                return
            }
            val filter = when (id) {
                R.id.button_0 -> 1
                R.id.button_1 -> 2
                R.id.button_2 -> 3
                R.id.button_3 -> 4
                R.id.button_4 -> 5
                R.id.button_5 -> 6
                else -> throw IllegalStateException("Unknown toggle button with ID: $id")
            }
            Timber.i("Checked: $filter + $isChecked")
            // The store's map is copied so the new map can be dispatched as a whole; every id in
            // the row gets the same tag.
            val tags = store.state.filterState.categoryTags.toMutableMap()
            for (categoryId in item.categoryIds) {
                Timber.d("Setting Category Tag Filter: $categoryId --> $filter")
                tags[categoryId] = filter
            }
            // Every row is rebound afterwards so toggles and category rows are redrawn from the
            // updated store.
            store.dispatch(AppAction.SetCategoryTags(tags, item.categoryIds))
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Clicking the title toggles the whole group through onHeaderClick; the chevron, shown only
     * with collapsible groups, toggles collapse instead.
     */
    private fun bindHeader(holder: HeaderViewHolder, item: HeaderItem, position: Int) {
        applyVisibilityStyle(holder, item.isVisible)
        holder.title.text = item.title

        holder.title.setOnClickListener {
            onHeaderClick(
                item,
                this,
                position,
                holder,
                it
            )
        }

        // A down chevron means collapsed; a missing entry counts as expanded and shows the up
        // chevron.
        if (FeatureFlags.instance.groupsCollapsible()) {
            when (expandedState[item.groupId]) {
                false -> holder.expandButton.setImageResource(R.drawable.ic_chevron_down_black_24dp)
                else -> holder.expandButton.setImageResource(R.drawable.ic_chevron_up_black_24dp)
            }

            // The chevron is updated here directly because expandHeader and collapseHeader rebind
            // only the rows below the header, not the header itself.
            holder.expandButton.setOnClickListener {
                when (expandedState[item.groupId]) {
                    false -> {
                        expandHeader(item, position)
                        holder.expandButton.setImageResource(R.drawable.ic_chevron_up_black_24dp)
                    }
                    else -> {
                        collapseHeader(item, position)
                        holder.expandButton.setImageResource(R.drawable.ic_chevron_down_black_24dp)
                    }
                }
            }
        }
    }

    /**
     * Alignment and title visibility are set in both branches so a recycled holder does not keep a
     * previous link's layout.
     */
    private fun bindLinkItem(holder: LinkItemViewHolder, item: LinkItem, position: Int) {
        if (item.centered) {
            holder.title.textAlignment = View.TEXT_ALIGNMENT_CENTER
            holder.description.textAlignment = View.TEXT_ALIGNMENT_CENTER
        } else {
            holder.title.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            holder.description.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        }

        // A null title is hidden with GONE, so the description moves up into its place.
        if (item.title != null) {
            holder.title.text = item.title
            holder.title.visibility = View.VISIBLE
        } else {
            holder.title.visibility = View.GONE
        }

        holder.description.text = item.description
        holder.itemView.setOnClickListener(item.onClick)
    }

    /**
     * A tap selects the preset and a long press offers deletion; listeners are replaced on each
     * bind.
     */
    private fun bindPreset(holder: PresetViewHolder, item: PresetItem, position: Int) {
        val context = holder.itemView.context
        holder.title.text = item.preset.name

        holder.itemView.setOnClickListener { onPresetClick(this, item, holder, it) }
        holder.itemView.setOnLongClickListener { onPresetLongClick(context, item, this, it) }
    }

    private fun onPresetClick(
        adapter: CategoryAdapter,
        item: PresetItem,
        holder: PresetViewHolder,
        view: View
    ) {
        adapter.selectPreset(item.preset, holder.itemView.context as MapActivity)
    }

    /**
     * Deletion runs only after confirmation; returning true stops the long press from also
     * selecting the preset.
     */
    private fun onPresetLongClick(
        context: Context,
        item: PresetItem,
        adapter: CategoryAdapter,
        view: View
    ): Boolean {

        AlertDialog.Builder(context)
            .setTitle("Delete Preset?")
            .setMessage("Are you sure you want to delete your preset ${item.preset.name}?")
            .setPositiveButton("Delete") { dialog, which ->
                deletePreset(context, item, adapter, dialog, which)
            }
            .setNegativeButton("Cancel", null)
            .show()

        return true
    }

    /**
     * Shows a blocking progress dialog, calls the API to delete by server id and, on success,
     * removes the preset from the store and rebuilds the list. On error the dialog is closed, the
     * error logged and a toast shown. The subscription is added to the MapActivity's disposables,
     * so the context must be that activity.
     */
    private fun deletePreset(context: Context, item: PresetItem, adapter: CategoryAdapter, dialog: DialogInterface, which: Int) {
        val progressDialog = ProgressDialog.show(context, "", "Please wait...", true)
        ApiClient.apiService.deletePreset(item.preset.serverId)
            .applySchedulers()
            .subscribe({ onPresetDeleted(item, adapter, context, progressDialog) }, {
                progressDialog.dismiss()
                Timber.e(it)
                context.showToast("Something went wrong :(")
            })
            .addTo((context as MapActivity).disposables)
    }

    /**
     * The store is updated before reloadItems because buildItems reads presets from the store;
     * reversing the order would rebuild with the deleted preset still listed.
     */
    private fun onPresetDeleted(
        item: PresetItem,
        adapter: CategoryAdapter,
        context: Context,
        progressDialog: ProgressDialog
    ) {
        store.dispatch(
            AppAction.DeletePreset(
                item.preset.serverId
            )
        )
        adapter.reloadItems(context)
        progressDialog.dismiss()
    }

    /**
     * Lets applyVisibilityStyle style header, category and preset holders through their shared
     * title view.
     */
    interface HasTitle {
        var title: TextView
    }
}
