// Stand-in for the ChatKit library (not served here): the chat's list adapter. Items are kept
// newest first (show it in a reversed LinearLayoutManager); reaching the oldest row asks for more.
package com.stfalcon.chatkit.messages;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder<?>> {

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private RecyclerView list;
    private OnLoadMoreListener loadMoreListener;
    private OnMessageClickListener<MESSAGE> clickListener;
    private OnMessageLongClickListener<MESSAGE> longClickListener;
    private int askedAt = -1;
    private int page = 1;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    /**
     * Rows here are messages only: ChatKit also inserts a date header row wherever the day changes
     * between neighbours, which this stub never does, so each position is exactly one message.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && list != null) list.scrollToPosition(0);
    }

    /** Adds older messages after the oldest; reverse when the list comes oldest first. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) Collections.reverse(older);
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    public void clear(boolean notify) {
        items.clear();
        askedAt = -1;
        page = 1;
        if (notify) notifyDataSetChanged();
    }

    public void deleteById(String id) {
        boolean removed = false;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getId().equals(id)) {
                items.remove(i);
                removed = true;
            }
        }
        if (removed) notifyDataSetChanged();
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> listener) {
        clickListener = listener;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> listener) {
        longClickListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        list = recyclerView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MESSAGE message = items.get(position);
        return holders.viewTypeOf(message, message.getUser() != null && senderId.equals(message.getUser().getId()));
    }

    @NonNull
    @Override
    public MessageHolders.BaseMessageViewHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return holders.create(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull MessageHolders.BaseMessageViewHolder<?> holder, int position) {
        MESSAGE message = items.get(position);
        holder.imageLoader = imageLoader;
        ((MessageHolders.BaseMessageViewHolder<MESSAGE>) holder).onBind(message);
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onMessageClick(message);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (longClickListener != null) longClickListener.onMessageLongClick(message);
            return longClickListener != null;
        });
        // The oldest row is shown: ask once per list size for the page after the last one asked.
        if (position == items.size() - 1 && askedAt != items.size() && loadMoreListener != null) {
            askedAt = items.size();
            loadMoreListener.onLoadMore(++page, items.size());
        }
    }
}
