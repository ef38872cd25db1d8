// Stand-in for the chat UI library, which no registry serves: holds the messages newest first
// (position 0 is the bottom of the list), puts the sender's own messages on the right and the
// others' on the left with their avatar, and a date header above each day's first message.
package com.example.chatlibrary.commons.messages;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.chatlibrary.commons.ImageLoader;
import com.example.chatlibrary.commons.models.IMessage;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessagesListAdapter<M extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0, TYPE_OWN = 1, TYPE_OTHER = 2;

    private final String m_senderId;
    private final ImageLoader m_imageLoader;
    private final List<M> m_messages = new ArrayList<>();
    /** m_messages with a Date header after (above) each day's oldest message. */
    private final List<Object> m_items = new ArrayList<>();
    MessagesList m_list;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        m_senderId = senderId;
        m_imageLoader = imageLoader;
    }

    /** Adds a new message at the bottom. */
    public void addToStart(M message, boolean scroll) {
        m_messages.add(0, message);
        rebuild();
        if (scroll && m_list != null) {
            m_list.scrollToPosition(0);
        }
    }

    /** Adds older messages above the ones held; reverse when they come oldest first. */
    public void addToEnd(List<M> messages, boolean reverse) {
        List<M> older = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(older);
        }
        m_messages.addAll(older);
        rebuild();
    }

    private void rebuild() {
        m_items.clear();
        for (int i = 0; i < m_messages.size(); i++) {
            Date date = m_messages.get(i).getCreatedAt();
            m_items.add(m_messages.get(i));
            if (i + 1 == m_messages.size() || !sameDay(date, m_messages.get(i + 1).getCreatedAt())) {
                m_items.add(date != null ? date : new Date());
            }
        }
        notifyDataSetChanged();
    }

    private static boolean sameDay(Date a, Date b) {
        if (a == null || b == null) return a == b;
        Calendar ca = Calendar.getInstance(), cb = Calendar.getInstance();
        ca.setTime(a);
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public int getItemCount() {
        return m_items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = m_items.get(position);
        if (item instanceof Date) return TYPE_HEADER;
        IMessage message = (IMessage) item;
        return message.getUser() != null && m_senderId != null && m_senderId.equals(message.getUser().getId()) ? TYPE_OWN : TYPE_OTHER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float dp = parent.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding((int) (8 * dp), (int) (4 * dp), (int) (8 * dp), (int) (4 * dp));
        row.setGravity(viewType == TYPE_HEADER ? Gravity.CENTER : viewType == TYPE_OWN ? Gravity.END : Gravity.START | Gravity.BOTTOM);
        if (viewType == TYPE_OTHER) {
            ImageView avatar = new ImageView(parent.getContext());
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(avatar, new LinearLayout.LayoutParams((int) (32 * dp), (int) (32 * dp)));
        }
        TextView text = new TextView(parent.getContext());
        if (viewType != TYPE_HEADER) {
            GradientDrawable bubble = new GradientDrawable();
            bubble.setCornerRadius(12 * dp);
            bubble.setColor(viewType == TYPE_OWN ? 0xFF2196F3 : 0xFFE0E0E0);
            text.setBackground(bubble);
            text.setTextColor(viewType == TYPE_OWN ? Color.WHITE : Color.BLACK);
            text.setPadding((int) (10 * dp), (int) (6 * dp), (int) (10 * dp), (int) (6 * dp));
            text.setMaxWidth((int) (parent.getResources().getDisplayMetrics().widthPixels * 0.7f));
        } else {
            text.setTextColor(Color.GRAY);
        }
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMarginStart((int) (6 * dp));
        row.addView(text, textParams);
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LinearLayout row = (LinearLayout) holder.itemView;
        TextView text = (TextView) row.getChildAt(row.getChildCount() - 1);
        Object item = m_items.get(position);
        if (item instanceof Date) {
            text.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format((Date) item));
            return;
        }
        IMessage message = (IMessage) item;
        String time = message.getCreatedAt() != null ? DateFormat.getTimeInstance(DateFormat.SHORT).format(message.getCreatedAt()) : "";
        text.setText(message.getText() + "  " + time);
        if (row.getChildCount() > 1) {
            ImageView avatar = (ImageView) row.getChildAt(0);
            String url = message.getUser() != null ? message.getUser().getAvatar() : null;
            avatar.setVisibility(url == null || url.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            if (m_imageLoader != null && avatar.getVisibility() == View.VISIBLE) {
                m_imageLoader.loadImage(avatar, url, null);
            }
        }
    }
}
