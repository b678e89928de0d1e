package com.valterel.kahunas.supplement

/**
 * Shows the view model's plan through the presenter whenever it changes.
 */
class ViewSupplementPlanProvider(
    var controller: ViewSupplementPlanFragment,
    var viewModel: ViewSupplementPlanViewModel
) {
    var presenter: ViewSupplementPlanPresenter = ViewSupplementPlanPresenter(controller)

    init {
        viewModel.currentPlan.observe(controller.viewLifecycleOwner) { plan ->
            plan?.let { presenter.setPlan(it) }
        }
    }
}
