/*
 * Lists the cached messages newest first and marks every unread one as read each time the screen
 * resumes. The adapter's cursor is replaced on each resume and released when the view is
 * destroyed.
 */
package com.taltevo.android.message.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.cache.provider.CacheProvider.CacheUri;
import com.taltevo.android.message.UserMessageApp;

/**
 * The messages UserMessageApp stored, newest first; opening them marks them read.
 */
public class SessionFragment extends BaseFragment {

    /**
     * _id must be in the projection for the cursor adapter to work.
     */
    private static final String[] PROJECTION = {
            UserMessageApp.KEY_MAIN_ID, UserMessageApp.KEY_SENDER_NAME, UserMessageApp.KEY_CONTENT};

    private SimpleCursorAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session, container, false);
        // The adapter starts with no cursor and with flags 0, so it does not requery on its own;
        // onResume supplies the data.
        mAdapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_2, null,
                new String[]{UserMessageApp.KEY_SENDER_NAME, UserMessageApp.KEY_CONTENT},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ListView listView = (ListView) view.findViewById(R.id.list_messages);
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        listView.setAdapter(mAdapter);
        setTitle(R.string.session_title);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Cursor cursor = getContext().getContentResolver().query(CacheUri.CONVERSATION_MESSAGE, PROJECTION,
                null, null, UserMessageApp.KEY_MESSAGE_ID + " DESC");
        // changeCursor closes the previous cursor, so resuming twice still leaves only one cursor
        // open.
        mAdapter.changeCursor(cursor);

        ContentValues read = new ContentValues();
        read.put(UserMessageApp.KEY_READ_STATUS, 1);
        // The update runs after the query, so rows that were unread on entry are still listed, and
        // getUnreadCount drops to 0.
        getContext().getContentResolver().update(CacheUri.CONVERSATION_MESSAGE, read,
                UserMessageApp.KEY_READ_STATUS + " = ?", new String[]{"0"});
    }

    @Override
    public void onDestroyView() {
        // Closes the last cursor before the view is torn down.
        mAdapter.changeCursor(null);
        super.onDestroyView();
    }
}
