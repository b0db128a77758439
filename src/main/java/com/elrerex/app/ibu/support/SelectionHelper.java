package com.elrerex.app.ibu.support;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A Helper class to help manage multiple selection of items.
 *
 * @param <T> : type of the items in the adapter.
 */
public final class SelectionHelper<T, VH extends RecyclerView.ViewHolder> {

  private final androidx.recyclerview.widget.ListAdapter<T, VH> adapter;

  /**
   * Positions, not items, kept in selection order; getSelectedItems maps them against the
   * adapter's current list at call time.
   */
  private final List<Integer> selectedPositions = new ArrayList<>();

  private Function1<? super Integer, Unit> selectionListener;

  public SelectionHelper(androidx.recyclerview.widget.ListAdapter<T, VH> adapter) {
    this.adapter = adapter;
  }

  /**
   * Returns the live internal list, not a copy; changing it directly skips adapter notification
   * and the listener.
   */
  public final List<Integer> getSelectedPositions() {
    return this.selectedPositions;
  }

  /**
   * set a callback to listen on item selection count changed.
   *
   * @param listener listener
   */
  public void setSelectionListener(Function1<? super Integer, Unit> listener) {
    this.selectionListener = listener;
  }

  /**
   * set selection state of an item
   *
   * @param position position of the item
   * @param selected select or unselect the item
   */
  public void setItemSelected(final int position, boolean selected) {
    if (selected) {
      // Selecting an already selected position adds it a second time; toggleItem avoids this by
      // checking isSelected first.
      selectedPositions.add(position);
    } else {
      // Cast to Object so remove drops the matching value rather than the element at that index;
      // an absent position is ignored.
      selectedPositions.remove((Object) position);
    }

    adapter.notifyItemChanged(position);

    if (this.selectionListener != null) {
      // The listener always gets the selection count after the change.
      this.selectionListener.invoke(selectedPositions.size());
    }
  }

  /**
   * Toggle selection state of an item.
   *
   * @param position item position, aka index of list
   */
  public void toggleItem(final int position) {
    boolean selected = isSelected(position);
    setItemSelected(position, !selected);
  }

  /**
   * select all items
   */
  public void selectAll() {
    selectedPositions.clear();
    // Selects indices 0 to itemCount - 1; an empty adapter leaves the selection empty and the
    // listener still gets 0.
    kotlin.collections.CollectionsKt.addAll((Collection) selectedPositions, (Iterable) kotlin.ranges.RangesKt.until(0, adapter.getItemCount()));
    adapter.notifyDataSetChanged();
    if (this.selectionListener != null) {
      this.selectionListener.invoke(selectedPositions.size());
    }
  }

  /**
   * clear all selection
   */
  public void clearSelection() {
    selectedPositions.clear();
    adapter.notifyDataSetChanged();
    if (this.selectionListener != null) {
      this.selectionListener.invoke(selectedPositions.size());
    }
  }

  /**
   * @return current list of selected items
   */
  public List<T> getSelectedItems() {
    ArrayList<T> selectedItems = new ArrayList<>();
    for (Integer position : selectedPositions) {
      List<T> orders = adapter.getCurrentList();
      // Positions past the end of the current list, and null items, are skipped.
      T order = kotlin.collections.CollectionsKt.getOrNull(orders, position);
      if (order != null) {
        selectedItems.add(order);
      }
    }
    return selectedItems;
  }

  /**
   * is item with the provided position selected?
   *
   * @param position: position of the item.
   * @return true if it's selected.
   */
  public boolean isSelected(int position) {
    return selectedPositions.contains(position);
  }

}
