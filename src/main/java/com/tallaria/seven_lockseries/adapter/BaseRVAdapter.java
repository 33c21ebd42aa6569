/*
 * Base for RecyclerView adapters that mix a subclass's own rows with status rows for empty,
 * refreshing and network-error states, chosen by the type of the object at each position.
 * getItemViewType asks getData for the item and maps each presenter type to a view type.
 * onCreateViewHolder then builds the matching holder, and onBindViewHolder routes binding by the
 * holder's class. Subclasses supply the data, the default holder and its binding, and may override
 * the three status-holder factories.
 */
package com.tallaria.seven_lockseries.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tallaria.seven_lockseries.widget.vh.EmptyVH;
import com.tallaria.seven_lockseries.widget.vh.ErrorVH;
import com.tallaria.seven_lockseries.widget.vh.RefreshingVH;
import com.tallaria.seven_lockseries.widget.vh.VHCallback;
import com.tallaria.seven_lockseries.widget.vh.VHTypes;

import java.lang.reflect.ParameterizedType;

public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Passed only to refreshing holders, when they are created.
     */
    final VHCallback mCallback;

    public BaseRVAdapter(VHCallback callback) {
        mCallback = callback;
    }

    protected abstract VH createDefaultViewHolder(ViewGroup parent);
    protected abstract void onBindDefaultVH(VH vh, int position);
    /**
     * Returns the item at a position; any object that is not one of the three presenter types is
     * treated as a default row.
     */
    protected abstract Object getData(int position);

    protected EmptyVH createEmptyVH(ViewGroup parent) {
        return EmptyVH.create(parent);
    }

    protected RefreshingVH createRefreshingVH(ViewGroup parent, VHCallback vhCallback) {
        return RefreshingVH.create(parent, vhCallback);
    }

    protected ErrorVH createErrorVH(ViewGroup parent) {
        return ErrorVH.create(parent);
    }

    // View types: 0 default, 1 empty, 2 refreshing, 3 error
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VHTypes.NO_RECORD:
                return createEmptyVH(parent);
            case VHTypes.REFRESHING:
                return createRefreshingVH(parent, mCallback);
            case VHTypes.NETWORK_ERR:
                return createErrorVH(parent);
            default:
                return createDefaultViewHolder(parent);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object data = getData(position);
        // This is an exact class match, so a holder whose class only subclasses the declared type
        // argument is not bound here. A status holder whose item is not its matching presenter
        // falls through every branch and is left unbound.
        if (holder.getClass() == getVHClazz()) {
            onBindDefaultVH((VH) holder, position);
        } else if (holder instanceof RefreshingVH && data instanceof RefreshingVH.Presenter) {
            ((RefreshingVH) holder).onBindViewHolder((RefreshingVH.Presenter) data, position);
        } else if (holder instanceof EmptyVH && data instanceof EmptyVH.Presenter) {
            EmptyVH emptyVH = (EmptyVH) holder;
            emptyVH.onBindViewHolder((EmptyVH.Presenter) data);
        } else if (holder instanceof ErrorVH && data instanceof ErrorVH.Presenter) {
            ErrorVH errorVH = (ErrorVH) holder;
            errorVH.onBindViewHolder((ErrorVH.Presenter) data);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object data = getData(position);
        if (data instanceof EmptyVH.Presenter) {
            return VHTypes.NO_RECORD;
        } else if (data instanceof RefreshingVH.Presenter) {
            return VHTypes.REFRESHING;
        } else if (data instanceof ErrorVH.Presenter) {
            return VHTypes.NETWORK_ERR;
        }
        return VHTypes.DEFAULT;
    }

    // Resolves the concrete VH type argument declared by the subclass
    private Class<VH> getVHClazz() {
        // This works only when the runtime class directly extends BaseRVAdapter with a concrete
        // type argument. A deeper subclass or a raw extension yields no ParameterizedType, and the
        // cast throws.
        return (Class<VH>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
