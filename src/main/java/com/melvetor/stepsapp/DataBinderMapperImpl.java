/*
 * Gives the data binding runtime its lookup tables for layouts and binding ids, all of them empty
 * or nearly so. Both getDataBinder overloads check the requiresTag table and return null.
 * getLayoutId resolves tags through LayoutIdHolder's empty map, so every tag yields 0.
 * collectDependencies hands the runtime the base-adapters mapper for the layouts and ids it knows.
 * The holder classes are static nested classes, so their tables are built the first time they are
 * touched.
 */
package com.melvetor.stepsapp;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Created with no entries, so get returns its default of 0 for every layout id.
   */
  private static final SparseIntArray requiresTag = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
      // Unknown ids read as 0, so with the empty table every call returns null here.
      if (requiresTag.get(layoutId) <= 0) {
          return null;
      }
      if (view.getTag() == null) {
          throw new RuntimeException("view must have a tag");
      }
      return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      // A null tag gets 0, the same result as a tag missing from the map.
      return 0;
    }
    Integer tmpVal = LayoutIdHolder.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered; any other id returns null from SparseArray.get.
    return BrIdHolder.brIdNames.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
      // A null or empty array returns before views[0] is indexed.
      if(views == null || views.length == 0) {
          return null;
      }
      if (requiresTag.get(layoutId) <= 0) {
          return null;
      }
      if (views[0].getTag() == null) {
          throw new RuntimeException("view must have a tag");
      }
      return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base-adapters mapper is listed as a dependency so its ids are also resolvable.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class BrIdHolder {
    static final SparseArray<String> brIdNames = new SparseArray<String>(1);
    static {
      brIdNames.put(0, "_all");
    }
  }

  private static class LayoutIdHolder {
    static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }
}
