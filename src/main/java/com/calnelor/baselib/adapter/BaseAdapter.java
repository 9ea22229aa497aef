/*
 * Adapts a list to RecyclerView through LayoutDelegate objects. Each holder wraps one delegate;
 * onCreateViewHolder gives it a context and an inflated row view, and then its bindView runs once.
 * onBindViewHolder attaches the click listener and hands the delegate, the item and the position
 * to bindViewHolder. The list is held by reference and replaced through setItems.
 */
package com.calnelor.baselib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over LayoutDelegate holders. A subclass makes its holder in createDelegate and
 * fills it in bindViewHolder (or bindItem); a tap on a row goes to the item click listener.
 */
public abstract class BaseAdapter<T, H extends LayoutDelegate> extends RecyclerView.Adapter<BaseAdapter.DelegateHolder> {

    protected Context context;
    protected List<T> items;
    private ItemClickListener<T> itemClickListener;

    public BaseAdapter(List<T> items) {
        // A null list becomes an empty one so getItemCount never fails; a given list is kept, not
        // copied.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public abstract H createDelegate(int viewType);

    public void bindViewHolder(H holder, T item, int position) {
        bindItem(holder, item, position);
    }

    public void bindItem(H holder, T item, int position) {
    }

    @NonNull
    @Override
    public DelegateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        H delegate = createDelegate(viewType);
        delegate.context = context;
        delegate.itemView = LayoutInflater.from(context).inflate(delegate.getLayoutResId(viewType), parent, false);
        delegate.bindView();
        return new DelegateHolder(delegate);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull DelegateHolder holder, int position) {
        T item = items.get(position);
        if (itemClickListener != null) {
            // Set only while a listener exists, and it captures the position at bind time, so rows
            // bound before setOnItemClickListener get no listener until they are bound again.
            holder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(item, position));
        }
        // The cast holds because every delegate came from createDelegate, which returns H.
        bindViewHolder((H) holder.delegate, item, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public void setData(List<T> items) {
        setItems(items);
    }

    public void updateData(List<T> items) {
        setItems(items);
    }

    public void updateItem(T item, int position) {
        // The list must allow set and position must be within its size, or this throws.
        items.set(position, item);
        notifyItemChanged(position);
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public static class DelegateHolder extends RecyclerView.ViewHolder {
        final LayoutDelegate delegate;

        DelegateHolder(LayoutDelegate delegate) {
            super(delegate.itemView);
            this.delegate = delegate;
        }
    }
}
