/*
 * Shows a list of text items in a bottom sheet. The user taps a row to mark it and then confirms
 * with a button or closes the sheet. The sheet and its nested adapter share the item list and the
 * current item: a row tap sets the current item and rebinds every row, and binding highlights the
 * row equal to it. The caller builds the sheet with make, chains setTitle, setCurItem and
 * setCallback, and then calls show.
 */
package com.pelvirel.yyyss.widget.bottomsheet;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tallaria.seven_lockseries.widget.vh.SupportFindViewVH;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.widget.OnRVItemClickListener;

import java.util.List;

import pers.cxd.corelibrary.EventHandler;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.ScreenUtil;

/**
 * Handles both the row taps passed up from the adapter and the clicks on the close and confirm
 * buttons.
 */
public class ItemSelectorBottomSheet<T extends CharSequence> implements OnRVItemClickListener<ItemSelectorBottomSheet.ItemAdapter.VH, T>, View.OnClickListener {
  /**
   * Starts as null unless setCurItem is called. Rows compare against it by text content through
   * TextUtils.equals, not by reference.
   */
  private T mCurItem;

  /**
   * onItemSelected runs only when the user confirms. onCurItemChanged runs on every row tap, and
   * by default does nothing.
   */
  public interface ItemSelectedCallback<T> {
    void onItemSelected(T item);

    default void onCurItemChanged(T item) {

    }
  }

  private final List<T> mItemList;

  private ItemSelectedCallback<T> mCallback;

  private final BottomSheetDialog mDialog;
  private final View mContentView;
  private final TextView tv_dialog_title;
  private final RecyclerView rv_dialog_str;
  private final ItemAdapter<T> mItemAdapter;

  private ItemSelectorBottomSheet(UiComponent base, List<T> strList) {
    mItemList = strList;
    mContentView = base.getLayoutInflater().inflate(R.layout.bottom_sheet_str_selector, null);

    mDialog = new BottomSheetDialog(base.getContext());
    mDialog.setContentView(mContentView);

    // Both buttons share one handler, and onClick tells them apart by view id.
    mContentView.findViewById(R.id.tv_bottom_sheet_close).setOnClickListener(this);
    mContentView.findViewById(R.id.tv_bottom_sheet_sure).setOnClickListener(this);

    FrameLayout fl_rv_container = mContentView.findViewById(R.id.fl_rv_container);
    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fl_rv_container.getLayoutParams();
    // Caps the list area at half the screen height, so a 1920 px screen allows at most 960 px; the
    // list scrolls past that.
    params.matchConstraintMaxHeight = (int) (ScreenUtil.getHeight() * 0.5);
    fl_rv_container.setLayoutParams(params);

    rv_dialog_str = mContentView.findViewById(R.id.rv_dialog_str);
    // The adapter gets the same list instance, so the sheet's indexOf lookups and the adapter's
    // rows always refer to the same items.
    mItemAdapter = new ItemAdapter<>(strList, this);
    rv_dialog_str.setAdapter(mItemAdapter);

    tv_dialog_title = mContentView.findViewById(R.id.tv_bottom_sheet_title);
  }

  public static <T extends CharSequence> ItemSelectorBottomSheet<T> make(UiComponent base, List<T> itemList) {
    return new ItemSelectorBottomSheet<>(base, itemList);
  }

  @Override
  public void onClick(View view) {
    // The sheet closes on either button. Only the confirm button reports the item, and that item
    // can be null if nothing was ever chosen.
    mDialog.dismiss();
    if (view.getId() == R.id.tv_bottom_sheet_sure && mCallback != null) {
      mCallback.onItemSelected(mCurItem);
    }
  }

  @Override
  public void onItemClick(ItemAdapter.VH holder, T data, View itemView, int position) {
    mCurItem = data;
    // Rebinds every row, because the row that was marked before also has to lose its selected
    // state.
    mItemAdapter.notifyDataSetChanged();
    if (mCallback != null) {
      mCallback.onCurItemChanged(data);
    }
  }

  public ItemSelectorBottomSheet<T> setCurItem(T curItem) {
    mCurItem = curItem;
    // Finds the row with equals and scrolls to it. The highlight itself comes later, when
    // onBindViewHolder reads mCurItem.
    rv_dialog_str.scrollToPosition(mItemList.indexOf(curItem));
    return this;
  }

  public ItemSelectorBottomSheet<T> setCallback(ItemSelectedCallback<T> callback) {
    mCallback = callback;
    return this;
  }

  public ItemSelectorBottomSheet<T> setTitle(CharSequence title) {
    tv_dialog_title.setText(title);
    return this;
  }

  public void show() {
    mDialog.show();
    // clear the default background of the sheet container once it is attached
    EventHandler.getDefault().postDelayed(() -> ((FrameLayout) mContentView.getParent()).setBackgroundColor(Color.TRANSPARENT), 100);
  }

  /**
   * Reads the item list and the sheet's mCurItem on each bind, and hands taps back to the sheet
   * with the item looked up by position.
   */
  protected static class ItemAdapter<T extends CharSequence> extends RecyclerView.Adapter<ItemAdapter.VH> {
    final List<T> mItemList;
    final ItemSelectorBottomSheet<T> mDialog;

    protected ItemAdapter(List<T> strList, ItemSelectorBottomSheet<T> dialog) {
      mItemList = strList;
      mDialog = dialog;
    }

    void onClick(VH holder, View itemView, int position) {
      mDialog.onItemClick(holder, mItemList.get(position), itemView, position);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_str, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
      T itemText = mItemList.get(position);
      holder.tv_str.setText(itemText);
      holder.tv_str.setSelected(TextUtils.equals(itemText, mDialog.mCurItem));
      // Gives the last row a larger bottom gap than the others. With 3 items, position 2 gets 16dp
      // and positions 0 and 1 get 6dp.
      int bottomMargin = ScreenUtil.dip2px(position == getItemCount() - 1 ? 16f : 6f);
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.tv_str.getLayoutParams();
      params.bottomMargin = bottomMargin;
      holder.tv_str.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
      return mItemList.size();
    }

    static class VH extends SupportFindViewVH implements View.OnClickListener {
      TextView tv_str;
      final ItemAdapter<?> mItemAdapter;

      public VH(@NonNull View view, ItemAdapter<?> itemAdapter) {
        super(view);
        mItemAdapter = itemAdapter;
        tv_str = findViewById(R.id.tv_str);

        // Only the text view takes clicks, so taps outside it in the row layout do nothing.
        tv_str.setOnClickListener(this);
      }

      @Override
      public void onClick(View view) {
        // Uses the adapter position at the moment of the click, so the item looked up is the one
        // shown now, not the one from the original bind.
        mItemAdapter.onClick(this, view, getAdapterPosition());
      }
    }
  }
}
