/*
 * Shows the tracked categories as a RecyclerView list. Each category row has a done/total progress
 * line, and an info row has a button that adds another category. The rows come from submitted
 * lists of BaseAdapter items, and DIFF_CALLBACK decides which rows are rebound. A tap on a
 * category row toggles its visibility, and a long press opens a menu to highlight, untrack or
 * reset it. Each network action shows a blocking progress dialog, calls ApiClient and, on success
 * only, dispatches an AppAction to the shared store. Every handler casts the row's context to
 * MapActivity, so the list only works inside that activity.
 */
package io.zaltalia.rdr2map.ui.adapter

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.bumptech.glide.Glide

import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.backend.UserManager
import io.zaltalia.rdr2map.backend.api.ApiClient
import io.zaltalia.rdr2map.data.store.AppAction
import io.zaltalia.rdr2map.data.store.AppSelectors
import io.zaltalia.rdr2map.data.store.LocationSelectors
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.domain.ProFeatures
import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.utils.AnalyticsTracker
import io.zaltalia.rdr2map.utils.CategoryIconProvider
import io.zaltalia.rdr2map.utils.CategoryVisibilityManager
import io.zaltalia.rdr2map.utils.CategoryVisibilityStore
import io.zaltalia.rdr2map.utils.Navigator
import io.zaltalia.rdr2map.utils.applySchedulers
import io.zaltalia.rdr2map.utils.showToast
import io.reactivex.rxkotlin.addTo

import timber.log.Timber

/**
 * The list is owned by ListAdapter, so callers replace it by submitting a new list and rows are
 * looked up with getItem rather than a local collection.
 */
