/*
 * Shows a chat with two kinds of rows: messages sent to the signed-in user use one layout, and
 * messages sent by them use another. getItemViewType picks the kind by comparing the message's to
 * and from ids with the current uid. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills in the text and a relative time from TimeStamp.
 */
package com.pelnetro.hartpick.Utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnetro.hartpick.Models.Messages;
import com.pelnetro.hartpick.Models.TimeStamp;
import com.pelnetro.hartpick.R;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class MessengerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<Messages> messagesList;

    private static final int LAYOUT_ONE = 0;
    /**
     * The two constants only need to differ from each other; they serve as view-type keys.
     */
    private static final int LAYOUT_TWO = 2;

    public MessengerAdapter(List<Messages> messagesList, Context context) {
        this.messagesList = messagesList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return messagesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int itemType;
        // Read for each row, so the type follows whoever is signed in at the time.
        String mUser = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // "to" is checked first, so a message both to and from the current user gets LAYOUT_ONE.
        if (messagesList.get(position).getTo().equals(mUser)) {
            itemType = LAYOUT_ONE;
        } else if (messagesList.get(position).getFrom().equals(mUser)) {
            itemType = LAYOUT_TWO;
        } else {
            // -1 when neither id matches the current user.
            itemType = -1;
        }
        return itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(context);

        switch (viewType) {
            case LAYOUT_ONE:
                View v1 = inflater.inflate(R.layout.chat_user_one, parent, false);
                viewHolder = new ViewHolderFirst(v1);
                break;
            case LAYOUT_TWO:
                View v2 = inflater.inflate(R.layout.chat_user_two, parent, false);
                viewHolder = new ViewHolderSecond(v2);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's own view type, so each cast matches the class created for that
        // type.
        if (holder.getItemViewType() == LAYOUT_ONE) {
            ViewHolderFirst viewHolderFirst = (ViewHolderFirst) holder;
            Messages messages = messagesList.get(position);
            viewHolderFirst.message.setText(messages.getMessage());
            // getTimeAgo treats values below 10^12 as seconds.
            long lastTime = messages.getTime();
            // Null for a zero, negative or future time, and setText then shows empty text.
            String lastPosted = TimeStamp.getTimeAgo(lastTime, context);
            viewHolderFirst.time.setText(lastPosted);
        } else if (holder.getItemViewType() == LAYOUT_TWO) {
            ViewHolderSecond viewHolderSecond = (ViewHolderSecond) holder;
            Messages messages = messagesList.get(position);
            viewHolderSecond.message.setText(messages.getMessage());
            long lastTime = messages.getTime();
            String lastPosted = TimeStamp.getTimeAgo(lastTime, context);
            viewHolderSecond.time.setText(lastPosted);
        }
    }


    /**
     * Holds the views of the chat_user_one layout, used for messages sent to the current user.
     */
    class ViewHolderFirst extends RecyclerView.ViewHolder {
        public TextView message, time;

        public ViewHolderFirst(View view) {
            super(view);

            message = (TextView) view.findViewById(R.id.messege);
            time = (TextView) view.findViewById(R.id.timeone);
        }
    }

    /**
     * Holds the views of the chat_user_two layout, used for messages the current user sent.
     */
    class ViewHolderSecond extends RecyclerView.ViewHolder {
        public TextView message, time;

        public ViewHolderSecond(View view) {
            super(view);
            message = (TextView) view.findViewById(R.id.messege2);
            time = (TextView) view.findViewById(R.id.time2);
        }
    }
}
