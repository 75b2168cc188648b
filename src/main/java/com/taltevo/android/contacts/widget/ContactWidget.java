/*
 * Builds a contact list view from an inflated layout and keeps four structures in step: mContacts
 * holds the rows, mRowSections each row's section, mSections the shown sections in order, and
 * mSectionPositions each section's first row. Both setData methods clear all four and rebuild
 * them, then refresh the adapter and the index bar, which is rebuilt from mSections. Click, long
 * click and index-bar touches map between list positions and contact indexes through the header
 * views added by addHeader.
 */
package com.taltevo.android.contacts.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.support.utils.DeviceUtils;
import com.taltevo.android.tools.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A contact list: contacts by section (with optional section headers and an index bar of the
 * sections on its side) or a plain list, under optional header views.
 */
public class ContactWidget {

    public interface OnItemListener {
        void onItemClick(int position, long id, Contact item);

        void onItemLongClick(int position, long id, Contact item);

        void onItemCheck(int position, Contact item, boolean checked);
    }

    /** Sections sort by letter; "#" (contacts without a letter) goes last. */
    private static final Comparator<String> SECTION_ORDER = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            // E.g. sections "B", "#", "A" sort to "A", "B", "#"; other strings use
            // String.compareTo, so case and non-letters order by character code.
            boolean lhsOthers = "#".equals(lhs);
            boolean rhsOthers = "#".equals(rhs);
            if (lhsOthers != rhsOthers) {
                return lhsOthers ? 1 : -1;
            }
            return lhs.compareTo(rhs);
        }
    };

    private final Activity mActivity;
    private final View mView;
    private final ListView mListView;
    private final LinearLayout mIndexBar;
    private final ContactAdapter mAdapter = new ContactAdapter();

    private ContactViewType mContactType;
    private boolean mSectionHeaderEnable = true;
    private boolean mIndexBarVisible = true;
    private OnItemListener mOnItemListener;

    private final List<Contact> mContacts = new ArrayList<>();
    /** The section of each row; empty for a plain list. */
    private final List<String> mRowSections = new ArrayList<>();
    /**
     * Sections with at least one contact, in shown order; the index bar has one letter per entry.
     */
    private final List<String> mSections = new ArrayList<>();
    /**
     * Row index of each section's first contact within mContacts, headers not counted.
     */
    private final Map<String, Integer> mSectionPositions = new HashMap<>();

    public ContactWidget(Activity activity, ContactViewType contactType) {
        mActivity = activity;
        mContactType = contactType;
        // Inflated without a parent; the caller adds getView() to its own layout.
        mView = LayoutInflater.from(activity).inflate(R.layout.widget_contact, null);
        mListView = (ListView) mView.findViewById(R.id.list_view);
        mIndexBar = (LinearLayout) mView.findViewById(R.id.layout_index_bar);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count header views first; subtracting them gives the contact index,
                // and header clicks fall outside the range and are ignored.
                int index = position - mListView.getHeaderViewsCount();
                if (null != mOnItemListener && index >= 0 && index < mContacts.size()) {
                    mOnItemListener.onItemClick(index, id, mContacts.get(index));
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - mListView.getHeaderViewsCount();
                // Returning false for headers, or when there is no listener, leaves the long press
                // unconsumed.
                if (null == mOnItemListener || index < 0 || index >= mContacts.size()) {
                    return false;
                }
                mOnItemListener.onItemLongClick(index, id, mContacts.get(index));
                return true;
            }
        });
        // touching or sliding over a letter jumps to its section
        mIndexBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int count = mIndexBar.getChildCount();
                if (count == 0 || mIndexBar.getHeight() == 0) {
                    return false;
                }
                // Spreads the bar's height evenly over the letters, e.g. a 400 px bar with 8
                // letters puts y = 130 at index 2; the clamp keeps drags above or below the bar on
                // the first or last letter.
                int index = (int) (event.getY() * count / mIndexBar.getHeight());
                index = Math.max(0, Math.min(count - 1, index));
                // mSections and mSectionPositions are filled together, so every shown letter has a
                // position.
                Integer position = mSectionPositions.get(mSections.get(index));
                // The header count is added back to turn the contact index into a list position.
                mListView.setSelection(mListView.getHeaderViewsCount() + position);
                return true;
            }
        });
        updateIndexBar();
    }

    public View getView() {
        return mView;
    }

    public ListView getListView() {
        return mListView;
    }

    /** The number of contacts, headers not counted. */
    public int getCount() {
        return mContacts.size();
    }

    public void addHeader(View header) {
        mListView.addHeaderView(header, null, false);
    }

    public void show() {
        mView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mView.setVisibility(View.GONE);
    }

    public void setContactType(ContactViewType contactType) {
        mContactType = contactType;
        mAdapter.notifyDataSetChanged();
    }

    public void setSectionHeaderEnable(boolean enable) {
        mSectionHeaderEnable = enable;
        mAdapter.notifyDataSetChanged();
    }

    public void setIndexBarVisibility(boolean visible) {
        mIndexBarVisible = visible;
        updateIndexBar();
    }

    public void setOnItemListener(OnItemListener listener) {
        mOnItemListener = listener;
    }

    /** A plain list, without sections. */
    public void setData(List<Contact> contacts) {
        // A plain list leaves mRowSections and mSections empty, so no section headers show and the
        // index bar hides.
        mContacts.clear();
        mRowSections.clear();
        mSections.clear();
        mSectionPositions.clear();
        mContacts.addAll(contacts);
        mAdapter.notifyDataSetChanged();
        updateIndexBar();
    }

    /** Contacts by section; the sections are shown in letter order. */
    public void setData(Map<String, List<Contact>> dataMap) {
        mContacts.clear();
        mRowSections.clear();
        mSections.clear();
        mSectionPositions.clear();
        List<String> sections = new ArrayList<>(dataMap.keySet());
        // The map's own key order is ignored; sections are sorted with SECTION_ORDER.
        Collections.sort(sections, SECTION_ORDER);
        for (String section : sections) {
            List<Contact> contacts = dataMap.get(section);
            // Null or empty sections are skipped, so they get neither a header nor an index
            // letter.
            if (null == contacts || contacts.isEmpty()) {
                continue;
            }
            mSections.add(section);
            // Recorded before the section's contacts are added, so it is the index of its first
            // row; e.g. A with 3 and B with 2 contacts put A at 0 and B at 3.
            mSectionPositions.put(section, mContacts.size());
            for (Contact contact : contacts) {
                mContacts.add(contact);
                mRowSections.add(section);
            }
        }
        mAdapter.notifyDataSetChanged();
        updateIndexBar();
    }

    private void updateIndexBar() {
        mIndexBar.removeAllViews();
        for (String section : mSections) {
            TextView letter = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.list_item_contact_index, mIndexBar, false);
            letter.setText(section);
            mIndexBar.addView(letter);
        }
        // Shown only when enabled and at least one section exists.
        mIndexBar.setVisibility(mIndexBarVisible && !mSections.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mContacts.size();
        }

        @Override
        public Contact getItem(int position) {
            return mContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The contact's own id is the row id passed to the click listeners.
            return mContacts.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every view below is set on each call rather than only on
            // inflation.
            if (null == convertView) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_contact, parent, false);
            }
            final Contact contact = getItem(position);
            TextView tvSection = (TextView) convertView.findViewById(R.id.tv_section);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
            View btnCall = convertView.findViewById(R.id.btn_call);

            // a section's header shows above its first row
            boolean first = !mRowSections.isEmpty()
                    && (position == 0 || !mRowSections.get(position).equals(mRowSections.get(position - 1)));
            tvSection.setVisibility(mSectionHeaderEnable && first ? View.VISIBLE : View.GONE);
            // Set on every row, even with the header hidden, so a reused view drops the text of
            // its last use.
            tvSection.setText(mRowSections.isEmpty() ? null : mRowSections.get(position));
            tvName.setText(contact.getName());

            // The number and the call button show only in the call view type and only when the
            // contact has a phone number; a new click listener binds the row's current contact.
            boolean withCall = mContactType == ContactViewType.ENTERPRISECONTACT_WITH_CALL
                    && !Utils.isNullString(contact.getPhone());
            tvPhone.setVisibility(withCall ? View.VISIBLE : View.GONE);
            tvPhone.setText(contact.getPhone());
            btnCall.setVisibility(withCall ? View.VISIBLE : View.GONE);
            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dials the phone number of the contact bound when this row was last drawn.
                    DeviceUtils.call(mActivity, contact.getPhone());
                }
            });
            return convertView;
        }
    }
}
