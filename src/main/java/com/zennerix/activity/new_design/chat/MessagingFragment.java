/*
 * Shows a one-to-one chat with a remote user, who is passed in as a JSON string, and sends the
 * local user's typed messages. Once the view exists, onViewCreated parses that user, sets the
 * top-bar title, and wires up the message list adapter and the input. loadMessages then makes sure
 * Firebase is authenticated before it creates a MessagingDataHandler for the local and remote user
 * ids. The handler answers through the Listener methods: the first load fills the list, and each
 * later message is placed at its start. The load callbacks and the send path share
 * m_messagingDataHandler and m_chatMessages, and onDetach stops the handler's in-chat
 * notifications.
 */
package com.zennerix.activity.new_design.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.example.chatlibrary.commons.ImageLoader;
import com.example.chatlibrary.commons.messages.MessageInput;
import com.example.chatlibrary.commons.messages.MessagesList;
import com.example.chatlibrary.commons.messages.MessagesListAdapter;
import com.f2prateek.dart.InjectExtra;
import com.zennerix.PPActivity;
import com.zennerix.PPFragment;
import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.data.datamanagers.firebase.FirebaseAuthManager;
import com.zennerix.data.datamanagers.firebase.messaging.MessagingDataHandler;
import com.zennerix.model.common.Person;
import com.zennerix.model.messaging.ChatMessage;
import com.zennerix.model.messaging.PPMessage;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.ViewUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MessagingFragment extends PPFragment
        implements
            MessagingDataHandler.Listener,
            MessageInput.InputListener
{
    private static final String TAG = "MessagingFragment";

    /**
     * Uses the same string as MessagingActivity.KEY_REMOTE_USER_JSON and the extra key read into
     * m_remoteUserJson, so the argument, the injected field and the launching activity agree.
     */
    private static final String ARG_REMOTE_USER_JSON = "remote_user_json";

    @BindView(R.id.messages_list)
    MessagesList m_messagesList;

    @BindView(R.id.message_input)
    MessageInput m_messageInput;

    @BindView(R.id.messaging_loading_progress_bar)
    ProgressBar m_messagesLoadingView;


    /**
     * Raw JSON of the remote Person; it must be non-empty by the time onViewCreated runs, or that
     * method throws.
     */
    @InjectExtra(ARG_REMOTE_USER_JSON) String m_remoteUserJson;

    /**
     * Null until the authenticated step in loadMessages creates it; load callbacks are compared
     * against this instance.
     */
    private MessagingDataHandler m_messagingDataHandler;
    private Person m_remoteUser;
    /**
     * Created only in fillMessages; postMessage and onMessageAdded append to it afterwards.
     */
    private List<ChatMessage> m_chatMessages;
    private MessagesListAdapter<ChatMessage> m_chatMessagesAdapter;
    private ImageLoader m_avatarsImageLoader;

    /**
     * Keeps the JSON in the fragment arguments so it is still there when the framework recreates
     * the fragment.
     */
    public static MessagingFragment newInstance(final String remoteUserJson) {
        MessagingFragment fragment = new MessagingFragment();

        Bundle args = new Bundle();
        args.putString(ARG_REMOTE_USER_JSON, remoteUserJson);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_messaging;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fails fast: without the remote user there is no title to show and no one to address
        // messages to.
        if (TextUtils.isEmpty(m_remoteUserJson)) {
            throw new RuntimeException("ERROR: Remote user object must be provided to Messaging Fragment");
        }
        m_remoteUser = GsonUtil.fromJson(m_remoteUserJson, Person.class);

        configureTopBar();

        // Paints a blue-grey background before Picasso loads the url, so the avatar has a colour
        // while it loads; the payload is ignored.
        m_avatarsImageLoader = new ImageLoader() {
            @Override
            public void loadImage(final ImageView imageView, final String url, final Object payload) {
                imageView.setBackgroundColor(ContextCompat.getColor(imageView.getContext(), R.color.blue_grey));
                Picasso.with(imageView.getContext()).load(url).into(imageView);
            }
        };
        // The adapter is given the local user id together with the avatar loader.
        m_chatMessagesAdapter = new MessagesListAdapter<>(UserData.getLocalUserId(), m_avatarsImageLoader);
        m_messagesList.setAdapter(m_chatMessagesAdapter);
        m_messageInput.setInputListener(this);

        // Runs last so the adapter already exists when any load callback fills it.
        loadMessages();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The handler exists only if authentication finished while the fragment was attached; this
        // stops the in-chat notifications started in loadMessages.
        if (m_messagingDataHandler != null) {
            m_messagingDataHandler.stopUserInChatNotifications();
        }
    }

    private void configureTopBar() {
        PPActivity activity = getPPActivity();
        if (activity != null) {
            String titleStr = "";
            if (m_remoteUser != null) {
                // Uses the full name unless it is blank after trimming; for example, a fullName of
                // "  " falls back to decodedUsername(). A null remote user leaves the title empty.
                titleStr = (!TextUtils.isEmpty(m_remoteUser.fullName().trim())) ? m_remoteUser.fullName() : m_remoteUser.decodedUsername();
            }

            activity.setActionBarTitle(titleStr);

            // Only the stylish top bar has a done button to hide.
            if (activity instanceof PPStylishTopBarActivity) {
                ((PPStylishTopBarActivity)activity).getStylishTopBar().setDoneHidden(true);
            }
        }
    }

    private void loadMessages() {
        // The spinner stays visible until onMessagesLoaded or onMessageLoadFailed hides it.
        m_messagesLoadingView.setVisibility(View.VISIBLE);

        final Runnable onFirebaseAuthed = new Runnable() {
            @Override
            public void run() {
                // Authentication can finish after the fragment is removed or detached. In that
                // case no handler is created or started.
                if (!isAdded()) {
                    return;
                }

                Person localUser = UserData.getLocalUserPerson();

                // A chat cannot be opened without a local user, so the activity is closed after a
                // toast.
                if (localUser == null) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        ToastUtil.show(activity, "Error, not logged in");
                        activity.finish();
                    }

                    return;
                }

                // The handler is keyed by both user ids and also given both decoded usernames.
                m_messagingDataHandler = new MessagingDataHandler(localUser.userId, m_remoteUser.userId, localUser.decodedUsername(), m_remoteUser.decodedUsername());
                m_messagingDataHandler.setListener(MessagingFragment.this);

                // The outcome reaches this fragment through the listener set above, as
                // onMessagesLoaded or onMessageLoadFailed.
                m_messagingDataHandler.fetchMessages();
                m_messagingDataHandler.startUserInChatNotifications();
            }
        };

        // Skips the authentication round trip when already authenticated; otherwise the same
        // runnable runs from the callback only when no error message comes back.
        if (FirebaseAuthManager.sharedInstance().isAuthenticated()) {
            onFirebaseAuthed.run();
        } else {
            FirebaseAuthManager.sharedInstance().authenticateWithFirebase(new FirebaseAuthManager.FirebaseAuthCallback() {
                @Override
                public void firebaseAuthComplete(final String firebaseUserId, final String errorMessagae) {
                    // A null or empty error string counts as success.
                    if (TextUtils.isEmpty(errorMessagae)) {
                        onFirebaseAuthed.run();
                    } else {
                        Log.e(TAG, "ERROR: failed to authenticate with firebase: " + errorMessagae);

                        // getContext() returns null once the fragment is detached, and the toast
                        // is skipped in that case.
                        Context c = getContext();
                        if (c != null) {
                            ToastUtil.show(c, "Failed to load chat messages, please try again later");
                        }
                    }
                }
            });
        }
    }

    private void fillMessages() {
        if (m_messagingDataHandler != null) {
            // Rebuilt from scratch on each load; each PPMessage is wrapped with the remote user so
            // its row can show the other party.
            m_chatMessages = new ArrayList<>();
            List<PPMessage> messages = m_messagingDataHandler.getMessages();
            if (messages != null) {
                for (PPMessage pm : messages) {
                    ChatMessage cm = new ChatMessage();
                    cm.message = pm;
                    cm.remoteUser = m_remoteUser;

                    m_chatMessages.add(cm);
                }
            }

            // Loaded history is appended with addToEnd, whereas posted and incoming messages go in
            // with addToStart.
            final boolean scrollToBottom = true;
            m_chatMessagesAdapter.addToEnd(m_chatMessages, scrollToBottom);
        }
    }

    @SuppressWarnings("SameParameterValue")
    private void postMessage(final String message) {
        // Sending is refused until a handler exists and reports that its messages have loaded.
        if (m_messagingDataHandler == null || !m_messagingDataHandler.messagesLoaded()) {
            return;
        }

        Person localUser = UserData.getLocalUserPerson();
        if (localUser == null) {
            Log.e(TAG, "ERROR: Current User is null in Messaging fragment");
            return;
        }

        // Builds the outgoing message with a random UUID as its id and the current time, addressed
        // from the local user to the remote user.
        PPMessage pm = new PPMessage(UUID.randomUUID().toString(),
                new Date(),
                localUser.username,
                localUser.userId,
                message,
                m_remoteUser.userId,
                m_remoteUser.username,
                true, true,
                null, null);

        m_messagingDataHandler.postMessage(pm);

        // The message is shown locally as soon as it is handed to the handler, without waiting for
        // a callback.
        ChatMessage cm = new ChatMessage();
        cm.message = pm;
        cm.remoteUser = m_remoteUser;

        m_chatMessages.add(cm);

        final boolean scrollToBottom = true;
        m_chatMessagesAdapter.addToStart(cm, scrollToBottom);
    }

    // MessageInput.InputListener
    @Override
    public boolean onSubmit(final CharSequence input) {
        // The keypad is hidden on every submit, including empty ones.
        ViewUtil.hideKeypad(m_messageInput.getContext(), m_messageInput.getInputEditText());

        // Empty text is rejected with false. Otherwise true is returned even when postMessage
        // drops the message because loading has not finished or no user is logged in.
        if (TextUtils.isEmpty(input.toString())) {
            return false;
        }

        postMessage(input.toString());

        return true;
    }

    // MessagingDataHandler.Listener
    @Override
    public void onMessagesLoaded(final MessagingDataHandler messagingDataHandler) {
        m_messagesLoadingView.setVisibility(View.GONE);

        // The spinner is hidden whichever handler calls back, but only the current handler's
        // results are shown, so a late callback from an older handler cannot refill the list.
        if (messagingDataHandler == m_messagingDataHandler) {
            fillMessages();
        }
    }

    @Override
    public void onMessageLoadFailed(final MessagingDataHandler messagingDataHandler, final String errorMessage) {
        // Only hides the spinner; the error message is not shown to the user.
        m_messagesLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onMessageAdded(final PPMessage ppMessage) {
        // Wrapped the same way as in fillMessages, then put at the start of the list with a
        // scroll.
        ChatMessage cm = new ChatMessage();
        cm.remoteUser = m_remoteUser;
        cm.message = ppMessage;

        m_chatMessages.add(cm);

        final boolean scrollToBottom = true;
        m_chatMessagesAdapter.addToStart(cm, scrollToBottom);
    }
}