class CategoryProgressAdapter : ListAdapter<BaseAdapter, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        // viewType is whatever getItemViewType returned; any other value makes error throw an
        // IllegalStateException.
        return when (viewType) {
            TYPE_CATEGORY -> CategoryViewHolder(layoutInflater.inflate(R.layout.item_category_progress_category, parent, false))
            TYPE_INFO -> InfoViewHolder(layoutInflater.inflate(R.layout.item_category_progress_info, parent, false))
            else -> error("Invalid viewType: $viewType")
        }
    }

    /**
     * For the info row only the button's listener is set; its title is never written here, so it
     * shows whatever the layout holds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CategoryViewHolder) {
            bindCategoryViewHolder(holder, position)
        } else if (holder is InfoViewHolder) {
            // button is non-null here because ButterKnife.bind in the holder's init fills it with
            // a required view.
            holder.button!!.setOnClickListener { view -> onAddCategoryClicked(view) }
        }
    }

    /**
     * Redraws one category row from the CategoryItem at this position and the current store state.
     * It also wires the tap and long-press handlers.
     */
    fun bindCategoryViewHolder(holder: CategoryViewHolder, position: Int) {
        // The cast holds because a CategoryViewHolder is only created for TYPE_CATEGORY, which
        // getItemViewType returns only for a CategoryItem.
        val item = getItem(position) as CategoryItem
        val context = holder.itemView.context
        val resources = holder.itemView.resources

        // Hidden categories are dimmed to half opacity: 0.5 alpha for the text and bar views, and
        // 128 out of 255 for the icon's image alpha.
        if (item.category.isVisible) {
            holder.title!!.setAlpha(1.0f)
            holder.icon!!.setImageAlpha(255)
            holder.progress!!.setAlpha(1.0f)
            holder.progressBar!!.setAlpha(1.0f)
        } else {
            holder.title!!.setAlpha(0.5f)
            holder.icon!!.setImageAlpha(128)
            holder.progress!!.setAlpha(0.5f)
            holder.progressBar!!.setAlpha(0.5f)
        }

        holder.title!!.setText(item.category.title)

        // dontAnimate turns off Glide's transition, so a recycled row shows its icon without a
        // fade.
        Glide.with(context).load(CategoryIconProvider.categoryIconUrl(item.category)).dontAnimate().into(holder.icon!!)

        // The position is read inside the lambda, so it is taken when the tap happens, not at bind
        // time. The item, though, is the one captured at this bind.
        holder.itemView.setOnClickListener { view -> toggleCategoryVisibility(item, this, holder.bindingAdapterPosition, holder, view) }

        val progress = item.progress
        // The total comes from the store at bind time, but DIFF_CALLBACK does not compare it, so a
        // change in the location count alone does not redraw the row. Example: progress 3 and
        // total 10 give the text "3 / 10" and a bar with max 10 at 3.
        val total = AppSelectors.getCategoryLocationCount(store.state, item.category.id)

        holder.progress!!.text = "$progress / $total"

        // The max is set before the progress because ProgressBar clamps progress to the current
        // max. With an old max of 5, setting progress 8 first would be cut to 5.
        holder.progressBar!!.setMax(total)
        holder.progressBar!!.setProgress(progress)

        val progressColor = resources.getColor(R.color.gray)
        holder.progressBar!!.setProgressTintList(ColorStateList.valueOf(progressColor))

        // showCategoryMenu returns true, so the long press is consumed and the tap listener does
        // not also fire.
        holder.itemView.setOnLongClickListener { view -> showCategoryMenu(context, item, this, view) }
    }

    /**
     * The when has no else branch, so it compiles only while CategoryItem and NullAdapter are the
     * only kinds of BaseAdapter.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is CategoryItem -> TYPE_CATEGORY
            is NullAdapter -> TYPE_INFO
        }
    }

    /**
     * The fields are nullable vars because ButterKnife's generated binding assigns them after
     * construction and sets them back to null on unbind.
     */
    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.category_title)
        var title: TextView? = null

        @BindView(R.id.category_icon)
        var icon: ImageView? = null

        @BindView(R.id.category_progress)
        var progress: TextView? = null

        @BindView(R.id.category_progress_bar)
        var progressBar: ProgressBar? = null

        init {
            ButterKnife.bind(this, itemView)

            // The dark-theme tint is applied once per holder at creation, not on each bind.
            if (itemView.resources.getBoolean(R.bool.is_dark_theme)) {
                icon!!.setColorFilter(itemView.resources.getColor(R.color.grayDividerDark))
            }
        }
    }

    class InfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.info_title)
        var title: TextView? = null

        @BindView(R.id.info_button)
        var button: View? = null

        init {
            ButterKnife.bind(this, itemView)
        }

    }

    companion object {
        const val TYPE_CATEGORY = 1
        const val TYPE_INFO = 2

        /**
         * A row whose items are the same but whose contents differ is rebound; items that are not
         * the same are treated as a removal plus an insertion.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<BaseAdapter>() {
            // Only mapId, id, isVisible and progress are compared. A change to any other field does
            // not rebind the row by itself.
            override fun areContentsTheSame(oldItem: BaseAdapter, newItem: BaseAdapter): Boolean {
                if (oldItem is CategoryItem && newItem is CategoryItem) {
                    return oldItem.mapId == newItem.mapId && oldItem.category.id == newItem.category.id
                            && oldItem.category.isVisible == newItem.category.isVisible && oldItem.progress == newItem.progress
                }

                return if (oldItem is NullAdapter && newItem is NullAdapter) {
                    true
                } else false

            }

            // Rows are identified by mapId and category id. A category row never matches the info
            // row.
            override fun areItemsTheSame(oldItem: BaseAdapter, newItem: BaseAdapter): Boolean {
                if (oldItem is CategoryItem && newItem is CategoryItem) {
                    return oldItem.mapId == newItem.mapId && oldItem.category.id == newItem.category.id
                }

                return if (oldItem is NullAdapter && newItem is NullAdapter) {
                    true
                } else false

            }
        }

        /**
         * The order of the three menu labels is the index that onCategoryMenuSelected switches on:
         * 0 highlight, 1 untrack, 2 reset.
         */
        private fun showCategoryMenu(context: Context,
                                     item: CategoryItem,
                                     adapter: CategoryProgressAdapter,
                                     view: View): Boolean {
            AlertDialog.Builder(context)
                    .setTitle(item.category.title)
                    .setItems(arrayOf("Highlight Locations", "Untrack Category", "Reset Category Progress")) { di, index -> onCategoryMenuSelected(item, context, adapter, di, index) }
                    .setNegativeButton("Cancel", null)
                    .show()

            return true
        }

        /**
         * Index 0 hides every category and then shows only this one. Visibility is set before
         * refreshCategories so the map redraws with the new set, and highlightCategory runs last,
         * after the drawer closes. Index 1 untracks the category and index 2 resets its progress,
         * each only after confirmation.
         */
        private fun onCategoryMenuSelected(item: CategoryItem, context: Context, adapter: CategoryProgressAdapter, di: DialogInterface, index: Int) {
            when (index) {
                0 -> {
                    di.dismiss()
                    CategoryVisibilityManager.instance.setAllCategoriesVisible(false)
                    CategoryVisibilityManager.instance.setCategoryVisible(item.category, true)
                    (context as MapActivity).refreshCategories()
                    // Every row's visibility may have changed, so the whole list is redrawn
                    // instead of one item.
                    adapter.notifyDataSetChanged()
                    context.closeDrawer()
                    CategoryVisibilityManager.instance.highlightCategory(item.category.id)
                }
                1 -> AlertDialog.Builder(context)
                        .setTitle("Remove Category?")
                        .setMessage("Are you sure you want to untrack " + item.category.title + "?" )
                        .setPositiveButton("Remove") { dialog, which -> confirmUntrack(context, item, dialog, which) }
                        .setNegativeButton("Cancel", null)
                        .show()
                2 -> {
                    // The marked ids are captured when the menu item is chosen. The reset later
                    // unmarks exactly these ids, and their count is what the message shows.
                    val state = store.state
                    val locationIds = LocationSelectors.getMarkedLocationIds(state, item.category.id)

                    AlertDialog.Builder(context)
                            .setTitle("Reset Category Progress")
                            .setMessage("Are you sure you want to reset progress for " + item.category.title + "?\n\nThis will unmark " + locationIds.size + " locations.")
                            .setPositiveButton("Reset") { dialog, which -> confirmReset(context, item, locationIds, dialog, which) }
                            .setNegativeButton("Cancel", null)
                            .show()
                }
            }
        }

        /**
         * Asks the server to delete the category and changes the store only after success. On
         * failure the dialog is closed, the error is logged and a toast is shown, and the store is
         * left as it was.
         */
        private fun confirmUntrack(context: Context, item: CategoryItem, dialog: DialogInterface, which: Int) {
            val progressDialog = ProgressDialog.show(context, "", "Please wait...", true)

            ApiClient.apiService.deleteCategory(item.category.id)
                    .applySchedulers()
                    .subscribe(
                            { dismissAfterUntrack(item, progressDialog) },
                            { throwable ->
                                progressDialog.dismiss()
                                Timber.e(throwable)
                                showToast(context, "Something went wrong :(")
                            })
                    .addTo((context as MapActivity).disposables)
        }

        private fun dismissAfterUntrack(item: CategoryItem, progressDialog: ProgressDialog) {
            // The untrack reaches local state only through this dispatch, after the server call
            // succeeded.
            store.dispatch(AppAction.UntrackCategory(item.category.id))
            progressDialog.dismiss()
        }

        /**
         * Same flow as confirmUntrack, but it calls resetCategory and passes on the ids captured
         * when the menu opened.
         */
        private fun confirmReset(context: Context, item: CategoryItem, locationIds: List<Int>, dialog: DialogInterface, which: Int) {
            val progressDialog = ProgressDialog.show(context, "", "Please wait...", true)

            ApiClient.apiService.resetCategory(item.category.id)
                    .applySchedulers()
                    .subscribe(
                            { dismissAfterReset(locationIds, progressDialog) },
                            { throwable ->
                                progressDialog.dismiss()
                                Timber.e(throwable)
                                showToast(context, "Something went wrong :(")
                            })
                    .addTo((context as MapActivity).disposables)
        }

        fun dismissAfterReset(locationIds: List<Int>, progressDialog: ProgressDialog) {
            // Dispatching UnmarkLocations with the captured ids updates local progress to match
            // the server reset.
            store.dispatch(AppAction.UnmarkLocations(locationIds))
            progressDialog.dismiss()
        }

        /**
         * Flips visibility based on the item captured at bind time and pushes it to
         * CategoryVisibilityManager. It then redraws this row and refreshes the map. The choice is
         * saved through CategoryVisibilityStore only for a logged-in user, so for anyone else it
         * is not saved there.
         */
        private fun toggleCategoryVisibility(item: CategoryItem, adapter: CategoryProgressAdapter, position: Int, holder: CategoryViewHolder, view: View) {
            // Example: a category that is visible at bind time gives newVisibility false, which is
            // then dimmed on rebind.
            val newVisibility = !item.category.isVisible

            CategoryVisibilityManager
                    .instance
                    .setCategoryVisible(item.category, newVisibility)

            adapter.notifyItemChanged(position)

            (holder.itemView.context as MapActivity).refreshCategories()

            if (UserManager.instance.isLoggedIn()) {
                CategoryVisibilityStore.instance.saveCategoryVisibility(item.category.id, newVisibility)
            }
        }

        private fun onAddCategoryClicked(view: View) {
            val context = view.context

            // The PRO check runs first; when it fails, only the upgrade dialog is shown and no
            // category list is built.
            if (!ProFeatures.canTrackMoreCategories()) {
                Navigator.showUpgradeDialog(context,
                        "Free users can only track 2 categories at a time. Upgrade your account to PRO to track unlimited categories!")
                return
            }

            val trackedCategories = store.state.userState.trackedCategories
            // Tracked categories are filtered out and the rest are sorted by title. The same
            // sorted list supplies both the dialog's titles and the lookup by tapped index, so the
            // two line up.
            val sortedCategories = AppSelectors.getCategories(store.state)
                    .filter { category -> !trackedCategories.contains(category.id) }
                    .sortedBy { category -> category.title }

            val categoryTitles = sortedCategories.map { category -> category.title }

            val dataAdapter = ArrayAdapter<String>(
                    context,
                    android.R.layout.select_dialog_singlechoice,
                    categoryTitles
            )

            AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.select_category))
                    .setNegativeButton(R.string.cancel, null)
                    .setAdapter(dataAdapter) { dialog, index -> trackSelectedCategory(sortedCategories, context, dialog, index) }
                    .show()
        }

        /**
         * which is the tapped row in the dialog, which is the index into the sorted, untracked
         * list built by onAddCategoryClicked.
         */
        private fun trackSelectedCategory(categories: List<Category>, context: Context,
                                          dialog: DialogInterface, which: Int) {
            val category = categories[which]

            val progressDialog = ProgressDialog.show(context, "", "Please wait...", true)

            ApiClient.apiService.addCategory(category.id)
                    .applySchedulers()
                    .subscribe(
                            { dismissAfterTrack(category, progressDialog) },
                            { throwable ->
                                Timber.e(throwable)
                                progressDialog.dismiss()
                                showToast(context, "Something went wrong :(")
                            })
                    .addTo((context as MapActivity).disposables)
        }

        /**
         * The store is updated before the analytics event and the dialog dismissal, and all three
         * run only after addCategory succeeds.
         */
        private fun dismissAfterTrack(category: Category, progressDialog: ProgressDialog) {
            store.dispatch(AppAction.TrackCategory(category.id))
            AnalyticsTracker.trackCategoryAdded(category)
            progressDialog.dismiss()
        }

    }
}
