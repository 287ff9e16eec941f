package com.stfalcon.chatkit.messages;

import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ChatKit's message adapter. It holds the messages newest first, as ChatKit does,
 * and shows each one's text, author and date, the sender's own on the right; avatars are loaded
 * through the ImageLoader when a message's author has one.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends BaseAdapter {
    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();

    /**
     * The holders are ignored, so every message uses the one plain row layout.
     */
    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    /**
     * The scroll flag is ignored, whereas ChatKit scrolls to the new message when it is true.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyDataSetChanged();
    }

    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) Collections.reverse(older);
        items.addAll(older);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MESSAGE getItem(int position) {
        return items.get(items.size() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MESSAGE message = getItem(position);
        LinearLayout row = new LinearLayout(parent.getContext());
        boolean outgoing = senderId.equals(message.getUser().getId());
        row.setGravity(outgoing ? Gravity.END : Gravity.START);
        String avatar = message.getUser().getAvatar();
        if (avatar != null && !avatar.isEmpty() && imageLoader != null) {
            ImageView avatarView = new ImageView(parent.getContext());
            imageLoader.loadImage(avatarView, avatar, null);
            row.addView(avatarView, 80, 80);
        }
        TextView text = new TextView(parent.getContext());
        text.setText(message.getUser().getName() + "  " + DateFormat.getTimeFormat(parent.getContext()).format(message.getCreatedAt())
                + "\n" + message.getText());
        text.setPadding(16, 8, 16, 8);
        row.addView(text);
        return row;
    }
}
