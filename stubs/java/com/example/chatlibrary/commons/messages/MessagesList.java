// Stand-in for the chat UI library, which no registry serves: the message list, a RecyclerView
// laid out from the bottom, where the newest message is.
package com.example.chatlibrary.commons.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MessagesList extends RecyclerView {
    public MessagesList(Context context) {
        this(context, null);
    }

    public MessagesList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
    }

    public void setAdapter(MessagesListAdapter<?> adapter) {
        super.setAdapter(adapter);
        adapter.m_list = this;
    }
}
