/*
 * Runs the alternate workout plans screen for one user. The init block wires the back and add
 * buttons, then sets up the list, then fetches the user's assigned programs. The fetched list is
 * stored in KIOUser and the view model and handed to the nested adapter as the same list object,
 * so removals made through the view model change what the adapter draws. Coaches also get
 * swipe-to-delete with a confirm dialog. Tapping a plan saves it through DataManager and pops back
 * to the previous screen, passing a bundle through that screen's saved state handle.
 */
package com.valterel.kahunas.workout.newFrags.alternatePlans

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.databinding.AlternateWorkoutPlansSingleItemNewBinding
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.SwipeToDeleteCallback
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.network.newApi.ApiResponseNew
import com.valterel.kahunas.supportingFiles.newModels.AssignedProgram
import com.valterel.kahunas.supportingFiles.newModels.KIOAssignedProgram
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson

/**
 * Holds no views itself; every view is reached through the presenter, and the fragment supplies
 * context, activity and navigation.
 */
class AlternateWorkoutPlansProviderNew(
    var controller: AlternateWorkoutPlansFragmentNew,
    var viewmodel: AlternateWorkoutPlansViewModelNew?
    ) {

    /**
     * Nullable but set in init before any other step runs, so later calls through it find the
     * views.
     */
    var presenter: AlternateWorkoutPlansPresenterNew? = null

    init {
        // The order matters: the presenter must exist before buttons and the list are wired, and
        // the adapter must be installed before loadData's reply casts it.
        presenter = AlternateWorkoutPlansPresenterNew(controller)
        initTargets()
        initRecyclerView()
        loadData()
    }

    private fun initTargets() {

        // Does nothing if the fragment has no context or no activity can be found from it.
        presenter?.backButton?.setOnClickListener {
            controller.context?.let { Extensions.getActivity(it) }?.onBackPressed()
        }
        presenter?.addButton?.setOnClickListener {
            navigateToPlansListFragment(Section.WorkoutPlans)
        }
    }

    /**
     * Fetches the assigned programs for the view model's current user and feeds the parsed list to
     * the adapter.
     */
    private fun loadData() {
        val callback = object : ApiHelperNew.ApiRequestCallback {
            override fun onResponse(response: ApiResponseNew?) {
                // The reply's data is parsed as a KIOAssignedProgram wrapper; if the wrapper or
                // its assigned_program is null, the screen keeps its current rows.
                val wrapper = Gson().fromJson(response?.data, KIOAssignedProgram::class.java)
                // One list object is stored in three places (KIOUser, the view model and the
                // adapter), which is what lets the delete replies edit rows by index.
                wrapper?.assigned_program?.let {
                    KIOUser.workout_plans_New = it
                    viewmodel?.plansListNew = it
                    (presenter?.recyclerView?.adapter as AlternateWorkoutPlansAdapter).updateList(viewmodel?.plansListNew)
                }
            }

            // The error message is shown only while the fragment is attached to an activity.
            override fun onFailure(code: Int?, message: String?, response: ApiResponseNew?) {
                controller.activity?.let { Extensions.showFailureMessage(it, message) }
            }
        }
        // No request is made when the view model, current user or uuid is null, and the list then
        // stays empty.
        viewmodel?.currentUser?.uuid?.let { ApiClient.getAssignedProgram(it, callback) }
    }

    /**
     * Opens the plans list, passing the section and the current user encoded as a JSON string,
     * which goes into the bundle as a Serializable.
     */
    private fun navigateToPlansListFragment(section: Section) {
        val bundle = Bundle()
        bundle.putSerializable("plansSection", section)
        bundle.putSerializable(
            "assignToUser",
            Gson().toJson(viewmodel?.currentUser)
        )
        // Navigation is skipped silently if the context, activity or top nav controller can't be
        // resolved.
        controller.context?.let { Extensions.getActivity(it) }?.let { activity ->
            Extensions.topNavController(activity)?.let { navController ->
                Extensions.navigateTo(navController, R.id.plansListFragmentNew, bundle)
            }
        }
    }

    private fun initRecyclerView() {

        presenter?.recyclerView?.apply {
            layoutManager = LinearLayoutManager(controller.context, LinearLayoutManager.VERTICAL, false)
            // The adapter starts with a null list, so it shows zero rows until loadData delivers
            // one.
            adapter = AlternateWorkoutPlansAdapter(null, object : WorkoutPlanCallback {
                override fun onWorkoutPlanSelected(plan: AssignedProgram) {
                    // The selection is saved before openPlan pops this screen.
                    DataManager.shared.saveSelectedWorkoutPlan(plan.title, plan.uuid, viewmodel?.currentUser?.uuid)
                    openPlan(plan.uuid, Section.WorkoutPlans)
                }
            })
        }

        // Swipe-to-delete is attached only when DataManager's logged-in user is a coach, not based
        // on the view model's user; otherwise rows can't be swiped.
        if (DataManager.shared.currentUser?.isCoach == true) {
            controller.context?.let { context ->
                val icon = AppCompatResources.getDrawable(context, R.drawable.new_ic_trash)
                val background = context.getColor(R.color.colorNoHabit)
                val swipeHandler = object : SwipeToDeleteCallback(context, icon, background) {
                    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                        // A swipe doesn't delete at once; it shows a confirm dialog, and each
                        // button decides what happens to the swiped row.
                        Extensions.getActivity(context)?.let { activity ->
                            Extensions.showAlert(
                                activity,
                                "",
                                "Delete workout Program?",
                                "Delete",
                                { dialog, _ ->
                                    val position = viewHolder.adapterPosition
                                    // The position is read when Delete is tapped, not when the
                                    // swipe started. The replies below look the plan up again,
                                    // as another pending delete may have moved it.
                                    val obj = viewmodel?.plansListNew?.get(position)
                                    // Closing the dialog first means the request runs with no
                                    // dialog on screen.
                                    dialog.dismiss()
                                    obj?.let {
                                        // The spinner flag lives on the plan object, so redrawing
                                        // that row shows the progress bar while the request is
                                        // pending.
                                        it.showProgress = true
                                        presenter?.recyclerView?.adapter?.notifyItemChanged(position)
                                        val callback = object : ApiHelperNew.ApiRequestCallback {
                                            override fun onResponse(response: ApiResponseNew?) {
                                                // The adapter draws the list handed to updateList,
                                                // so that list and plansListNew must be the same
                                                // list for notifyItemRemoved to match.
                                                val index = viewmodel?.plansListNew?.indexOf(it) ?: -1
                                                // If the plan is no longer in the list, for example
                                                // because a reload replaced it, the index is -1 and
                                                // no row is removed, but the success alert still
                                                // shows.
                                                if (index >= 0) {
                                                    viewmodel?.plansListNew?.removeAt(index)
                                                    presenter?.recyclerView?.adapter?.notifyItemRemoved(index)
                                                }
                                                Extensions.getActivity(context)?.let { activity ->
                                                    Extensions.showAlert(
                                                        activity,
                                                        "",
                                                        "Plan removed successfully",
                                                        "Okay",
                                                        { dialog, _ ->
                                                            dialog.dismiss()
                                                        })

                                                }
                                            }

                                            override fun onFailure(
                                                code: Int?,
                                                message: String?,
                                                response: ApiResponseNew?
                                            ) {
                                                // On failure the spinner is cleared and the row
                                                // redrawn at wherever the plan now sits, and the row
                                                // stays in the list.
                                                it.showProgress = false
                                                val index = viewmodel?.plansListNew?.indexOf(it) ?: -1
                                                if (index >= 0) presenter?.recyclerView?.adapter?.notifyItemChanged(index)
                                                controller.activity?.let { activity ->
                                                    Extensions.showFailureMessage(
                                                        activity,
                                                        message
                                                    )
                                                }
                                            }
                                        }
                                        // Missing uuids are sent as empty strings rather than
                                        // skipping the call.
                                        ApiClient.removeAssignedProgram(
                                            viewmodel?.currentUser?.uuid ?: "",
                                            obj.uuid ?: "", 0, callback)
                                    }
                                },
                                "Cancel",
                                { dialog, _ ->
                                    val position = viewHolder.adapterPosition
                                    // Cancel leaves the data unchanged; only the swiped row is
                                    // redrawn.
                                    dialog.dismiss()
                                    // Redraw the row so the swiped item slides back into place
                                    presenter?.recyclerView?.adapter?.notifyItemChanged(position)
                                }
                            )
                        }
                    }
                }
                // The helper drives the swipe gestures through swipeHandler.
                val itemTouchHelper = ItemTouchHelper(swipeHandler)
                itemTouchHelper.attachToRecyclerView(presenter?.recyclerView)
            }
        }
    }

    /**
     * Draws one row per plan: the title, a spinner and a bottom separator. It reports title taps
     * through the callback.
     */
    class AlternateWorkoutPlansAdapter(
        private var list: ArrayList<AssignedProgram>?,
        private val callback: WorkoutPlanCallback?
    ) : RecyclerView.Adapter<AlternateWorkoutPlansAdapter.AlternateWorkoutPlansViewHolder>() {

        /**
         * Keeps the given reference without copying it and redraws every row; null empties the
         * list.
         */
        fun updateList(newList: ArrayList<AssignedProgram>?) {
            list = newList
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlternateWorkoutPlansViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.alternate_workout_plans_single_item_new, parent, false)
            return AlternateWorkoutPlansViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return list?.size ?: 0
        }

        override fun onBindViewHolder(holder: AlternateWorkoutPlansViewHolder, position: Int) {
            // The spinner takes the theme's accent colour when one is set.
            KIOThemeManager.shared.accentColor()?.let {
                holder.binding.alternateWorkoutPlanProgressBar.indeterminateTintList =
                    ColorStateList.valueOf(it.toInt())
            }

            holder.binding.alternateWorkoutPlanSingleTitle.text = list?.get(position)?.title

            // The position is read when the row is tapped, and getOrNull turns a stale or -1
            // position into no call.
            holder.binding.alternateWorkoutPlanSingleTitle.setOnClickListener {
                list?.getOrNull(holder.adapterPosition)?.let { callback?.onWorkoutPlanSelected(it) }
            }
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not the
            // spinner shows.
            if (list?.get(position)?.showProgress == true) {
                holder.binding.alternateWorkoutPlanProgressBar.visibility = View.VISIBLE
            } else {
                holder.binding.alternateWorkoutPlanProgressBar.visibility = View.INVISIBLE
            }

            // Only the last row hides its separator; with 3 plans, position 2 hides it and
            // positions 0 and 1 show it.
            if (position == itemCount - 1)
                holder.binding.bottomSeparator.visibility = View.INVISIBLE
            else
                holder.binding.bottomSeparator.visibility = View.VISIBLE
        }

        class AlternateWorkoutPlansViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Binds to the inflated row view so the row's child views can be reached by name.
             */
            val binding = AlternateWorkoutPlansSingleItemNewBinding.bind(itemView)
        }
    }

    /**
     * Lets the adapter report a tapped plan without knowing about navigation or DataManager.
     */
    interface WorkoutPlanCallback {
        fun onWorkoutPlanSelected(plan: AssignedProgram)
    }

    /**
     * Returns the chosen plan to the screen below: the section, plan uuid and user JSON are put in
     * a bundle under "backstackbundle".
     */
    private fun openPlan(planUUID: String?, type: Section) {
        val bundle = Bundle()
        bundle.putSerializable("plansSection", type)
        bundle.putString("planuuid", planUUID)
        bundle.putSerializable(
            "user",
            Gson().toJson(viewmodel?.currentUser)
        )
        // Hand the selected plan back to the previous screen, then return to it
        controller.context?.let { Extensions.getActivity(it) }?.let { activity ->
            Extensions.topNavController(activity)?.previousBackStackEntry?.savedStateHandle?.set(
                "backstackbundle",
                bundle
            )
        }
        // The pop comes after the bundle is set, so the previous screen finds it in its saved
        // state handle when it returns.
        controller.context?.let { Extensions.getActivity(it) }?.let { activity ->
            Extensions.topNavController(activity)?.popBackStack()
        }
    }
}
