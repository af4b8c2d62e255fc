/*
 * Binds system messages into a RecyclerView: createViewHolder inflates the hs__msg_system_layout
 * row and keeps its system_message TextView in a ViewHolder, and bind writes the value of the
 * message's b() into that view.
 */
package com.helpshift.support.conversations.messages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.h_2;
import com.helpshift.j.a.a.y;

public class SystemMessageDataBinder extends MessageViewDataBinder<SystemMessageDataBinder.ViewHolder, y> {

    public SystemMessageDataBinder(Context context) {
        super(context);
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // Passing false for attachToRoot lets the RecyclerView add the row itself, while the
        // parent still supplies its layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(h_2.h.hs__msg_system_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void bind(ViewHolder viewHolder, y conversationalMessageDM) {
        viewHolder.body.setText(conversationalMessageDM.b());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView body;

        public ViewHolder(View v) {
            super(v);
            body = (TextView) v.findViewById(h_2.f.system_message);
        }
    }
}
