/*
 * Shows one error log entry as a list row, with its tag, message and formatted timestamp set from
 * the bound item and a stack trace that can be expanded. Two watchers work together. The item
 * watcher passes each new log entry to a second watcher, whose state also holds an expanded flag.
 * This lets a click toggle the trace without a new item being bound. The second watcher redraws
 * only when the flag or the throwable changes.
 */
package com.obledex.app.screens.error

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.obledex.app.core.android.widget.DataBindingModelView
import com.obledex.app.core.application.ErrorLogData
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.utils.dpToPx
import com.obledex.app.ui.assets.R
import com.obledex.app.feature.legacy.databinding.ErrorLogItemBinding
import java.text.SimpleDateFormat
import java.util.Locale

internal class ErrorLogItemView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : DataBindingModelView<ErrorLogItem, ErrorLogItemBinding>(context, attrs, defStyleAttr) {
  /**
   * The pattern keeps milliseconds, so entries logged close together can still be told apart.
   */
  private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())

  override val watcher = ModelWatcher.Builder<ErrorLogItem>().apply {
    watch({ it.data.tag }) { binding.tag.text = it }
    watch({ it.data.message }) { binding.message.text = it }
    watch({ it.data.timestamp }) { binding.timestamp.text = dateFormat.format(it) }

    // Carries over the current expanded flag, which is false before any state exists, so a newly
    // bound entry keeps the row's expansion.
    watch({ it.data }, byRef()) {
      viewModelWatcher.invoke(ViewModelState(
        isExpanded = viewModelWatcher.currentModel?.isExpanded ?: false,
        state = it
      ))
    }
  }.build()

  // Keeps the expanded flag apart from the bound item, since the click
  // listener changes it without a new item being bound
  private val viewModelWatcher = ModelWatcher.Builder<ViewModelState>().apply {
    // Redraws only when the expanded flag or the throwable differs from the previous state, so a
    // change in tag or message alone never reaches this block.
    watch({ it }, { o, n -> o.isExpanded != n.isExpanded || o.state.throwable != n.state.throwable }) { model ->
      if (model.state.throwable == null) {
        binding.stacktraceLabel.visibility = View.GONE
        binding.stacktrace.visibility = View.GONE
      } else {
        // The icon needs explicit bounds, because setCompoundDrawables draws each drawable at the
        // bounds it already has.
        val size = context.dpToPx(15f)
        if (model.isExpanded) {
          binding.stacktraceLabel.visibility = View.VISIBLE
          binding.stacktraceLabel.setCompoundDrawables(
            context.getDrawable(R.drawable.icon_expand_less)?.also {
              it.setBounds(0, 0, size, size)
            }, null, null, null)
          binding.stacktrace.visibility = View.VISIBLE
          binding.stacktrace.text = Log.getStackTraceString(model.state.throwable)
        } else {
          binding.stacktraceLabel.visibility = View.VISIBLE
          binding.stacktraceLabel.setCompoundDrawables(
            context.getDrawable(R.drawable.icon_expand_more)?.also {
              it.setBounds(0, 0, size, size)
            }, null, null, null)
          binding.stacktrace.visibility = View.GONE
          binding.stacktrace.text = null
        }
      }
    }
  }.build()

  override fun onInitBinding(binding: ErrorLogItemBinding) {
    binding.stacktraceLabel.setOnClickListener {
      // Clicks that arrive before any item is bound are ignored.
      val currentModel = watcher.currentModel ?: return@setOnClickListener
      val expanded = viewModelWatcher.currentModel?.isExpanded ?: false
      // Negate isExpanded and post to viewModel watcher
      viewModelWatcher.invoke(ViewModelState(
        isExpanded = !expanded,
        state = currentModel.data))
    }
  }

  override fun onModelCleared() {
    // Clearing drops the stored expanded flag, which the item watcher would otherwise carry over
    // to the next bound entry.
    viewModelWatcher.clear()
  }

  private data class ViewModelState(
    val isExpanded: Boolean,
    val state: ErrorLogData
  )
}
